// Stand-in for com.amazon.geo.mapsv2.model.Marker of the Amazon Maps API v2: a marker placed on
// the map, holding its position and title.
package com.amazon.geo.mapsv2.model;

public final class Marker {
    private final LatLng position;
    private String title;

    public Marker(MarkerOptions options) {
        this.position = options.getPosition();
        this.title = options.getTitle();
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    // The map is not drawn, so there is no info window to open.
    public void showInfoWindow() {
    }
}
