// Stand-in for com.amazon.geo.mapsv2.model.LatLng of the Amazon Maps API v2: a point on the map
// in degrees.
package com.amazon.geo.mapsv2.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
