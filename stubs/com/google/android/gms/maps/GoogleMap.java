/* Stand-in for Google Maps' GoogleMap: it draws nothing and keeps what it is given, to be read. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_HYBRID = 4;

    private final List<MarkerOptions> markers = new ArrayList<>();
    private final List<TileOverlayOptions> tileOverlays = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraUpdate camera;
    private int mapType = MAP_TYPE_NORMAL;

    /**
     * The real GoogleMap returns the Marker from addMarker and the TileOverlay from
     * addTileOverlay; these return nothing.
     */
    public void addMarker(MarkerOptions options) {
        markers.add(options);
    }

    public void addTileOverlay(TileOverlayOptions options) {
        tileOverlays.add(options);
    }

    public void moveCamera(CameraUpdate update) {
        camera = update;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public List<MarkerOptions> getMarkers() {
        return markers;
    }

    public List<TileOverlayOptions> getTileOverlays() {
        return tileOverlays;
    }

    public CameraUpdate getCamera() {
        return camera;
    }

    public int getMapType() {
        return mapType;
    }
}
