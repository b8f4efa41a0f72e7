/*
 * Exercises the app through its real activities and service under Robolectric. Each test prepares
 * the device and preferences through TestDevice, launches screens, drives them by clicks or direct
 * callbacks, then checks texts, started intents, toasts, notifications and saved preferences.
 * setUp runs TestDevice.start before every test. The shadow application records each started
 * activity and service, and the tests take them in order with getNextStartedActivity. Expected
 * values are read back from TestDevice.currentWeather or FragmentForecast.forecastList, so they
 * follow whatever the weather replies contain.
 */
package com.talrirex.smartweather;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.UrlTileProvider;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The app's jobs, run through its own screens and service against the weather stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SmartWeatherTest {

    private ShadowApplication device;

    @Before
    public void setUp() throws Exception {
        TestDevice.start();
        device = shadowOf(RuntimeEnvironment.getApplication());
    }

    /**
     * Takes the next started activity and names it by class, or by action for an implicit intent
     * such as the settings screen. It throws when nothing was started, because the intent is then
     * null.
     */
    private String nextStarted() {
        Intent intent = device.getNextStartedActivity();
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction();
    }

    @Test
    public void firstLaunchOpensOnlyLocationScreenThenGpsShowsNearestPlace() throws Exception {
        // The first launch must start the location screen and nothing else, and must request no
        // permission.
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(LocationActivity.class.getName(), nextStarted());
        assertNull(device.getNextStartedActivity());
        assertNull(shadowOf(first).getLastRequestedPermission());

        TestDevice.setGpsFix(51.5, -0.1);
        // Saves with the preselected button. The test then expects the GPS result: London for the
        // fix 51.5, -0.1.
        Robolectric.buildActivity(LocationActivity.class).setup().get().findViewById(R.id.btn_save).performClick();
        MainActivity activity = TestDevice.launchMain();
        JSONObject main = TestDevice.currentWeather(51.5, -0.1).getJSONObject("main");

        assertEquals("London", activity.locationText.getText().toString());
        assertEquals(String.format(Locale.US, "%.1f ℃", main.getDouble("temp")), activity.tempText.getText().toString());
        // A GPS-based load also starts NotificationService.
        assertEquals(NotificationService.class.getName(), device.getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void savedPointsShowTheirWeatherAndBothLists() throws Exception {
        String[] names = {"Cairo", "Singapore", "Reykjavik", "London"};
        double[][] points = {{30, 31.2}, {1.3, 103.8}, {64.1, -21.9}, {51.5, -0.1}};
        // States 2 to 5 each get one point, paired with the expected place name by index; for
        // example, state 2 at 30, 31.2 must show Cairo.
        for (int state = 2; state <= 5; state++) {
            MainActivity activity = TestDevice.launchAt(state, points[state - 2][0], points[state - 2][1]);
            assertEquals(names[state - 2], activity.locationText.getText().toString());
            // Each launch must give 8 items in the 24-hour list and 5 days in the daily list.
            assertEquals(8, activity.dayAdapter.getItemCount());
            assertEquals(5, activity.dailyAdapter.getItemCount());
        }
        // Only the GPS location saves the current_* values.
        assertFalse(TestDevice.appPrefs().contains("current_name"));
    }

    @Test
    public void themeFollowsTheIconCode() throws Exception {
        MainActivity activity = TestDevice.launchAt(2, 1.3, 103.8);
        String icon = TestDevice.currentWeather(1.3, 103.8).getJSONArray("weather").getJSONObject(0).getString("icon");

        // The large icon must be the drawable that iconResource picks for the current icon code.
        assertEquals(RecyclerView_24hour_Adapter.iconResource(activity, icon),
                shadowOf(activity.iconView.getDrawable()).getCreatedFromResId());
        assertTrue(shadowOf(activity.card.getBackground()).getCreatedFromResId() != 0);
        assertEquals(1, TestDevice.sounds);
    }

    @Test
    public void next24HoursShowsTheFirstEightEntriesInLocalTime() throws Exception {
        MainActivity activity = TestDevice.launchAt(3, 30, 31.2);
        JSONObject first = FragmentForecast.forecastList.getJSONObject(0);
        RecyclerView_24hour_Adapter.ViewHolder holder = activity.dayAdapter.onCreateViewHolder(activity.dayRecyclerView, 0);
        activity.dayAdapter.onBindViewHolder(holder, 0);

        // The expected title and temperature are recomputed from the first entry in the way the
        // holder formats them.
        assertEquals(new SimpleDateFormat("HH:mm").format(new Date(first.getLong("dt") * 1000)), holder.titleText.getText().toString());
        assertEquals(String.format(Locale.US, "%.1f°", first.getJSONObject("main").getDouble("temp")), holder.tempText.getText().toString());
    }

    @Test
    public void dailyForecastNamesDaysFromTodayAndTakesTheMostFrequentIcon() throws Exception {
        MainActivity activity = TestDevice.launchAt(2, 51.5, -0.1);
        Calendar day = Calendar.getInstance();
        // The first daily entry is today before noon and tomorrow from noon on. For example, at
        // 14:00 on a Monday the five days are Tue to Sat.
        day.add(Calendar.DAY_OF_YEAR, day.get(Calendar.HOUR_OF_DAY) < 12 ? 0 : 1);
        for (int i = 0; i < 5; i++, day.add(Calendar.DAY_OF_YEAR, 1)) {
            assertEquals(new SimpleDateFormat("EEE", Locale.US).format(day.getTime()), activity.dailyForecast.getJSONObject(i).getString("day"));
        }

        // A tie goes to the icon that reached the top count first; main comes from that entry.
        MainActivity.WeatherPack pack = new MainActivity.WeatherPack();
        // 01d, 02d, 10d and 13d each appear twice. 02d reaches two first, at index 2, before 01d's
        // second at index 3, so 02d wins.
        pack.icons = new String[] {"01d", "02d", "02d", "01d", "10d", "10d", "13d", "13d"};
        pack.mains = new String[] {"Clear", "Clouds", "Clouds at 2", "Clear", "Rain", "Rain", "Snow", "Snow"};
        assertEquals("02d", pack.getMostFrequentIcon());
        // main is taken at index 2, where the winning icon reached its count, hence "Clouds at 2"
        // and not "Clouds".
        assertEquals("Clouds at 2", pack.getMostFrequentMain());
    }

    @Test
    public void networkErrorsShowTheirToasts() throws Exception {
        // A latitude of 95, outside -90 to 90, makes the current-weather request fail and gives
        // the connection toast.
        MainActivity activity = TestDevice.launchAt(2, 95, 10);
        assertEquals("Error connecting network \n check your network and try again", ShadowToast.getTextOfLatestToast());

        // The forecast comes only after a current weather; here the service refuses it alone.
        Method loadForecast = MainActivity.class.getDeclaredMethod("loadForecast");
        loadForecast.setAccessible(true);
        loadForecast.invoke(activity);
        TestDevice.idleUntil(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("Error getting forecast data \n check your network and try again", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void locationOffShowsSettingsAlertAndRestartsOnReturnWithFix() throws Exception {
        // State 1 makes MainActivity use GpsTracker. With both providers off, canGetLocation is
        // false, which gives the toast, the location screen and the settings alert.
        TestDevice.savePoint(1, 0, 0);
        ShadowLocationManager location = shadowOf(TestDevice.locationManager());
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("Your location is not available!\n please set a location", ShadowToast.getTextOfLatestToast());
        assertEquals(LocationActivity.class.getName(), nextStarted());

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the queued click work before checking that Settings set needsRestart and opened the
        // settings action.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MainActivity.needsRestart);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextStarted());

        location.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        TestDevice.setGpsFix(30, 31.2);
        // Pausing and resuming with a fix now present must clear the flag and restart
        // MainActivity.
        controller.pause().resume();
        assertFalse(MainActivity.needsRestart);
        assertEquals(MainActivity.class.getName(), nextStarted());
    }

    @Test
    public void locationPermissionIsAskedGrantRestartsDenyShowsToast() throws Exception {
        // A launch at a saved point still requests the permission. Earlier started activities are
        // cleared so that only the grant's restart gets checked.
        MainActivity activity = TestDevice.launchAt(2, 30, 31.2);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        device.clearNextStartedActivities();

        // Granting gives a toast and restarts MainActivity; denying gives a toast and starts
        // nothing.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals("Permission granted", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), nextStarted());
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("Permission denied to access location", ShadowToast.getTextOfLatestToast());
        assertNull(device.getNextStartedActivity());
    }

    @Test
    public void backCountsTheEntryAndLetsTheNextLaunchShowTheAd() throws Exception {
        // The static request counter is read first, so only the difference made in this test
        // counts.
        int adRequests = InterstitialAd.requests;
        MainActivity activity = TestDevice.launchAt(2, 30, 31.2);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // One launch and back leave the day's entry count at 2 with let_see_ad set. Each of the
        // next two launches then makes one ad request.
        assertEquals(2, TestDevice.appPrefs().getInt("num_Enter_inDay", 0));
        assertTrue(TestDevice.appPrefs().getBoolean("let_see_ad", false));

        TestDevice.launchMain();
        TestDevice.launchMain();
        assertEquals(adRequests + 2, InterstitialAd.requests);
    }

    @Test
    public void pullToRefreshLoadsAgain() throws Exception {
        MainActivity activity = TestDevice.launchAt(2, 30, 31.2);
        // Clearing the text first means the ℃ text below can only come from the refresh.
        activity.tempText.setText("");
        // SwipeRefreshLayout keeps its listener private, so the test fetches it by reflection and
        // calls it as a pull would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.swipeRefresh)).onRefresh();

        // The spinner is off at once; completion is tracked by loadingProgress instead.
        assertFalse(activity.swipeRefresh.isRefreshing());
        TestDevice.idleUntil(() -> activity.loadingProgress.getVisibility() != View.VISIBLE);
        assertTrue(activity.tempText.getText().toString().endsWith("℃"));
    }

    @Test
    public void mapPreviewShowsThePointWithPrecipitationTiles() throws Exception {
        MainActivity activity = TestDevice.launchAt(4, 64.1, -21.9);
        // The preview map uses zoom 3 and the hybrid type, unlike MapActivity's zoom 6.
        GoogleMap map = TestDevice.mapOf(activity);
        assertEquals(-21.9, map.getMarkers().get(0).getPosition().longitude, 0.001);
        assertEquals(3, map.getCamera().zoom, 0);
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
        assertTrue(map.getUiSettings().isZoomControlsEnabled());
        // getTileUrl takes x, y and zoom, while the path orders them zoom/x/y, so x 17, y 9 at
        // zoom 5 gives 5/17/9.
        assertEquals("https://tile.openweathermap.org/map/precipitation/5/17/9.png?appid=YOUR_OPENWEATHERMAP_API_KEY",
                ((UrlTileProvider) map.getTileOverlays().get(0).getTileProvider()).getTileUrl(17, 9, 5).toString());
    }

    @Test
    public void choosingHomeWithCoordinatesMakesMainShowThatPlace() throws Exception {
        MainActivity header = TestDevice.launchAt(3, 12.5, 40);
        // The location header opens LocationActivity, which must show the saved latitude of state
        // 3.
        header.findViewById(R.id.location_layout).performClick();
        LocationActivity activity = Robolectric.buildActivity(LocationActivity.class, device.getNextStartedActivity()).setup().get();
        assertEquals("12.5", activity.latEdit.getText().toString());
        ((RadioButton) activity.stateGroup.getChildAt(1)).setChecked(true);
        // Child 1 is state 2. After saving, the relaunched MainActivity must show the place at the
        // new point.
        activity.latEdit.setText("1.3");
        activity.lonEdit.setText("103.8");
        activity.findViewById(R.id.btn_save).performClick();

        MainActivity main = Robolectric.buildActivity(MainActivity.class, device.getNextStartedActivity()).setup().get();
        // Waits until the loads have set dailyForecast before reading the place name.
        TestDevice.idleUntil(() -> main.dailyForecast != null);
        assertEquals("Singapore", main.locationText.getText().toString());
    }

    @Test
    public void anEmptyFieldSavesNothing() {
        // State 3 is saved first. Then child 3, state 4, is chosen, and only a latitude is typed.
        TestDevice.savePoint(3, 12.5, 40);
        LocationActivity activity = Robolectric.buildActivity(LocationActivity.class).setup().get();
        ((RadioButton) activity.stateGroup.getChildAt(3)).setChecked(true);
        activity.latEdit.setText("10");
        activity.findViewById(R.id.btn_save).performClick();

        assertEquals("Please enter a latitude and a longitude", ShadowToast.getTextOfLatestToast());
        // Nothing may be written: no interest2_lat, the state is still 3, and no screen is
        // started.
        assertFalse(TestDevice.appPrefs().contains("interest2_lat"));
        assertEquals(3, TestDevice.appPrefs().getInt("state", 0));
        assertNull(device.getNextStartedActivity());
    }

    @Test
    public void mapLinkOpensTheBiggerMapOnThePoint() throws Exception {
        MainActivity main = TestDevice.launchAt(5, 1.3, 103.8);
        // The map link finishes MainActivity and starts MapActivity with the point already set.
        main.findViewById(R.id.txt_more_map).performClick();
        assertTrue(main.isFinishing());
        MapActivity activity = Robolectric.buildActivity(MapActivity.class, device.getNextStartedActivity()).setup().get();
        GoogleMap map = TestDevice.mapOf(activity);

        assertEquals(103.8, map.getMarkers().get(0).getPosition().longitude, 0.001);
        assertEquals(1.3, map.getCamera().target.latitude, 0.001);
        assertSame(MainActivity.tileProvider, map.getTileOverlays().get(0).getTileProvider());
        activity.onBackPressed();
        assertEquals(MainActivity.class.getName(), nextStarted());
    }

    @Test
    public void forecastLinkListsEveryEntry() throws Exception {
        MainActivity main = TestDevice.launchAt(5, 1.3, 103.8);
        // Both links must start the same forecast screen, which is checked by comparing the two
        // intents' components.
        main.findViewById(R.id.txt_more_forecast).performClick();
        main.findViewById(R.id.txt_more_day).performClick();
        Intent forecast = device.getNextStartedActivity();
        assertEquals(forecast.getComponent(), device.getNextStartedActivity().getComponent());
        FragmentForecast activity = Robolectric.buildActivity(FragmentForecast.class, forecast).setup().get();
        LinearLayout list = activity.findViewById(R.id.forecast_list);
        // All 40 entries are listed, unlike the 24-hour list's 8; index 39 is the last one.
        JSONObject last = FragmentForecast.forecastList.getJSONObject(39);
        // Wraps the existing row view to reach its text views.
        RecyclerView_24hour_Adapter.ViewHolder row = new RecyclerView_24hour_Adapter.ViewHolder(list.getChildAt(39));

        assertEquals(40, list.getChildCount());
        assertEquals(new SimpleDateFormat("EEE HH:mm", Locale.US).format(new Date(last.getLong("dt") * 1000)), row.titleText.getText().toString());
        assertEquals(last.getJSONArray("weather").getJSONObject(0).getString("description"), row.mainText.getText().toString());
        activity.onBackPressed();
        assertEquals(MainActivity.class.getName(), nextStarted());
    }

    /**
     * Passes a null intent, which onStartCommand never reads, then waits until the service stops
     * itself.
     */
    private static NotificationManager runNotificationService() throws InterruptedException {
        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
        service.onStartCommand(null, 0, 1);
        TestDevice.idleUntil(() -> shadowOf(service).isStoppedBySelf());
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void savedPositionGivesTheWeatherNotification() throws Exception {
        // commit writes synchronously, so the values are in place before the service reads them.
        TestDevice.appPrefs().edit().putFloat("current_lat", 64.1f).putFloat("current_lon", -21.9f).commit();
        Notification notification = shadowOf(runNotificationService()).getNotification(NotificationService.NOTIFICATION_ID);
        JSONObject weather = TestDevice.currentWeather(64.1f, -21.9f);

        assertEquals("Reykjavik", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(String.format(Locale.US, "%.1f °C, %s", weather.getJSONObject("main").getDouble("temp"),
                weather.getJSONArray("weather").getJSONObject(0).getString("description")),
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void noSavedPositionGivesNoNotification() throws Exception {
        // Without current_lat and current_lon the service stops at once and posts nothing.
        assertTrue(shadowOf(runNotificationService()).getAllNotifications().isEmpty());
    }
}
