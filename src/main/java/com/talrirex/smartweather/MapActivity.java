/*
 * Shows a map centred at zoom 6 on the static latitude and longitude, with a marker there and
 * MainActivity's tile provider laid over it. All map work waits for getMapAsync's callback, so the
 * static values are read when the map becomes ready, not in onCreate. They must therefore be set
 * before this activity starts.
 */
package com.talrirex.smartweather;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlayOptions;

/** The bigger map, centred on the point that MainActivity sets, with the precipitation tiles. */
public class MapActivity extends AppCompatActivity {

    /**
     * Left at Java's default of 0 unless set beforehand. Both are read only inside the map
     * callback.
     */
    public static double latitude, longitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                LatLng location = new LatLng(latitude, longitude);
                map.addMarker(new MarkerOptions().position(location));
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 6));
                map.getUiSettings().setZoomControlsEnabled(true);
                // This is the same provider object MainActivity uses, so the overlay here matches
                // its preview.
                map.addTileOverlay(new TileOverlayOptions().tileProvider(MainActivity.tileProvider));
            }
        });
    }

    // MainActivity finished itself on the way here, so back opens it again.
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(this, MainActivity.class));
    }
}
