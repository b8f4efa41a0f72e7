/*
 * Stand-in for the OpenWeatherMap service that the app calls (/data/2.5/weather and /forecast):
 * it answers for the nearest of a few places from its climate, the clock and the sun. Run in its
 * own JVM, it listens on a free loopback port and prints "port N".
 */
package openweather;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Locale;

public final class WeatherServer {

    // id, name, lat, lon, mean temperature, daily swing, humidity, pressure, wind; then the
    // conditions (main, description, icon number) that follow each other every 9 hours.
    private static final String[] PLACES = {
            "1001|Tehran|35.69|51.42|16|6|35|1016|2.6|Clear,clear sky,01|Clouds,few clouds,02",
            "1002|London|51.51|-0.13|11|4|81|1009|4.1|Clouds,broken clouds,04|Rain,light rain,10|Clouds,scattered clouds,03",
            "1003|Reykjavik|64.15|-21.94|2|2|76|998|7.2|Snow,light snow,13|Clouds,overcast clouds,04",
            "1004|Singapore|1.29|103.85|28|3|84|1010|2.1|Thunderstorm,thunderstorm,11|Rain,shower rain,09|Clouds,few clouds,02",
            "1005|Cairo|30.04|31.24|23|7|45|1014|3.4|Clear,clear sky,01|Haze,haze,50",
    };

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/data/2.5/weather", WeatherServer::handle);
        server.createContext("/data/2.5/forecast", WeatherServer::handle);
        server.start();
        System.out.println("port " + server.getAddress().getPort());
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String query = "&" + exchange.getRequestURI().getRawQuery() + "&";
        double lat = number(query, "lat");
        double lon = number(query, "lon");
        int status = 400;
        String body;
        // Any non-empty APPID passes here, while the real service answers 401 to a key it did not
        // issue.
        if (!query.matches(".*&APPID=[^&]+&.*")) {
            status = 401;
            body = "{\"cod\":401,\"message\":\"Invalid API key.\"}";
        } else if (!(Math.abs(lat) <= 90)) {
            body = "{\"cod\":\"400\",\"message\":\"wrong latitude\"}";
        } else if (!(Math.abs(lon) <= 180)) {
            body = "{\"cod\":\"400\",\"message\":\"wrong longitude\"}";
        } else {
            // A 200 body carries fewer fields than the real service sends, which also include,
            // among others, cod and, for the current weather, the data time dt.
            status = 200;
            String[] place = nearest(lat, lon);
            long now = System.currentTimeMillis() / 1000;
            body = exchange.getRequestURI().getPath().endsWith("/weather") ? current(place, lat, lon, now) : forecast(place, now);
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The number after name= in the query, or NaN. */
    private static double number(String query, String name) {
        int start = query.indexOf("&" + name + "=");
        try {
            return Double.parseDouble(query.substring(start + name.length() + 2, query.indexOf('&', start + 1)));
        } catch (RuntimeException e) {
            return Double.NaN;
        }
    }

    private static double field(String[] place, int index) {
        return Double.parseDouble(place[index]);
    }

    /** The place with the shortest great-circle distance to lat/lon. */
    private static String[] nearest(double lat, double lon) {
        String[] best = null;
        double bestCos = -2;
        for (String line : PLACES) {
            String[] place = line.split("\\|");
            double placeLat = Math.toRadians(field(place, 2));
            double cos = Math.sin(Math.toRadians(lat)) * Math.sin(placeLat) + Math.cos(Math.toRadians(lat))
                    * Math.cos(placeLat) * Math.cos(Math.toRadians(lon - field(place, 3)));
            if (cos > bestCos) {
                bestCos = cos;
                best = place;
            }
        }
        return best;
    }

    /** Sunrise and sunset, in Unix seconds, of the place's solar day that holds time t. */
    private static long[] sunTimes(String[] place, long t) {
        double lon = field(place, 3);
        long day = Math.floorDiv(t + (long) (lon * 240), 86400);
        double declination = -23.44 * Math.cos(Math.toRadians(360.0 / 365 * (LocalDate.ofEpochDay(day).getDayOfYear() + 10)));
        double cosHourAngle = -Math.tan(Math.toRadians(field(place, 2))) * Math.tan(Math.toRadians(declination));
        double halfDay = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cosHourAngle)))) * 240;
        double noon = day * 86400 + 43200 - lon * 240;
        return new long[] {Math.round(noon - halfDay), Math.round(noon + halfDay)};
    }

    /** The "weather" array and the "main" temperature of the place at time t. */
    private static String weatherAt(String[] place, long t) {
        long solarTime = t + (long) (field(place, 3) * 240);
        String[] condition = place[9 + (int) (Math.floorDiv(solarTime, 9 * 3600) % (place.length - 9))].split(",");
        long[] sun = sunTimes(place, t);
        double hour = Math.floorMod(solarTime, 86400) / 3600.0;
        return String.format(Locale.US, "\"weather\":[{\"main\":\"%s\",\"description\":\"%s\",\"icon\":\"%s%s\"}],\"main\":{\"temp\":%.2f",
                condition[0], condition[1], condition[2], t >= sun[0] && t < sun[1] ? "d" : "n",
                field(place, 4) + field(place, 5) * Math.cos(2 * Math.PI * (hour - 15) / 24));
    }

    private static String current(String[] place, double lat, double lon, long now) {
        long[] sun = sunTimes(place, now);
        return String.format(Locale.US, "{\"coord\":{\"lon\":%.4f,\"lat\":%.4f},%s,\"humidity\":%s,\"pressure\":%s},"
                        + "\"wind\":{\"speed\":%s},\"sys\":{\"sunrise\":%d,\"sunset\":%d},\"id\":%s,\"name\":\"%s\"}",
                lon, lat, weatherAt(place, now), place[6], place[7], place[8], sun[0], sun[1], place[0], place[1]);
    }

    private static String forecast(String[] place, long now) {
        StringBuilder json = new StringBuilder("{\"list\":[");
        for (int i = 0; i < 40; i++) {
            long t = (now / 10800 + 1 + i) * 10800;
            json.append(i == 0 ? "" : ",").append(String.format(Locale.US, "{\"dt\":%d,%s}}", t, weatherAt(place, t)));
        }
        return json.append("]}").toString();
    }
}
