/*
 * Sets up a Robolectric test device for the weather app. start launches openweather.WeatherServer
 * from target/classes in a child JVM and points this JVM's HTTP proxy at it, so requests to
 * api.openweathermap.org, from the app or from currentWeather, reach that server; it also counts
 * each MediaPlayer data source as a sound. savePoint and setGpsFix write the saved point and the
 * GPS fix, so they must run before launchAt or launchMain. launchMain builds MainActivity and runs
 * the main looper until the loading view is no longer visible, and mapOf gives the activity's map
 * to inspect.
 */
package com.talrirex.smartweather;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** The device's part for the tests and the start: the network, a GPS fix and media. */
final class TestDevice {

    /**
     * Counts the data sources whose media info was asked for since the last start, which resets it
     * to 0.
     */
    static int sounds;

    /** Runs the weather stand-in in its own JVM, once a JVM, as the HTTP proxy; gives media. */
    static synchronized void start() throws Exception {
        // A set proxy port means the server already runs in this JVM, so later calls skip starting
        // another one.
        if (System.getProperty("http.proxyPort") == null) {
            Process server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                    "-cp", "target/classes", "openweather.WeatherServer").start();
            // Blocks until the server prints its first line, for example "port 41234", which
            // yields the port "41234".
            String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
            // The child JVM would otherwise outlive the tests, so it is destroyed when this JVM
            // exits.
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", line.substring("port ".length()));
        }
        sounds = 0;
        // Each source reports a 500 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> {
            sounds++;
            return new ShadowMediaPlayer.MediaInfo(500, 0);
        });
    }

    static SharedPreferences appPrefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("appdata", Context.MODE_PRIVATE);
    }

    /** A launch after the first one, at the state and point that LocationActivity saves. */
    static void savePoint(int state, double lat, double lon) {
        SharedPreferences.Editor editor = appPrefs().edit().putBoolean("is_first_time", false).putLong("num_Enter", 2).putInt("state", state);
        // Only states above 1 store a point, under LAT_KEYS[state] and LON_KEYS[state], so state
        // must index those arrays; the doubles are narrowed to float.
        if (state > 1) {
            editor.putFloat(LocationActivity.LAT_KEYS[state], (float) lat).putFloat(LocationActivity.LON_KEYS[state], (float) lon);
        }
        // commit writes before returning, so an activity built next reads these values.
        editor.commit();
    }

    static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    static void setGpsFix(double lat, double lon) {
        // Fine location is granted so that a permission check can pass before the fix set below is
        // read.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        shadowOf(locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** Runs the main looper, where the responses arrive, until done holds. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // The 20 second limit is checked by an assert, so it takes effect only when assertions are
        // enabled.
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); Thread.sleep(10)) {
            assert System.currentTimeMillis() < end : "timed out";
            // Runs the tasks queued on the main looper, then the loop sleeps 10 ms before testing
            // done again.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static MainActivity launchMain() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(() -> activity.loadingProgress.getVisibility() != View.VISIBLE);
        return activity;
    }

    static MainActivity launchAt(int state, double lat, double lon) throws InterruptedException {
        savePoint(state, lat, lon);
        return launchMain();
    }

    static GoogleMap mapOf(FragmentActivity activity) {
        // The one-element array carries the map out of the callback; this works only because
        // getMapAsync calls back before it returns, and a later call would leave map[0] null.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(googleMap -> map[0] = googleMap);
        return map[0];
    }

    static JSONObject currentWeather(double lat, double lon) throws Exception {
        // The request goes through the proxy set by start, where any non-empty APPID is accepted.
        URL url = new URL("http://api.openweathermap.org/data/2.5/weather?units=metric&APPID=t&lat=" + lat + "&lon=" + lon);
        try (Scanner scanner = new Scanner(url.openStream(), "UTF-8")) {
            // The \A delimiter makes next() return the whole body as one token.
            return new JSONObject(scanner.useDelimiter("\\A").next());
        }
    }
}
