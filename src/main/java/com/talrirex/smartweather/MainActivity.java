/*
 * Shows the weather for one chosen location. onCreate first updates launch and ad counters in
 * shared preferences. It then takes coordinates from GPS or a saved place, according to the stored
 * "state" value, and chains two OpenWeatherMap requests through one Volley queue. The
 * current-weather response fills the text views and visual theme and then starts the forecast
 * request, whose three-hour list feeds an hourly list and a daily summary built in WeatherPack
 * groups of eight entries. A map fragment marks the same coordinates under a precipitation tile
 * overlay, and tapping a link closes this screen and opens the map, forecast or location screen.
 */
package com.talrirex.smartweather;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.UrlTileProvider;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    /**
     * Public static flag read and cleared in onResume. While it is true and GpsTracker returns a
     * location, resuming starts another MainActivity.
     */
    public static boolean needsRestart = false;
    /**
     * appPrefs is the shared "appdata" file holding counters, the selected state and saved
     * coordinates. activityPrefs is private to this activity and is only opened here, in onCreate,
     * and as an editor in updateWeatherTheme.
     */
    SharedPreferences appPrefs, activityPrefs;
    GoogleMap map;
    TextView moreMapText, locationText;
    TextView shortDescText, longDescText, tempText, tableTempText, humidityText, pressureText, sunText, windText;
    LinearLayout locationLayout;
    RequestQueue requestQueue;
    ImageView iconView;
    /**
     * Used by both weather URLs and the map marker. They stay 0 when no source supplies a value,
     * and case 1 of onCreate treats an exact (0, 0) as "no location".
     */
    double currentLat, currentLon;
    /**
     * Day string in "yyyy-MM-dd" form, compared with the stored "see_Interstital" value to detect
     * the first run of a new day.
     */
    String today;
    /**
     * Replaced on every forecast response by buildDailyForecast. Each element is one JSONObject
     * per day with the keys temp, id, main, day, max and min, and it is passed to the daily
     * adapter.
     */
    JSONArray dailyForecast;
    CardView card;

    ProgressBar loadingProgress;
    ProgressBar rewardProgress;
    ProgressBar rewardForecastProgress;
    ProgressBar rewardDayProgress;

    RecyclerView_24hour_Adapter dayAdapter;
    RecyclerView dayRecyclerView;


    RecyclerView_Daily_Adapter dailyAdapter;
    RecyclerView dailyRecyclerView;

    /**
     * Raw "list" array from the forecast response. The same array is also stored in
     * FragmentForecast's static field.
     */
    private JSONArray forecastList;
    TextView moreForecastText, moreDayText;
    SimpleDateFormat dateFormat;
    SwipeRefreshLayout swipeRefresh;

    boolean dataLoaded;
    @Override
    public void onBackPressed() {

        // The exit is counted as one more entry for the day, and "let_see_ad" is re-armed so the
        // next onCreate shows an interstitial. A missing "num_Enter_inDay" reads as 1 and is
        // stored as 2.
        super.onBackPressed();
        SharedPreferences.Editor appPrefsEditor = appPrefs.edit();
        appPrefsEditor.putInt("num_Enter_inDay",appPrefs.getInt("num_Enter_inDay",1) + 1);
        appPrefsEditor.putBoolean("let_see_ad",true);
        appPrefsEditor.apply();
        finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        dataLoaded = false;
        // appPrefs is the named file shared across the app. getPreferences opens a file keyed by
        // this activity's class name.
        appPrefs = getSharedPreferences("appdata", MODE_PRIVATE);
        activityPrefs = getPreferences(MODE_PRIVATE);
        // First launch only. The flag is stored as false so later launches skip this block, and
        // the user is sent to LocationActivity to choose a place.
        if (appPrefs.getBoolean("is_first_time", true)) {
            SharedPreferences.Editor editor = appPrefs.edit();
            editor.putBoolean("is_first_time", false);
            editor.apply();
            // finish() only schedules the close, so the launch is still counted below.
            finish();
            startActivity(new Intent(this, LocationActivity.class));
        }


        SharedPreferences.Editor appPrefsEditor = appPrefs.edit();

        // The pattern has no locale argument, so the default locale is used. Only equality with
        // the stored string matters here.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        today = dateFormat.format(new Date());
        // On the first run of a calendar day, or when nothing is stored yet (default ""), this
        // saves today's date, resets the per-day entry count to 1 and clears "reward_permissen".
        if(!(today.equals(appPrefs.getString("see_Interstital","")))){
            appPrefsEditor.putString("see_Interstital",today);
            appPrefsEditor.putInt("num_Enter_inDay",1);
            appPrefsEditor.putBoolean("reward_permissen",false);
            appPrefsEditor.apply();

        }


        // "let_see_ad" defaults to true, so the very first run shows an ad. The flag is cleared
        // before the ad is requested and is set again only in onBackPressed.
        if(appPrefs.getBoolean("let_see_ad",true)){
            appPrefsEditor.putBoolean("let_see_ad",false);
            appPrefsEditor.apply();
            showInterstitialAd();

        }

            // A fresh editor is taken for the launch counter. A stored or missing value of 1
            // becomes 2 and forces "state" to 1, so the first counted launch uses the GPS
            // location. Any other value is incremented by one.
            appPrefsEditor = appPrefs.edit();
        if (appPrefs.getLong("num_Enter", 1) == 1) {
            appPrefsEditor.putLong("num_Enter", 2);
            appPrefsEditor.putInt("state", 1);
            appPrefsEditor.apply();
        }
        else {
            appPrefsEditor.putLong("num_Enter",appPrefs.getLong("num_Enter", 0) + 1);
            appPrefsEditor.apply();
        }
        // This is true when the first-launch block called finish(). Returning here skips view
        // binding, the location lookup, the service start and the map setup for the closing
        // instance.
        if (isFinishing()) {
            return;
        }

        // Must run before any weather load, because it creates requestQueue and binds the progress
        // bar and text views that the request callbacks use.
        findViews();
        // The request is asynchronous. A grant is handled in onRequestPermissionsResult, which
        // starts a new MainActivity, so this pass may still run without permission.
        requestLocationPermission();
        // The state value picks the location source: 1 is GPS, 2 is the home place, and 3 to 5 are
        // saved places of interest. A missing key gives 1, and any other value loads no weather.
        switch (appPrefs.getInt("state", 1)) {
            case 1:

                // The GPS fix is copied into the fields, into MapActivity's static coordinates and
                // into "current_lat"/"current_lon" through the editor taken above.
                GpsTracker gpsTracker = new GpsTracker(this);
            if (gpsTracker.canGetLocation()) {
                currentLat = gpsTracker.getLatitude();
                currentLon = gpsTracker.getLongitude();
                MapActivity.latitude = currentLat;
                MapActivity.longitude = currentLon;
                appPrefsEditor.putFloat("current_lat", (float) currentLat);
                appPrefsEditor.putFloat("current_lon", (float) currentLon);
                appPrefsEditor.apply();

            } else {
                // Without a fix the fields keep their previous values, which are 0 on a fresh
                // instance, so the check below sends the user to LocationActivity.
                gpsTracker.showSettingsAlert();
            }

                // An exact (0, 0) is treated as no location, so a real fix at that point takes
                // this path too.
                if (!(currentLat == 0 && currentLon == 0)) {
                    loadCurrentWeather();
                } else {
                    Toast.makeText(this, "Your location is not available!\n please set a location", Toast.LENGTH_SHORT).show();
                    finish();
                    startActivity(new Intent(this, LocationActivity.class));
                }
                break;

            case 2:
                // Coordinates are stored as floats and widened to double here. Missing keys give
                // 0, and in that case the request still goes out for (0, 0), because these
                // branches have no zero check.
                currentLat = appPrefs.getFloat("home_lat", 0);
                currentLon = appPrefs.getFloat("home_lon", 0);
                MapActivity.latitude = currentLat;
                MapActivity.longitude = currentLon;
                loadCurrentWeather();
                break;

            case 3:
                // Cases 3 to 5 repeat the pattern of case 2, each with its own pair of keys,
                // exactly as written.
                currentLat = appPrefs.getFloat("interest1_lat", 0);
                currentLon = appPrefs.getFloat("cinterest1_lon",0);
                MapActivity.latitude = currentLat;
                MapActivity.longitude = currentLon;
                loadCurrentWeather();
                break;
            case 4:

                currentLat = appPrefs.getFloat("interest2_lat", 0);
                currentLon = appPrefs.getFloat("cinterest2_lon", 0);
                MapActivity.latitude = currentLat;
                MapActivity.longitude = currentLon;
                loadCurrentWeather();
                break;
            case 5:
                currentLat = appPrefs.getFloat("interest3_lat", 0);
                currentLon = appPrefs.getFloat("cinterest3_lon", 0);
                MapActivity.latitude = currentLat;
                MapActivity.longitude = currentLon;
                loadCurrentWeather();
                break;

        }

        // Starts NotificationService through the application context on every onCreate that passes
        // the isFinishing check. Starting a running service delivers it another start command.
        Context app = this.getApplication();
        app.startService(new Intent(app, NotificationService.class));


        swipeRefresh = findViewById(R.id.swipRefresh);
        // A pull reruns the full chain of current weather then forecast. The swipe spinner is
        // hidden at once, and loadingProgress shows the request progress instead.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadCurrentWeather();
                swipeRefresh.setRefreshing(false);
        }
    });

        SupportMapFragment mapFragment;
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The callback runs asynchronously after onCreate has set currentLat/currentLon, so the
        // marker uses the chosen place. Zoom level 3 frames a wide area, and the hybrid map gets
        // the precipitation tiles on top.
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;
                LatLng location = new LatLng(currentLat, currentLon);

                map.addMarker(new MarkerOptions().position(location));
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 3));

                map.getUiSettings().setZoomControlsEnabled(true);
                map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                map.addTileOverlay(new TileOverlayOptions().tileProvider(tileProvider));

            }
        });

    }


    /**
     * Static provider shared by all instances, serving 256x256 tiles. The URL path is
     * layer/zoom/x/y, so x=4, y=2, zoom=3 gives ".../precipitation/3/4/2.png". Locale.US keeps the
     * numbers in ASCII digits.
     */
    static final UrlTileProvider tileProvider = new UrlTileProvider(256, 256) {
        @Override
        public URL getTileUrl(int x, int y, int zoomLevel) {
            String url = String.format(Locale.US, "https://tile.openweathermap.org/map/%s/%d/%d/%d.png?appid=YOUR_OPENWEATHERMAP_API_KEY", "precipitation", zoomLevel, x, y);
            try {
                return new URL(url);
            } catch (MalformedURLException e) {
                // The format always yields a well-formed https URL, so a MalformedURLException is
                // treated as impossible.
                throw new AssertionError(e);
            }
        }
    };



    /**
     * Builds a new interstitial on each call and starts loading it. The listener's onAdLoaded
     * shows the ad once loading completes, and the direct show() call runs before that callback
     * can fire.
     */
    private void showInterstitialAd() {
        final InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        interstitialAd.loadAd(new AdRequest.Builder().build());


        interstitialAd.show();
        interstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                interstitialAd.show();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A GpsTracker is created on every resume. The restart happens only when needsRestart is
        // set and a location is available. The flag is cleared first, so one resume triggers at
        // most one new start, and this instance is not finished.
        GpsTracker gpsTracker = new GpsTracker(this);
        if ( needsRestart && gpsTracker.getLocation() != null) {
            needsRestart = false;
            startActivity(new Intent(this, MainActivity.class));

        }
    }


    /**
     * Binds the view fields once per onCreate and creates the single Volley queue that both
     * weather requests share.
     */
    private void findViews() {


        //get text views
        moreMapText = findViewById(R.id.txt_more_map);
        moreDayText = findViewById(R.id.txt_more_day);
        moreForecastText = findViewById(R.id.txt_more_forecast);
        locationText = findViewById(R.id.txt_location);
        longDescText = findViewById(R.id.txt_description_long);
        shortDescText = findViewById(R.id.txt_description_short);
        humidityText = findViewById(R.id.txt_humid);
        pressureText = findViewById(R.id.txt_pressur);
        sunText = findViewById(R.id.txt_sun);
        tableTempText = findViewById(R.id.txt_tbl_temp);
        windText = findViewById(R.id.txt_wind);
        tempText = findViewById(R.id.txt_temp);

        //icon

        iconView = findViewById(R.id.img_icon);

        //location
        locationLayout = findViewById(R.id.location_layout);

        //request
        requestQueue = Volley.newRequestQueue(getApplicationContext());

        //progress

        loadingProgress = findViewById(R.id.pb);
        rewardProgress = findViewById(R.id.reward_pb);
        rewardForecastProgress = findViewById(R.id.reward_forecast_pb);
        rewardDayProgress = findViewById(R.id.reward_day_pb);

        //card

         card = findViewById(R.id.card11);

    }

    private void loadCurrentWeather() {
        // %s formats each double with Double.toString, for example 35.7 becomes "35.7", regardless
        // of locale. units=metric makes the temperatures Celsius.
        String url = String.format("http://api.openweathermap.org/data/2.5/weather?lat=%s&lon=%s&units=metric&APPID=YOUR_OPENWEATHERMAP_API_KEY", currentLat, currentLon);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.GET,
                url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // On success the forecast request starts only after the current values are
                        // shown. After a failure the forecast is never requested, and the spinner
                        // is hidden with a toast.
                        showCurrentWeather(response);
                        loadForecast();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loadingProgress.setVisibility(View.INVISIBLE);
                        Toast.makeText(MainActivity.this, "Error connecting network \n check your network and try again", Toast.LENGTH_SHORT).show();
                    }
                }
        );
        // The spinner is shown before queueing. Volley delivers both callbacks on the main thread,
        // so they can touch views directly.
        loadingProgress.setVisibility(View.VISIBLE);
        requestQueue.add(jsonObjectRequest);
    }

    //get json respone for current weather(today)
    private void showCurrentWeather(JSONObject response) {
        // Any missing key throws JSONException and stops at that step. Views set earlier keep
        // their new text, while later views, the theme and the saved location are skipped. The
        // spinner is left for loadForecast to hide.
        try {
            double temperature = response.getJSONObject("main").getDouble("temp");
            // Html.fromHtml turns &#8451; into the Celsius sign. Locale.US keeps the decimal point
            // as '.'.
            tempText.setText(String.format(Locale.US, "%.1f %s", temperature, Html.fromHtml("&#8451;")));//&#8451;and&#8457; for fehrenheit
            tableTempText.setText(String.format(Locale.US, "%.1f %s", temperature, Html.fromHtml("&#8451;")));

            String longDesc = response.getJSONArray("weather").getJSONObject(0).getString("description");
            longDescText.setText(longDesc);
            String shortDesc = response.getJSONArray("weather").getJSONObject(0).getString("main");
            shortDescText.setText(shortDesc);
            int humidity = response.getJSONObject("main").getInt("humidity");
            humidityText.setText(String.valueOf(humidity));

            int pressure = response.getJSONObject("main").getInt("pressure");
            pressureText.setText(String.valueOf(pressure));

            long sunrise = response.getJSONObject("sys").getLong("sunrise");
            long sunset = response.getJSONObject("sys").getLong("sunset");
            // Sunrise and sunset arrive in Unix seconds and are multiplied by 1000 for Date, so
            // 21600 becomes 21600000 ms. They are formatted as HH:mm in the device's default time
            // zone.
            sunText.setText(new SimpleDateFormat("HH:mm").format(new Date(sunrise * 1000)) + "/" + new SimpleDateFormat("HH:mm").format(new Date(sunset * 1000)));

            double wind = response.getJSONObject("wind").getDouble("speed");
            windText.setText(String.valueOf(wind));

            locationText.setText(response.getString("name"));

            // The icon code from the first weather entry, such as "10d", picks the theme.
            updateWeatherTheme(response.getJSONArray("weather").getJSONObject(0).getString("icon"));

            //save the current location's data when the current location is selected
            int state = appPrefs.getInt("state", 1);
            SharedPreferences.Editor editor = appPrefs.edit();
            if (state == 1) {
                editor.putLong("current_1d", response.getLong("id"));
                editor.putString("current_name", response.getString("name"));
                editor.putFloat("current_lat", (float) response.getJSONObject("coord").getDouble("lat"));
                editor.putFloat("current_lon", (float) response.getJSONObject("coord").getDouble("lon"));

            }
            editor.apply();
        } catch (JSONException e) {
            e.printStackTrace();

        }
    }


    /**
     * Maps each icon code to an icon, a card background and a page background, and starts a new
     * MediaPlayer for a matching sound. Day ("d") and night ("n") codes of one kind often share
     * the backgrounds and always share the sound.
     */
    private void updateWeatherTheme(String icon) {
        SharedPreferences.Editor editor = activityPrefs.edit();
        switch (icon) {
            case "01d":
                iconView.setImageResource(R.drawable.d01);
                card.setBackground(getResources().getDrawable(R.drawable.clear_day1));
                swipeRefresh.setBackgroundResource(R.drawable.hwanim_weather_sun_complex_0);
                MediaPlayer.create(this, R.raw.mu_sunny).start();
                break;
            case "01n":
                iconView.setImageResource(R.drawable.n01);
                card.setBackground(getResources().getDrawable(R.drawable.clear_night1));
                swipeRefresh.setBackgroundResource(R.drawable.clear_night1);
                MediaPlayer.create(this, R.raw.mu_sunny).start();
                break;
            case "02d":
                iconView.setImageResource(R.drawable.d02);
                card.setBackground(getResources().getDrawable(R.drawable.cloud_day1));
                swipeRefresh.setBackgroundResource(R.drawable.mostly_cloud_day00);
                MediaPlayer.create(this, R.raw.mu_mostly_cloudy).start();
                break;
            case "02n":
                iconView.setImageResource(R.drawable.n02);
                card.setBackground(getResources().getDrawable(R.drawable.cloud_night1));
                swipeRefresh.setBackgroundResource(R.drawable.mostly_cloud_night00);
                MediaPlayer.create(this, R.raw.mu_mostly_cloudy).start();
                break;
            case "03d":
                iconView.setImageResource(R.drawable.d03);
                card.setBackground(getResources().getDrawable(R.drawable.cloud_day1));
                swipeRefresh.setBackgroundResource(R.drawable.cloudy_day00);
                MediaPlayer.create(this, R.raw.mu_cloudy).start();
                break;
            case "03n":
                iconView.setImageResource(R.drawable.n03);
                card.setBackground(getResources().getDrawable(R.drawable.cloud_night1));
                swipeRefresh.setBackgroundResource(R.drawable.cloud_night00);
                MediaPlayer.create(this, R.raw.mu_cloudy).start();
                break;
            case "04d":
                iconView.setImageResource(R.drawable.d04);
                card.setBackground(getResources().getDrawable(R.drawable.cloud_day1));
                swipeRefresh.setBackgroundResource(R.drawable.mostly_cloud_day00);
                MediaPlayer.create(this, R.raw.mu_mostly_cloudy).start();
                break;
            case "04n":

                iconView.setImageResource(R.drawable.n04);
                card.setBackground(getResources().getDrawable(R.drawable.cloud_night1));
                swipeRefresh.setBackgroundResource(R.drawable.mostly_cloud_night00);
                MediaPlayer.create(this, R.raw.mu_mostly_cloudy).start();
                break;
            case "09d":
                iconView.setImageResource(R.drawable.d09);
                card.setBackground(getResources().getDrawable(R.drawable.rain_1));
                swipeRefresh.setBackgroundResource(R.drawable.shower00);
                MediaPlayer.create(this, R.raw.mu_shower).start();
                break;
            case "09n":
                iconView.setImageResource(R.drawable.n09);
                card.setBackground(getResources().getDrawable(R.drawable.rain_1));
                swipeRefresh.setBackgroundResource(R.drawable.shower00);
                MediaPlayer.create(this, R.raw.mu_shower).start();
                break;
            case "10d":
                iconView.setImageResource(R.drawable.d10);
                card.setBackground(getResources().getDrawable(R.drawable.rain_1));
                swipeRefresh.setBackgroundResource(R.drawable.rain00);
                MediaPlayer.create(this, R.raw.mu_rain).start();
                break;
            case "10n":
                iconView.setImageResource(R.drawable.n10);
                card.setBackground(getResources().getDrawable(R.drawable.rain_1));
                swipeRefresh.setBackgroundResource(R.drawable.rain00);
                MediaPlayer.create(this, R.raw.mu_rain).start();
                break;
            case "11d":
                iconView.setImageResource(R.drawable.d11);
                card.setBackground(getResources().getDrawable(R.drawable.thunderstorm1));
                swipeRefresh.setBackgroundResource(R.drawable.hwanim_weather_thunder_1_05);
                MediaPlayer.create(this, R.raw.mu_thunderstorms).start();
                break;
            case "11n":
                iconView.setImageResource(R.drawable.n11);
                card.setBackground(getResources().getDrawable(R.drawable.thunderstorm1));
                swipeRefresh.setBackgroundResource(R.drawable.hwanim_weather_thunder_1_05);
                MediaPlayer.create(this, R.raw.mu_thunderstorms).start();
                break;
            case "13d":
                iconView.setImageResource(R.drawable.d13);
                card.setBackground(getResources().getDrawable(R.drawable.snow1));
                swipeRefresh.setBackgroundResource(R.drawable.snow00);
                MediaPlayer.create(this, R.raw.mu_snow).start();
                break;
            case "13n":
                iconView.setImageResource(R.drawable.n13);
                card.setBackground(getResources().getDrawable(R.drawable.snow1));
                swipeRefresh.setBackgroundResource(R.drawable.snow00);
                MediaPlayer.create(this, R.raw.mu_snow).start();
                break;
            case "50d":
                iconView.setImageResource(R.drawable.d50);
                card.setBackground(getResources().getDrawable(R.drawable.mist1));
                swipeRefresh.setBackgroundResource(R.drawable.dust00);
                MediaPlayer.create(this, R.raw.mu_haze).start();
                break;
            case "50n":
                iconView.setImageResource(R.drawable.n50);
                card.setBackground(getResources().getDrawable(R.drawable.mist1));
                swipeRefresh.setBackgroundResource(R.drawable.dust00);
                MediaPlayer.create(this, R.raw.mu_haze).start();
                break;
            // An unknown code leaves the previous icon, backgrounds and sound as they were.
            default:

                break;
        }
    }


    private void loadForecast() {
        // Called only from the current-weather success callback, with the same coordinates and
        // units.
        String url = String.format("http://api.openweathermap.org/data/2.5/forecast?lat=%s&lon=%s&units=metric&APPID=YOUR_OPENWEATHERMAP_API_KEY", currentLat, currentLon);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.GET,
                url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {

                            // Set before the views are built, so FragmentForecast reads the latest
                            // list whenever it is opened.
                            FragmentForecast.forecastList = response.getJSONArray("list");

                            forecastList = response.getJSONArray("list");
                            // The layout manager and adapter are recreated on every response, so a
                            // pull-to-refresh replaces the hourly list wholesale.
                            dayRecyclerView = findViewById(R.id.RV_Day);
                            dayRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayout.HORIZONTAL, false));
                            dayAdapter = new RecyclerView_24hour_Adapter(forecastList);
                            dayRecyclerView.setAdapter(dayAdapter);

                            // Must run before the daily adapter is created, because it assigns the
                            // dailyForecast array that the adapter receives.
                            buildDailyForecast(forecastList);
                            dailyRecyclerView = findViewById(R.id.RV_Daily_forecast);
                            dailyRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(),LinearLayout.HORIZONTAL,false));
                            dailyAdapter= new RecyclerView_Daily_Adapter(dailyForecast);
                            dailyRecyclerView.setAdapter(dailyAdapter);

                            // Reached only when every step above succeeds. A JSONException leaves
                            // the spinner visible.
                            loadingProgress.setVisibility(View.INVISIBLE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loadingProgress.setVisibility(View.INVISIBLE);
                        Toast.makeText(MainActivity.this, "Error getting forecast data \n check your network and try again", Toast.LENGTH_SHORT).show();
                    }
                }
        );

        requestQueue.add(jsonObjectRequest);
    }



    /**
     * Holds one day's eight three-hour slots. The arrays have a fixed length of 8, so averages
     * always divide by 8, and any unfilled slot counts as 0.0 or null.
     */
    static class WeatherPack {
        String[] icons = new String[8];
        double[] temps = new double[8];
        String[] mains = new String[8];

        /**
         * Stays -1 until getMostFrequentIcon runs. getMostFrequentMain reads this index, so the
         * icon must be fetched before the main text.
         */
        private int mostFrequentIndex = -1;
        public int count = 0;


        public double getAverageTemp() {
            double total = 0;
            for (double temp : temps) {
                total += temp;
            }
            return total / temps.length;
        }

        public double getMaxTemp() {
            double max = temps[0];
            for (double temp : temps) {
                if (max < temp) {
                    max = temp;
                }
            }

            return max;
        }

        public double getMinTemp() {
            double min = temps[0];
            for (double temp : temps) {
                if (min > temp) {
                    min = temp;
                }
            }

            return min;
        }

        /**
         * Counts each icon in a map and moves the index only when a count strictly beats the best
         * so far, so a tie goes to the icon that reached that count first. Example:
         * 01d,02d,02d,01d gives counts 1,1,2,2, the index stops at 2, and the result is "02d".
         */
        public String getMostFrequentIcon() {
            Map<String, Integer> itemsCount = new HashMap<>();
            mostFrequentIndex = 0;
            int max = 0;
            for (int i = 0; i < icons.length; i++) {
                int value;
                if (itemsCount.containsKey(icons[i])) {
                    value = itemsCount.get(icons[i]) + 1;
                    itemsCount.put(icons[i], value);
                } else {
                    value = 1;
                    itemsCount.put(icons[i], value);
                }

                if (value > max) {
                    mostFrequentIndex = i;
                    max = value;
                }
            }
            return icons[mostFrequentIndex];
        }

        /**
         * Returns the main text stored in the same slot as the chosen icon, or "" if the icon has
         * not been computed yet.
         */
        public String getMostFrequentMain() {
            if (mostFrequentIndex != -1) {
                return mains[mostFrequentIndex];
            }
            return "";
        }

        /**
         * Ordered Sunday first, so Calendar.DAY_OF_WEEK minus one indexes it.
         */
        public static final String[] DAY_NAMES = {
                "Sun",
                "Mon",
                "Tue",
                "Wed",
                "Thu",
                "Fri",
                "Sat",
        };
    }
    /**
     * A 40-entry list yields 5 days and any other length yields 3. A list shorter than 24 entries
     * makes getJSONObject throw, and the caller catches that. For 40 entries, i runs from 0 to 39,
     * with the day at i / 8 and the slot at i % 8.
     */
    private void buildDailyForecast(JSONArray forecastList) throws JSONException {
        WeatherPack[] packs;
        if (forecastList.length() == 40) {
            packs = new WeatherPack[5];
        } else {
            packs = new WeatherPack[3];
        }
        Calendar now = Calendar.getInstance();
        now.setTime(new Date());
        int todayOfWeek = now.get(Calendar.DAY_OF_WEEK);
        int hourOfDay = now.get(Calendar.HOUR_OF_DAY);
        // From noon onward the first group is labelled as the next day. Example: 15:00 on a
        // Tuesday (DAY_OF_WEEK 3) gives (3 + 1 + 0) % 7 = 4, which is DAY_NAMES[3], "Wed".
        int dayOffset = hourOfDay < 12 ? 0 : 1;

        // every 8 three-hour entries make one day
        for (int i = 0; i < packs.length * 8; i++) {
            int daySegment = i / 8;
            if (packs[daySegment] == null) {
                packs[daySegment] = new WeatherPack();
            }
            JSONObject forecast = forecastList.getJSONObject(i);
            double temp = forecast.getJSONObject("main").getDouble("temp");

            JSONObject weather = forecast.getJSONArray("weather").getJSONObject(0);
            String icon = weather.getString("icon");
            String main = weather.getString("main");
            packs[daySegment].icons[i % 8] = icon;
            packs[daySegment].temps[i % 8] = temp;
            packs[daySegment].mains[i % 8] = main;
        }

        // A new array each call, so earlier days never linger after a refresh.
        dailyForecast = new JSONArray();
        for (int i = 0; i < packs.length; i++) {
            // Calendar.DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, and a result of 0 is
            // mapped to 7 before indexing DAY_NAMES at day - 1. Example: a Saturday after noon
            // gives (7 + 1 + 0) % 7 = 1, so the label is "Sun".
            int day = (todayOfWeek + dayOffset + i) % 7;
            if (day == 0) {
                day = 7;
            }
            JSONObject simpleForecast = new JSONObject();
            simpleForecast.put("temp", packs[i].getAverageTemp());
            // The icon is fetched before "main", which keeps getMostFrequentMain aligned with the
            // chosen slot.
            simpleForecast.put("id", packs[i].getMostFrequentIcon());
            simpleForecast.put("main", packs[i].getMostFrequentMain());
            simpleForecast.put("day", WeatherPack.DAY_NAMES[day - 1]);
            simpleForecast.put("max", packs[i].getMaxTemp());
            simpleForecast.put("min", packs[i].getMinTemp());
            dailyForecast.put(simpleForecast);
        }
    }

    /**
     * Asks only for fine location, and only when it is not yet granted. Request code 1234 must
     * match the case in onRequestPermissionsResult.
     */
    private void requestLocationPermission() {
        if ( ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(this,new String[] {Manifest.permission.ACCESS_FINE_LOCATION},1234);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Other request codes are ignored. A denial only shows a toast, and this instance keeps
        // running.
        switch(requestCode) {
            case 1234:
                if (grantResults.length > 0 && grantResults[0]==PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Permission granted", Toast.LENGTH_SHORT).show();
                    // On grant, a fresh MainActivity replaces this one so state 1 reads GPS with
                    // the permission in place.
                    finish();
                    startActivity(new Intent(this,MainActivity.class));
                }
                else{
                    Toast.makeText(this, "Permission denied to access location", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Compares the tapped view's id with the three "more" links. On a match it closes this screen
     * and opens the target. The forecast link and the day link both open FragmentForecast.
     */
    public void click(View view) {
        if (view.getId() == moreMapText.getId()) {
            finish();
            startActivity(new Intent(this, MapActivity.class));
        }


        else if(view.getId() == moreForecastText.getId()){
            finish();
            startActivity(new Intent(this,FragmentForecast.class));
        }
        else if (view.getId() == moreDayText.getId()){
            finish();
            startActivity(new Intent(this,FragmentForecast.class));
        }

    }

    /**
     * Tapping the location row closes this screen and opens LocationActivity, where a place can be
     * chosen.
     */
    public void location(View view) {
        if (view.getId() == locationLayout.getId()) {
            finish();
            startActivity(new Intent(this, LocationActivity.class));
        }
    }

}
