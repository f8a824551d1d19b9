// Stand-in for com.amazon.geo.mapsv2.CameraUpdate of the Amazon Maps API v2: a camera position
// to move to.
package com.amazon.geo.mapsv2;

import com.amazon.geo.mapsv2.model.LatLng;

public final class CameraUpdate {
    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
