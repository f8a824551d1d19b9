// Stand-in for com.amazon.geo.mapsv2.AmazonMap of the Amazon Maps API v2: holds the camera
// position and the markers; nothing is drawn. The map is a plain equirectangular world view: at
// zoom 0, 256 pixels span the 360 degrees of longitude, and each zoom level halves the degrees
// per pixel.
package com.amazon.geo.mapsv2;

import com.amazon.geo.mapsv2.model.LatLng;
import com.amazon.geo.mapsv2.model.Marker;
import com.amazon.geo.mapsv2.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class AmazonMap {

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    private LatLng cameraTarget = new LatLng(0, 0);
    private float cameraZoom = 0;
    private final List<Marker> markers = new ArrayList<Marker>();
    private final UiSettings uiSettings = new UiSettings();
    private OnMapLongClickListener onMapLongClickListener;

    AmazonMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public void clear() {
        markers.clear();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void moveCamera(CameraUpdate update) {
        cameraTarget = update.target;
        cameraZoom = update.zoom;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        onMapLongClickListener = listener;
    }

    // A long press at (x, y) in a view of width x height pixels centred on the camera target.
    void longClickAt(float x, float y, int width, int height) {
        if (onMapLongClickListener == null)
            return;
        // The library's map is Mercator, where latitude per pixel shrinks away from the equator;
        // here both axes share one scale.
        double degreesPerPixel = 360.0 / (256.0 * Math.pow(2.0, cameraZoom));
        double lat = cameraTarget.latitude - (y - height / 2.0) * degreesPerPixel;
        double lon = cameraTarget.longitude + (x - width / 2.0) * degreesPerPixel;
        lat = Math.max(-90.0, Math.min(90.0, lat));
        lon = ((lon + 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
        onMapLongClickListener.onMapLongClick(new LatLng(lat, lon));
    }
}
