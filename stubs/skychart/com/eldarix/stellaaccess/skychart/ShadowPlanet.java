package com.eldarix.stellaaccess.skychart;

import com.eldarix.stellaaccess.skychart.Catalog.Entry;
import com.lorratia.skysafari.SkyChart;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native engine library "skychart": the natives of com.lorratia.skysafari.Planet.
 *
 * Values for the Sun, Moon, planets and minor planets of the stand-in catalogue at the chart's date.
 */
@Implements(className = "com.lorratia.skysafari.Planet")
public class ShadowPlanet extends ShadowSkyObject {

    /** Apparent diameter in radians. */
    @Implementation
    public double getAngularDiameter(long obj) {
        Entry e = Catalog.byPointer(obj);
        return e == null ? 0 : Catalog.angularSize(e, Catalog.chartJulianDate());
    }

    /** Distance from the viewpoint in AU: from the Earth's centre; for the Earth the orbit-mode camera distance. */
    @Implementation
    public double getDistance(long obj) {
        Entry e = Catalog.byPointer(obj);
        if (e == null)
            return Double.POSITIVE_INFINITY;
        if (e.planet == 3)
            return SkyChart.getHomeOffsetDistance();
        return Catalog.raDec(e, Catalog.chartJulianDate())[2];
    }

    /** SkyData number (Sun 0 .. Pluto 9, Moon 301); a minor planet's own number. */
    @Implementation
    public long getNumber(long obj) {
        Entry e = Catalog.byPointer(obj);
        if (e == null)
            return -1;
        return e.planet >= 0 ? e.planet : e.numberIn(Catalog.CAT_ASTEROID);
    }

    /** The body it orbits: 3 for the Moon, 0 (the Sun) for planets and minor planets, -1 for the Sun. */
    @Implementation
    public long getPrimaryPlanet(long obj) {
        Entry e = Catalog.byPointer(obj);
        if (e == null || e.planet == 0)
            return -1;
        return e.planet > 100 ? e.planet / 100 : 0;
    }
}
