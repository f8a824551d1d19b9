// Stand-in for com.amazon.geo.mapsv2.OnMapReadyCallback of the Amazon Maps API v2.
package com.amazon.geo.mapsv2;

public interface OnMapReadyCallback {
    void onMapReady(AmazonMap map);
}
