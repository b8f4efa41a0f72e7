/*
 * Handles each start with one request. It reads the coordinates saved as current_lat and
 * current_lon, asks the OpenWeatherMap current-weather endpoint for them through Volley, and turns
 * the reply into one notification. Without both saved values it stops at once. Success, a reply
 * missing fields and a network error each end in stopSelf, and START_NOT_STICKY keeps the system
 * from restarting it. Every post uses the same id, so a newer result replaces the older
 * notification.
 */
package com.talrirex.smartweather;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/** Posts the current weather of the GPS position that MainActivity saved, then stops. */
public class NotificationService extends Service {

    static final String CHANNEL_ID = "weather";
    static final int NOTIFICATION_ID = 1;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SharedPreferences appPrefs = getSharedPreferences("appdata", MODE_PRIVATE);
        // Both keys must exist, so the getFloat defaults below are never sent.
        if (!appPrefs.contains("current_lat") || !appPrefs.contains("current_lon")) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // %s prints each stored float with Float.toString; for example, 64.1f gives lat=64.1.
        String url = String.format("http://api.openweathermap.org/data/2.5/weather?lat=%s&lon=%s&units=metric&APPID=YOUR_OPENWEATHERMAP_API_KEY", appPrefs.getFloat("current_lat", 0), appPrefs.getFloat("current_lon", 0));
        // A new request queue is made for each start. The reply arrives later through the
        // listeners, after onStartCommand has returned.
        Volley.newRequestQueue(getApplicationContext()).add(new JsonObjectRequest(
                Request.Method.GET,
                url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A reply missing any expected field throws before notify, so nothing
                            // is posted, but the service still stops below.
                            postNotification(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        stopSelf();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        stopSelf();
                    }
                }
        ));
        return START_NOT_STICKY;
    }

    private void postNotification(JSONObject response) throws JSONException {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Notification channels exist only from Android O onward; on older versions the
            // builder's channel id is ignored.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Weather", NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Only the first weather entry supplies the icon and the description.
        JSONObject weather = response.getJSONArray("weather").getJSONObject(0);
        // The text reads, for example, "3.5 °C, light rain" for a temperature of 3.456.
        manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(RecyclerView_24hour_Adapter.iconResource(this, weather.getString("icon")))
                .setContentTitle(response.getString("name"))
                .setContentText(String.format(Locale.US, "%.1f °C, %s", response.getJSONObject("main").getDouble("temp"), weather.getString("description")))
                .build());
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }
}
