package com.eldarix.stellaaccess.skychart;

import com.eldarix.stellaaccess.skychart.Catalog.Entry;
import com.lorratia.skysafari.CSettings;
import com.lorratia.skysafari.Planet;
import com.lorratia.skysafari.SkyChart;
import com.lorratia.skysafari.SkyObject;
import com.lorratia.skysafari.SkyObjectID;
import com.lorratia.skysafari.XYZ;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Stand-in for the native engine library "skychart": the natives of com.lorratia.skysafari.SkyDatabase.
 *
 * Searches the stand-in catalogue (Catalog). The find settings (type range, magnitude, distance,
 * RA, Dec, altitude, size and separation ranges, constellation, proper name, catalogue number,
 * duplicates) stay set until clearAllFilters or another setter changes them, and every search
 * applies them. After clearAllFilters every range is open (-Infinity .. +Infinity), which the
 * getters return. Search results are written as new SkyObjectID objects into the caller's array.
 * {@link #findFiltered} is the same filtered search for SkyChart.findSkyObjects.
 */
@Implements(className = "com.lorratia.skysafari.SkyDatabase")
public class ShadowSkyDatabase {

    private static final float INF = Float.POSITIVE_INFINITY;

    private static int typeMin = Integer.MIN_VALUE, typeMax = Integer.MAX_VALUE;
    private static double magMin = -INF, magMax = INF;
    private static double distMin = -INF, distMax = INF;
    private static double raMin = -INF, raMax = INF;
    private static double decMin = -INF, decMax = INF;
    private static double altMin = -INF, altMax = INF;
    private static double sizeMin = -INF, sizeMax = INF;
    private static double sepMin = -INF, sepMax = INF;
    private static int constellationFilter = 0;
    private static String findProperName = null;
    private static long findCatalogNumber = 0;
    private static boolean findDuplicates = true;

    // ------------------------------------------------------------------ filters

    @Implementation
    public static void setTypeFilter(int firstObjectType, int lastObjectType) {
        typeMin = firstObjectType;
        typeMax = lastObjectType;
    }

    @Implementation
    public static void setFindProperName(String name) {
        findProperName = name;
    }

    @Implementation
    public static void setFindCatalogNumber(long catalogNumber) {
        findCatalogNumber = catalogNumber;
    }

    @Implementation
    public static void setMagnitudeFilter(float magnitudeMin, float magnitudeMax) {
        magMin = magnitudeMin;
        magMax = magnitudeMax;
    }

    /** In parsecs. */
    @Implementation
    public static void setDistanceFilter(double distanceMin, double distanceMax) {
        distMin = distanceMin;
        distMax = distanceMax;
    }

    /** In radians; a minimum above the maximum wraps through 0h. */
    @Implementation
    public static void setRAFilter(double min, double max) {
        raMin = min;
        raMax = max;
    }

    @Implementation
    public static void setDecFilter(double min, double max) {
        decMin = min;
        decMax = max;
    }

    /** Altitude above the chart's horizon at the chart's date and place, radians. */
    @Implementation
    public static void setAltitudeFilter(double min, double max) {
        altMin = min;
        altMax = max;
    }

    /** Apparent size (major axis), radians. */
    @Implementation
    public static void setSizeFilter(double min, double max) {
        sizeMin = min;
        sizeMax = max;
    }

    /** Separation of double stars, radians. */
    @Implementation
    public static void setSeparationFilter(double min, double max) {
        sepMin = min;
        sepMax = max;
    }

    @Implementation
    public static void setFindDuplicates(boolean bFindDuplicatesWithDifferentCatalogNumbers) {
        // The stand-in catalogue holds each object once, so there are no duplicates to leave out.
        findDuplicates = bFindDuplicatesWithDifferentCatalogNumbers;
    }

    /** 0 = any constellation, n = constellation n - 1 (the Advanced Search spinner position). */
    @Implementation
    public static void setConstellationFilter(int constellationNum) {
        constellationFilter = constellationNum;
    }

    @Implementation
    public static void clearAllFilters() {
        typeMin = Integer.MIN_VALUE;
        typeMax = Integer.MAX_VALUE;
        magMin = distMin = raMin = decMin = altMin = sizeMin = sepMin = -INF;
        magMax = distMax = raMax = decMax = altMax = sizeMax = sepMax = INF;
        constellationFilter = 0;
        findProperName = null;
        findCatalogNumber = 0;
    }

    @Implementation
    public static float getFindAltitudeMinimum() {
        return (float) altMin;
    }

    @Implementation
    public static float getFindAltitudeMaximum() {
        return (float) altMax;
    }

    @Implementation
    public static float getFindRAMinimum() {
        return (float) raMin;
    }

    @Implementation
    public static float getFindRAMaximum() {
        return (float) raMax;
    }

    @Implementation
    public static float getFindDecMinimum() {
        return (float) decMin;
    }

    @Implementation
    public static float getFindDecMaximum() {
        return (float) decMax;
    }

    @Implementation
    public static float getFindMagnitudeMinimum() {
        return (float) magMin;
    }

    @Implementation
    public static float getFindMagnitudeMaximum() {
        return (float) magMax;
    }

    @Implementation
    public static float getFindDistanceMinimum() {
        return (float) distMin;
    }

    @Implementation
    public static float getFindDistanceMaximum() {
        return (float) distMax;
    }

    @Implementation
    public static float getFindSizeMinimum() {
        return (float) sizeMin;
    }

    @Implementation
    public static float getFindSizeMaximum() {
        return (float) sizeMax;
    }

    @Implementation
    public static float getFindSeparationMinimum() {
        return (float) sepMin;
    }

    @Implementation
    public static float getFindSeparationMaximum() {
        return (float) sepMax;
    }

    private static boolean open(double min, double max) {
        return min == Double.NEGATIVE_INFINITY && max == Double.POSITIVE_INFINITY;
    }

    private static boolean inRange(double v, double min, double max) {
        return open(min, max) || (!Double.isNaN(v) && v >= min && v <= max);
    }

    /** True if the entry passes every find setting now in force, at the chart's date and place. */
    public static boolean passesFilters(Entry e) {
        if (e.type < typeMin || e.type > typeMax)
            return false;
        if (findProperName != null && findProperName.length() > 0 && !Catalog.hasCommonName(e, findProperName))
            return false;
        if (findCatalogNumber != 0) {
            long c = findCatalogNumber & 0xFFFFFFFFL;
            if (!e.inCatalog((int) (c >>> 24), c & 0xFFFFFF))
                return false;
        }
        boolean needPosition = !open(raMin, raMax) || !open(decMin, decMax) || !open(altMin, altMax)
                || !open(distMin, distMax);
        double jd = e.isSolarSystem() || !open(altMin, altMax) ? Catalog.chartJulianDate() : 0;
        // a known constellation needs no position
        double[] pos = needPosition ? Catalog.raDec(e, jd) : null;
        if (!inRange(e.isSolarSystem() ? Catalog.magnitude(e, jd) : e.magnitude, magMin, magMax))
            return false;
        if (!open(distMin, distMax) && !inRange(pos[2] / Catalog.AU_PER_PARSEC, distMin, distMax))
            return false;
        if (!open(raMin, raMax)) {
            boolean in = raMin <= raMax ? (pos[0] >= raMin && pos[0] <= raMax) : (pos[0] >= raMin || pos[0] <= raMax);
            if (!in)
                return false;
        }
        if (!inRange(needPosition ? pos[1] : 0, decMin, decMax))
            return false;
        if (!open(altMin, altMax)) {
            double alt = Catalog.altAz(pos[0], pos[1], jd, SkyChart.getLongitude(), SkyChart.getLatitude())[1];
            if (!inRange(alt, altMin, altMax))
                return false;
        }
        if (!open(sizeMin, sizeMax) && !inRange(Catalog.angularSize(e, jd), sizeMin, sizeMax))
            return false;
        if (!open(sepMin, sepMax)) {
            String sep = e.extra("sep");
            double v = sep == null ? Double.NaN : Double.parseDouble(sep) / 3600.0 * Math.PI / 180.0;
            if (!inRange(v, sepMin, sepMax))
                return false;
        }
        if (constellationFilter > 0) {
            if (Catalog.constellationOf(e, jd) != constellationFilter - 1)
                return false;
        }
        return true;
    }

    /** The Earth is where the chart stands: it is named in searches but left out of the lists. */
    private static boolean isHome(Entry e) {
        return e.planet == 3;
    }

    /** Writes new SkyObjectIDs of the entries into out from offset, at most max; returns the count. */
    private static int write(List<Entry> list, SkyObjectID[] out, int offset, int max) {
        if (out == null)
            return 0;
        int n = 0;
        for (Entry e : list) {
            if (n >= max || offset + n >= out.length)
                break;
            out[offset + n++] = Catalog.newId(e);
        }
        return n;
    }

    /**
     * All entries (Earth excepted) passing the current find settings, in catalogue order, written
     * to out[offset..] (at most max); returns the count. For SkyChart.findSkyObjects.
     */
    public static int findFiltered(SkyObjectID[] out, int offset, int max) {
        List<Entry> list = new ArrayList<Entry>();
        for (Entry e : Catalog.all())
            if (!isHome(e) && passesFilters(e))
                list.add(e);
        return write(list, out, offset, max);
    }

    // ------------------------------------------------------------------ searches

    /** Objects named like the text (exact names first, else names beginning with it) that pass the filters. */
    @Implementation
    public static int findSkyObjects(String searchString, SkyObjectID[] p, int max) {
        List<Entry> list = new ArrayList<Entry>();
        for (Entry e : Catalog.byName(searchString))
            if (passesFilters(e))
                list.add(e);
        return write(list, p, 0, max);
    }

    /** The objects of one database file (1 solar system, 2 stars, 4 deep sky, 5 constellations ...). */
    @Implementation
    public static int findSkyObjectsInFile(int sortBy, SkyObjectID[] p, int max) {
        // The callers pass the file code here ("same file as constellations"), not a sort order.
        int file = sortBy;
        List<Entry> list = new ArrayList<Entry>();
        for (Entry e : Catalog.all())
            if (e.file == file && !isHome(e) && passesFilters(e))
                list.add(e);
        return write(list, p, 0, max);
    }

    /**
     * The objects of a file that are in a catalogue (number 0: the whole catalogue), ordered by
     * their number in it. The callers pass the packed catalogue number first and the file second
     * (MESSIER_NUM(0), 4), the reverse of the parameter names.
     */
    @Implementation
    public static int findSkyObjectsWithCatalogNumber(int sortBy, int catalogNumber, SkyObjectID[] p, int max) {
        long c = sortBy & 0xFFFFFFFFL;
        int file = catalogNumber;
        final int code = (int) (c >>> 24);
        long n = c & 0xFFFFFF;
        List<Entry> list = new ArrayList<Entry>();
        for (Entry e : Catalog.all())
            if ((file <= 0 || e.file == file) && e.inCatalog(code, n) && passesFilters(e))
                list.add(e);
        Collections.sort(list, new Comparator<Entry>() {
            public int compare(Entry a, Entry b) {
                return Long.compare(a.numberIn(code), b.numberIn(code));
            }
        });
        return write(list, p, 0, max);
    }

    /**
     * The objects of a file (the second argument, as the callers pass it) with a common name
     * beginning with searchString; an empty string takes every object that has a common name.
     */
    @Implementation
    public static int findSkyObjectsWithProperName(String searchString, int sortBy, SkyObjectID[] p, int max) {
        int file = sortBy;
        List<Entry> list = new ArrayList<Entry>();
        for (Entry e : Catalog.all())
            if ((file <= 0 || e.file == file) && !isHome(e) && Catalog.hasCommonName(e, searchString)
                    && passesFilters(e))
                list.add(e);
        return write(list, p, 0, max);
    }

    /**
     * Showpieces above 15 degrees altitude at some time of the coming night (Sun below -12
     * degrees; the chart's time itself if the Sun does not get that low) at the chart's place: the
     * Moon and planets, double stars, and deep-sky objects brighter than magnitude 7. Catalogue order.
     */
    @Implementation
    public static int getTonightsBest(long jd, SkyObjectID[] buf, int bufSize, boolean addAllChecked) {
        double start = Catalog.chartJulianDate();
        double lon = SkyChart.getLongitude();
        double lat = SkyChart.getLatitude();
        Entry sun = Catalog.byPlanet(0);
        List<Double> night = new ArrayList<Double>();
        for (int i = 0; i <= 96; i++) {
            double t = start + i / 96.0;
            double[] s = Catalog.raDec(sun, t);
            boolean dark = Catalog.altAz(s[0], s[1], t, lon, lat)[1] < Math.toRadians(-12);
            if (dark)
                night.add(t);
            else if (!night.isEmpty())
                break;
        }
        if (night.isEmpty())
            night.add(start);
        List<Entry> list = new ArrayList<Entry>();
        for (Entry e : Catalog.all()) {
            boolean candidate = (e.isSolarSystem() && e.planet > 0 && e.planet != 3 && e.planet != 9)
                    || (e.file == Catalog.FILE_STARS && e.isDoubleStar())
                    || (e.file == Catalog.FILE_DEEP_SKY && e.magnitude <= 7.0);
            if (!candidate)
                continue;
            for (double t : night) {
                double[] pos = Catalog.raDec(e, t);
                if (Catalog.altAz(pos[0], pos[1], t, lon, lat)[1] > Math.toRadians(15)) {
                    list.add(e);
                    break;
                }
            }
        }
        return write(list, buf, 0, bufSize);
    }

    // ------------------------------------------------------------------ objects

    @Implementation
    public static SkyObject getSkyObject(SkyObjectID obj) {
        Entry e = Catalog.byId(obj);
        return e == null ? null : Catalog.skyObject(e);
    }

    /** Sun 0, planets 1..9, Moon 301. */
    @Implementation
    public static Planet getPlanet(int plID, long jd) {
        Entry e = Catalog.byPlanet(plID);
        return e == null ? null : (Planet) Catalog.skyObject(e);
    }

    /** Constellation num, 0..87 in alphabetical order. */
    @Implementation
    public static String getConstellationName(int num) {
        return Catalog.constellationName(num);
    }

    /** The constellation of a J2000 direction (x, y, z), by the nearest constellation centre. */
    @Implementation
    public static String getConstellationNameAt(XYZ coordinates) {
        if (coordinates == null)
            return null;
        double[] v = Catalog.readXYZ(coordinates);
        double r = Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);
        if (r == 0)
            return null;
        double ra = Math.atan2(v[1], v[0]);
        if (ra < 0)
            ra += 2 * Math.PI;
        return Catalog.constellationName(Catalog.constellationAt(ra, Math.asin(v[2] / r)));
    }

    // ------------------------------------------------------------------ settings

    private static final String NAME_KEY = "ObjectName";
    private static final String FILE_KEY = "ObjectFile";
    private static final String REGION_KEY = "ObjectRegion";
    private static final String INDEX_KEY = "ObjectIndex";
    private static final String CATNUM_KEY = "ObjectCatalogNumber";

    /** A new CSettings tree holding the id (name, file, region, index, catalogue number). */
    @Implementation
    public static long writeSkyObjectIDToCSettings(SkyObjectID skyObjectID) {
        if (skyObjectID == null)
            return 0;
        long[] f = Catalog.idFields(skyObjectID);
        String name = Catalog.idName(skyObjectID);
        long settings = CSettings.createCSettings(NAME_KEY, name == null ? "" : name);
        if (settings != 0) {
            CSettings.addValue(settings, FILE_KEY, (int) f[0]);
            CSettings.addValue(settings, REGION_KEY, (int) f[1]);
            CSettings.addValue(settings, INDEX_KEY, (int) f[2]);
            CSettings.addValue(settings, CATNUM_KEY, Long.toString(f[3]));
        }
        return settings;
    }

    /**
     * Reads an id written by writeSkyObjectIDToCSettings and fills objID from the catalogue (by
     * file, region and index, checked against the catalogue number or name; else by catalogue
     * number, else by name). False if there is no such object.
     */
    @Implementation
    public static boolean readSkyObjectIDFromCSettings(SkyObjectID objID, long pSettings) {
        if (objID == null || pSettings == 0)
            return false;
        String name = CSettings.getValue(pSettings, NAME_KEY, 0, (String) null);
        int file = CSettings.getValue(pSettings, FILE_KEY, 0, -1);
        int region = CSettings.getValue(pSettings, REGION_KEY, 0, -1);
        int index = CSettings.getValue(pSettings, INDEX_KEY, 0, -1);
        long catnum;
        try {
            catnum = Long.parseLong(CSettings.getValue(pSettings, CATNUM_KEY, 0, "0").trim());
        } catch (NumberFormatException e) {
            catnum = 0;
        }
        if (name == null && file == -1)
            return false;
        Entry e = Catalog.byId(file, region, index);
        if (e != null && e.catnum != catnum && (name == null || !name.equals(e.name(true))))
            e = null;
        if (e == null && catnum != 0)
            e = Catalog.byCatalogNumber(catnum);
        if (e == null && name != null) {
            List<Entry> named = Catalog.byName(name);
            if (named.size() == 1)
                e = named.get(0);
        }
        if (e == null)
            e = Catalog.byId(file, region, index);
        if (e == null)
            return false;
        Catalog.fill(objID, e);
        return true;
    }
}
