// Stand-in for com.google.android.gms.maps.CameraUpdate of the Google Maps Android API v2
// (play-services-maps): a camera position to move to.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
