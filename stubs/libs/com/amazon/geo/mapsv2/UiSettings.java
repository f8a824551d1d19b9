// Stand-in for com.amazon.geo.mapsv2.UiSettings of the Amazon Maps API v2: the map's control
// switches; the map draws no controls.
package com.amazon.geo.mapsv2;

public final class UiSettings {
    private boolean zoomControlsEnabled = true;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
