/*
 * Reads a location once, in the constructor. It records whether the GPS or the network provider is
 * enabled. Only when fine-location permission is already granted does it take the last known fix,
 * from GPS first and from the network provider if GPS gave nothing. The getters only read that
 * stored state, so seeing a newer fix or a changed provider setting needs a new instance.
 * showSettingsAlert uses the stored context to offer the system location settings.
 */
package com.talrirex.smartweather;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;

/** The last known fix of the GPS provider, else of the network one, with the permission. */
public class GpsTracker {

    private final Context context;
    /**
     * True when either provider was enabled at construction. It is set even without the
     * permission, so it says nothing about whether a fix was actually read.
     */
    private final boolean locationOn;
    private Location location;

    public GpsTracker(Context context) {
        this.context = context;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gpsOn = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkOn = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        locationOn = gpsOn || networkOn;
        // Without the permission neither provider is queried and location stays null.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (gpsOn) {
                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            // The network provider is only a fallback: it is read when GPS was off or had no last
            // known fix.
            if (location == null && networkOn) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        }
    }

    /** False when both the GPS and the network provider are off. */
    public boolean canGetLocation() {
        return locationOn;
    }

    public Location getLocation() {
        return location;
    }

    public double getLatitude() {
        // With no fix both coordinate getters return 0. Callers can tell that apart from a real 0
        // only by checking getLocation for null.
        return location != null ? location.getLatitude() : 0;
    }

    public double getLongitude() {
        return location != null ? location.getLongitude() : 0;
    }

    /** Offers the location settings; MainActivity restarts on its return when a fix is there. */
    public void showSettingsAlert() {
        new AlertDialog.Builder(context)
                .setTitle("GPS settings")
                .setMessage("Location is off. Do you want to go to the settings menu?")
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Set before leaving for the settings screen so that MainActivity, on
                        // resuming, knows to restart. The tests show it is cleared again once a
                        // fix is available.
                        MainActivity.needsRestart = true;
                        context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }
}
