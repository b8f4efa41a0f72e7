/*
 * Runs the app once end to end under Robolectric and prints what it shows instead of asserting. It
 * sets a GPS fix from the lat and lon system properties and lets the first MainActivity open the
 * location screen. It saves there, then launches MainActivity again and runs the notification
 * service that launch started until the service stops itself. Finally it prints the screen's texts
 * and list items, the toasts, the queued started activities and the posted notifications, and
 * writes the drawn screen to target/smartweather.png.
 */
package com.talrirex.smartweather;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/** The start, not a test: see README.md. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SmartWeatherStart {

    @Test
    public void start() throws Exception {
        TestDevice.start();
        // The defaults are used when a property is absent. A non-numeric value fails the run here.
        TestDevice.setGpsFix(Double.parseDouble(System.getProperty("lat", "35.69")), Double.parseDouble(System.getProperty("lon", "51.42")));
        ShadowApplication device = shadowOf(RuntimeEnvironment.getApplication());
        Robolectric.buildActivity(MainActivity.class).setup();
        // The location screen is built from the very intent MainActivity started. Clicking save
        // stores whichever state is checked and starts MainActivity.
        Robolectric.buildActivity(LocationActivity.class, device.getNextStartedActivity()).setup().get().findViewById(R.id.btn_save).performClick();
        MainActivity activity = TestDevice.launchMain();
        // The service is only recorded as started. It is built and its onStartCommand called here
        // by hand, then the run waits until it has called stopSelf.
        Intent started = device.getNextStartedService();
        NotificationService service = Robolectric.buildService(NotificationService.class, started).create().get();
        service.onStartCommand(started, 0, 1);
        TestDevice.idleUntil(() -> shadowOf(service).isStoppedBySelf());

        View screen = activity.getWindow().getDecorView();
        print(screen);
        System.out.println("Toasts: " + ShadowToast.shownToastCount() + ", the latest: " + ShadowToast.getTextOfLatestToast());
        // Drains the queue of started activities; an implicit intent, which has no component,
        // prints its action instead.
        while ((started = device.getNextStartedActivity()) != null) {
            System.out.println("Started: " + (started.getComponent() != null ? started.getComponent().getShortClassName() : started.getAction()));
        }
        for (Notification posted : shadowOf((NotificationManager) activity.getSystemService(android.content.Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            System.out.println("Notification: " + posted.extras.get(Notification.EXTRA_TITLE) + ": " + posted.extras.get(Notification.EXTRA_TEXT));
        }
        // The bitmap takes the decor view's laid-out size. The NATIVE graphics mode set on the
        // class is what lets draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream png = new FileOutputStream("target/smartweather.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
    }

    /** Each TextView's id and text; each list's items, bound as the list binds them. */
    private static void print(View view) {
        // A RecyclerView is checked first because it is also a ViewGroup and would otherwise be
        // walked as plain children. Only TextViews that have an id print.
        if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            // Items are created and bound straight through the adapter, so every item prints, not
            // only those the RecyclerView laid out.
            RecyclerView.Adapter<RecyclerView_24hour_Adapter.ViewHolder> adapter = list.getAdapter();
            for (int i = 0; i < adapter.getItemCount(); i++) {
                RecyclerView_24hour_Adapter.ViewHolder item = adapter.onCreateViewHolder(list, 0);
                adapter.onBindViewHolder(item, i);
                // Each line holds the list's resource name, the index, then the title, main and
                // temperature texts.
                System.out.println(view.getResources().getResourceEntryName(view.getId()) + " " + i + ": "
                        + item.titleText.getText() + " " + item.mainText.getText() + " " + item.tempText.getText());
            }
        } else if (view instanceof TextView && view.getId() != View.NO_ID) {
            System.out.println(view.getResources().getResourceEntryName(view.getId()) + ": " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
