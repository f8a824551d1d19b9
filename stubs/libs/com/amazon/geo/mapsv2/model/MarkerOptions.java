// Stand-in for com.amazon.geo.mapsv2.model.MarkerOptions of the Amazon Maps API v2: what a
// marker is made with.
package com.amazon.geo.mapsv2.model;

public final class MarkerOptions {
    private LatLng position;
    private String title;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }
}
