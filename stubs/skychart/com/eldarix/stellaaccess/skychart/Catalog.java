package com.eldarix.stellaaccess.skychart;

import com.lorratia.skysafari.Planet;
import com.lorratia.skysafari.SkyChart;
import com.lorratia.skysafari.SkyObject;
import com.lorratia.skysafari.SkyObjectID;
import com.lorratia.skysafari.XYZ;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the sky database of the native library "skychart": the small catalogue in
 * catalog.txt (same folder, a test resource) and the positions of the Sun, Moon and planets.
 * Used by the SkyDatabase, SkyData, SkyObject, Planet and SkyChart shadows.
 *
 * <p>Object ids ({@link SkyObjectID} file / region / index / catnum / name):
 * <ul>
 * <li>file = SkyDatabase file code: 1 solar system, 2 stars, 4 deep sky, 5 constellations,
 *     asterisms and meteor showers; index = row within that file; region = 0.
 *     Solar system: index 0..9 = Sun, Mercury .. Pluto (Earth is 3), 10 = Moon, then minor planets.
 *     Constellations are file 5, index 0..87 in alphabetical order (the order of
 *     {@link #constellationName(int)}).</li>
 * <li>catnum = (catalogue code &lt;&lt; 24) | number of the entry's first catalogue designation:
 *     Messier 130, NGC 131, IC 132, Caldwell 133 (as SkyData), and {@link #CAT_ASTEROID},
 *     {@link #CAT_HR}, {@link #CAT_HD}, {@link #CAT_GJ}, {@link #CAT_PGC}, {@link #CAT_MEL},
 *     {@link #CAT_CR}, {@link #CAT_CONSTELLATION}, {@link #CAT_ASTERISM}, {@link #CAT_METEOR_SHOWER},
 *     {@link #CAT_SATELLITE} (NORAD number);
 *     the Sun, Moon and planets have code 0 and their SkyData number (Sun 0, Earth 3, Moon 301).</li>
 * <li>name = {@link Entry#name(boolean) name(true)}.</li>
 * </ul>
 *
 * <p>API: {@link #all()}, {@link #byId(SkyObjectID)}, {@link #byPointer(long)},
 * {@link #pointer(Entry)} (non-zero; the cSkyObjectPtr of SkyObject/Planet objects),
 * {@link #byPlanet(int)}, {@link #byCatalogNumber(long)}, {@link #byName(String)},
 * {@link #constellation(int)}, {@link #constellationAt(double, double)}, {@link #constellationOf(Entry, double)},
 * {@link #raDec(Entry, double)} = {RA, Dec (J2000, radians), geocentric distance (AU)},
 * {@link #magnitude(Entry, double)}, {@link #angularSize(Entry, double)},
 * {@link #altAz(double, double, double, double, double)}, {@link #catalogNumberToString(long)},
 * {@link #newId(Entry)}, {@link #fill(SkyObjectID, Entry)}, {@link #idFields(SkyObjectID)},
 * {@link #skyObject(Entry)}, {@link #pointerOf(SkyObject)}, {@link #readXYZ}, {@link #writeXYZ},
 * {@link #chartJulianDate()}. Angles are radians unless named otherwise.
 * The SkyDatabase filters and the filtered search for SkyChart.findSkyObjects are
 * {@link ShadowSkyDatabase#passesFilters(Entry)} and {@link ShadowSkyDatabase#findFiltered}.
 */
public final class Catalog {

    public static final int FILE_SOLAR_SYSTEM = 1;
    public static final int FILE_STARS = 2;
    public static final int FILE_DEEP_SKY = 4;
    public static final int FILE_CONSTELLATIONS = 5;

    public static final int CAT_PLANET = 0;
    public static final int CAT_ASTEROID = 1;
    public static final int CAT_HR = 2;
    public static final int CAT_HD = 3;
    public static final int CAT_GJ = 4;
    public static final int CAT_PGC = 5;
    public static final int CAT_MEL = 6;
    public static final int CAT_CR = 7;
    public static final int CAT_CONSTELLATION = 8;
    public static final int CAT_ASTERISM = 9;
    public static final int CAT_METEOR_SHOWER = 10;
    public static final int CAT_SATELLITE = 11;
    public static final int CAT_MESSIER = 130;
    public static final int CAT_NGC = 131;
    public static final int CAT_IC = 132;
    public static final int CAT_CALDWELL = 133;

    private static final String[] CAT_PREFIX = new String[256];
    static {
        CAT_PREFIX[CAT_HR] = "HR";
        CAT_PREFIX[CAT_HD] = "HD";
        CAT_PREFIX[CAT_GJ] = "GJ";
        CAT_PREFIX[CAT_PGC] = "PGC";
        CAT_PREFIX[CAT_MEL] = "Mel";
        CAT_PREFIX[CAT_CR] = "Cr";
        CAT_PREFIX[CAT_SATELLITE] = "NORAD";
        CAT_PREFIX[CAT_MESSIER] = "M";
        CAT_PREFIX[CAT_NGC] = "NGC";
        CAT_PREFIX[CAT_IC] = "IC";
        CAT_PREFIX[CAT_CALDWELL] = "C";
    }

    public static final double AU_KM = 149597870.7;
    public static final double AU_PER_PARSEC = 206264.806;
    public static final double LY_PER_PARSEC = 3.261563777;
    private static final double D2R = Math.PI / 180.0;
    private static final double OBLIQUITY_J2000 = 23.4392911 * D2R;
    private static final long POINTER_BASE = 0x5CA70000L;

    /** One catalogue object. Fixed objects carry J2000 position; solar system ones are computed. */
    public static final class Entry {
        /** Row in the whole catalogue, 0-based (the order of {@link #all()}). */
        public final int row;
        /** SkyObject.TYPE_* code. */
        public final int type;
        public final int file, region, index;
        /** Primary catalogue number (see class comment). */
        public final long catnum;
        /** Proper/common names, first is the main one; may be empty. */
        public final List<String> commonNames;
        /** Catalogue designations, first is the main one ("Alpha CMa", "M 31", "Ori"); may be empty. */
        public final List<String> designations;
        /** All catalogue numbers of the designations, packed like {@link #catnum}. */
        public final long[] catalogNumbers;
        /** J2000 position in radians (fixed objects only). */
        public final double ra, dec;
        /** Visual magnitude; for the solar system the absolute magnitude H; NaN if none. */
        public final double magnitude;
        /** Major and minor axis in radians (stars 0; NaN if none; solar system: see angularSize). */
        public final double size, sizeMinor;
        /** Physical diameter in km (solar system only, else NaN). */
        public final double diameterKm;
        /** Distance in parsecs (fixed objects; NaN if unknown). */
        public final double distancePc;
        /** SkyData planet number (Sun 0 .. Pluto 9, Moon 301), -1 for other objects. */
        public final int planet;
        /** Extra key/value data: sep (arcsec), var, period (days), gen, area, peak (MM-DD), zhr, elements. */
        public final Map<String, String> extra;
        final List<String> searchKeys = new ArrayList<String>();
        int constellation = -1;

        Entry(int row, int type, int file, int index, long catnum, List<String> commonNames,
              List<String> designations, long[] catalogNumbers, double ra, double dec, double magnitude,
              double size, double sizeMinor, double diameterKm, double distancePc, int planet,
              Map<String, String> extra) {
            this.row = row;
            this.type = type;
            this.file = file;
            this.region = 0;
            this.index = index;
            this.catnum = catnum;
            this.commonNames = commonNames;
            this.designations = designations;
            this.catalogNumbers = catalogNumbers;
            this.ra = ra;
            this.dec = dec;
            this.magnitude = magnitude;
            this.size = size;
            this.sizeMinor = sizeMinor;
            this.diameterKm = diameterKm;
            this.distancePc = distancePc;
            this.planet = planet;
            this.extra = extra;
        }

        /** Main common name, or "" when the object has none. */
        public String commonName() {
            return commonNames.isEmpty() ? "" : commonNames.get(0);
        }

        /**
         * The name to show: with useCommonName the common name if there is one, else the main
         * designation; without it the main designation ("M 31", "Alpha CMa"), except for the solar
         * system, constellations, asterisms and meteor showers, which are shown by name.
         */
        public String name(boolean useCommonName) {
            boolean byName = useCommonName || isSolarSystem() || type >= SkyObject.TYPE_CONSTELLATION;
            if (byName && !commonNames.isEmpty())
                return commonNames.get(0);
            if (!designations.isEmpty())
                return designations.get(0);
            return commonName();
        }

        /** Common names followed by designations. */
        public List<String> names() {
            List<String> list = new ArrayList<String>(commonNames);
            list.addAll(designations);
            return list;
        }

        public String extra(String key) {
            return extra.get(key);
        }

        /**
         * The constellation (0..87) the catalogue puts this object in (by a con= entry, a Bayer or
         * Flamsteed designation, or being that constellation), -1 if it does not say; see
         * {@link Catalog#constellationOf(Entry, double)}.
         */
        public int constellation() {
            return constellation;
        }

        public boolean isSolarSystem() {
            return type >= SkyObject.TYPE_PLANET && type <= SkyObject.TYPE_SATELLITE;
        }

        public boolean isStar() {
            return type >= SkyObject.TYPE_SINGLE_STAR && type <= SkyObject.TYPE_NON_STAR;
        }

        public boolean isDoubleStar() {
            return type == SkyObject.TYPE_DOUBLE_STAR || type == SkyObject.TYPE_BINARY_STAR
                    || type == SkyObject.TYPE_DBL_VAR_STAR || type == SkyObject.TYPE_BIN_VAR_STAR;
        }

        public boolean isVariableStar() {
            return type == SkyObject.TYPE_VARIABLE_STAR || type == SkyObject.TYPE_DBL_VAR_STAR
                    || type == SkyObject.TYPE_BIN_VAR_STAR;
        }

        /** True if one of the catalogue numbers is in catalogue code (number n, or any if n is 0). */
        public boolean inCatalog(int code, long n) {
            for (long c : catalogNumbers)
                if (((c >>> 24) & 0xFF) == code && (n == 0 || (c & 0xFFFFFF) == n))
                    return true;
            return false;
        }

        /** The number of this entry in catalogue code, or -1. */
        public long numberIn(int code) {
            for (long c : catalogNumbers)
                if (((c >>> 24) & 0xFF) == code)
                    return c & 0xFFFFFF;
            return -1;
        }

        @Override
        public String toString() {
            return name(true);
        }
    }

    private static List<Entry> entries;
    private static final List<Entry> constellations = new ArrayList<Entry>();
    private static final Map<String, String> genitives = new HashMap<String, String>();

    private Catalog() {
    }

    // ------------------------------------------------------------------ loading

    private static synchronized List<Entry> entries() {
        if (entries == null) {
            List<Entry> list = new ArrayList<Entry>();
            InputStream in = Catalog.class.getResourceAsStream("catalog.txt");
            if (in == null)
                throw new IllegalStateException("catalog.txt missing from the classpath");
            try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
                int file = 0;
                int[] counts = new int[8];
                String line;
                while ((line = r.readLine()) != null) {
                    line = line.trim();
                    if (line.isEmpty() || line.startsWith("#"))
                        continue;
                    if (line.startsWith("@")) {
                        file = Integer.parseInt(line.substring(1).trim());
                        continue;
                    }
                    list.add(parse(line, list.size(), file, counts[file]++));
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            for (Entry e : list) {
                if (e.type == SkyObject.TYPE_CONSTELLATION) {
                    constellations.add(e);
                    String gen = e.extra("gen");
                    if (gen != null && !e.designations.isEmpty())
                        genitives.put(e.designations.get(0).toLowerCase(Locale.US), gen);
                }
            }
            for (Entry e : list) {
                addSearchKeys(e);
                e.constellation = knownConstellation(e);
            }
            entries = new CopyOnWriteArrayList<Entry>(list);
        }
        return entries;
    }

    private static Entry parse(String line, int row, int file, int index) {
        String[] f = line.split("\\|", -1);
        int type = Integer.parseInt(f[0].trim());
        List<String> commonNames = split(f[1]);
        List<String> designations = split(f[2]);
        Map<String, String> extra = new HashMap<String, String>();
        for (String kv : f[8].trim().split("\\s+")) {
            int eq = kv.indexOf('=');
            if (eq > 0)
                extra.put(kv.substring(0, eq), kv.substring(eq + 1).replace('_', ' '));
        }
        boolean solar = type >= SkyObject.TYPE_PLANET && type <= SkyObject.TYPE_SATELLITE;
        int planet = extra.containsKey("planet") ? Integer.parseInt(extra.get("planet")) : -1;
        double ra = f[3].trim().isEmpty() ? 0 : sexagesimal(f[3]) * 15.0 * D2R;
        double dec = f[4].trim().isEmpty() ? 0 : sexagesimal(f[4]) * D2R;
        double mag = number(f[5]);
        double size = Double.NaN, sizeMinor = Double.NaN, diameter = Double.NaN;
        String s = f[6].trim();
        if (solar) {
            diameter = number(s);
        } else if (!s.isEmpty()) {
            String[] axes = s.split("x");
            size = Double.parseDouble(axes[0]) / 60.0 * D2R;
            sizeMinor = axes.length > 1 ? Double.parseDouble(axes[1]) / 60.0 * D2R : size;
        } else if (type >= SkyObject.TYPE_SINGLE_STAR && type <= SkyObject.TYPE_NON_STAR) {
            size = sizeMinor = 0;
        } else if (extra.containsKey("area")) {
            size = sizeMinor = 2.0 * Math.sqrt(Double.parseDouble(extra.get("area")) / Math.PI) * D2R;
        }
        double distancePc = number(f[7]) / LY_PER_PARSEC;

        List<Long> numbers = new ArrayList<Long>();
        for (String d : designations) {
            long c = designationNumber(d, file);
            if (c >= 0)
                numbers.add(c);
        }
        long catnum;
        if (planet >= 0)
            catnum = planet;
        else if (!numbers.isEmpty())
            catnum = numbers.get(0);
        else if (type == SkyObject.TYPE_CONSTELLATION)
            catnum = ((long) CAT_CONSTELLATION << 24) | (index + 1);
        else if (type == SkyObject.TYPE_METEOR_SHOWER)
            catnum = ((long) CAT_METEOR_SHOWER << 24) | (index + 1);
        else
            catnum = ((long) CAT_ASTERISM << 24) | (index + 1);
        long[] nums = new long[numbers.size()];
        for (int i = 0; i < nums.length; i++)
            nums[i] = numbers.get(i);
        return new Entry(row, type, file, index, catnum, commonNames, designations, nums, ra, dec, mag,
                size, sizeMinor, diameter, distancePc, planet, extra);
    }

    /**
     * Adds the bodies of the orbital element files that SkyChart.updateSolarSystemData fetches into
     * dir (asteroids.txt, comets.txt, satellites.txt, formats as in those files) to the solar
     * system file, after the catalogue's own; a body whose name is already there is left as it is.
     * Comets get elliptic elements at perihelion (a = q / (1 - e), M = 0 at the perihelion date);
     * satellites their two-line elements (see {@link #satellite(Entry, double)}).
     */
    public static synchronized void addMinorBodies(File dir) {
        List<Entry> list = entries();
        List<String> lines = new ArrayList<String>();
        for (String[] f : readFields(new File(dir, "asteroids.txt")))
            lines.add("33|" + f[1] + "|" + f[0] + " " + f[1] + "|||" + f[9] + "|||a=" + f[3] + " e=" + f[4]
                    + " i=" + f[5] + " N=" + f[6] + " w=" + f[7] + " M=" + f[8] + " epoch=" + f[2]);
        for (String[] f : readFields(new File(dir, "comets.txt"))) {
            double a = Double.parseDouble(f[2]) / (1 - Double.parseDouble(f[3]));
            lines.add("34|" + f[0] + "||||" + f[7] + "|||a=" + a + " e=" + f[3] + " i=" + f[4] + " N=" + f[5]
                    + " w=" + f[6] + " M=0 epoch=" + f[1] + " K=" + f[8]);
        }
        try {
            List<String> tle = Files.readAllLines(new File(dir, "satellites.txt").toPath(), StandardCharsets.UTF_8);
            for (int k = 0; k + 2 < tle.size(); k += 3) {
                String l1 = tle.get(k + 1), l2 = tle.get(k + 2);
                int year = Integer.parseInt(l1.substring(18, 20).trim());
                double epoch = dateToJD(year < 57 ? 2000 + year : 1900 + year, 1, 0)
                        + Double.parseDouble(l1.substring(20, 32).trim());
                lines.add("35|" + tle.get(k).trim() + "|NORAD " + Integer.parseInt(l2.substring(2, 7).trim())
                        + "||||||n=" + l2.substring(52, 63).trim() + " e=0." + l2.substring(26, 33).trim()
                        + " i=" + l2.substring(8, 16).trim() + " N=" + l2.substring(17, 25).trim()
                        + " w=" + l2.substring(34, 42).trim() + " M=" + l2.substring(43, 51).trim() + " epoch=" + epoch);
            }
        } catch (IOException e) {
            // no satellites fetched
        }
        int index = 0;
        for (Entry e : list)
            if (e.file == FILE_SOLAR_SYSTEM)
                index++;
        for (String line : lines) {
            String name = normalize(line.split("\\|")[1]);
            boolean known = false;
            for (Entry k : list)
                known |= normalize(k.commonName()).equals(name);
            if (known)
                continue;
            Entry e = parse(line, list.size(), FILE_SOLAR_SYSTEM, index++);
            addSearchKeys(e);
            e.constellation = knownConstellation(e);
            list.add(e);
        }
    }

    /** The space-separated fields of each line of an element file, # comments left out. */
    private static List<String[]> readFields(File file) {
        List<String[]> rows = new ArrayList<String[]>();
        try {
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8))
                if (!line.trim().isEmpty() && !line.startsWith("#"))
                    rows.add(line.trim().split("\\s+"));
        } catch (IOException e) {
            // file not fetched
        }
        return rows;
    }

    /** Julian date of 0h UT of a Gregorian calendar date (Meeus, Astronomical Algorithms, ch. 7). */
    private static double dateToJD(int year, int month, double day) {
        if (month <= 2) {
            year--;
            month += 12;
        }
        int a = year / 100;
        int b = 2 - a + a / 4;
        return Math.floor(365.25 * (year + 4716)) + Math.floor(30.6001 * (month + 1)) + day + b - 1524.5;
    }

    private static List<String> split(String field) {
        List<String> list = new ArrayList<String>();
        for (String s : field.split(";"))
            if (!s.trim().isEmpty())
                list.add(s.trim());
        return list;
    }

    private static double number(String s) {
        s = s.trim();
        return s.isEmpty() ? Double.NaN : Double.parseDouble(s);
    }

    /** "hh:mm:ss.s", "hh:mm.m", "+dd:mm" or decimal, to decimal units. */
    private static double sexagesimal(String s) {
        s = s.trim();
        boolean negative = s.startsWith("-");
        String[] p = s.replace("+", "").replace("-", "").split(":");
        double v = 0, scale = 1;
        for (String part : p) {
            v += Double.parseDouble(part) / scale;
            scale *= 60;
        }
        return negative ? -v : v;
    }

    /** Packed catalogue number of a designation such as "M 31", "HR 2491" or "1 Ceres", or -1. */
    private static long designationNumber(String d, int file) {
        int sp = d.lastIndexOf(' ');
        if (sp < 0)
            return -1;
        String prefix = d.substring(0, sp);
        String num = d.substring(sp + 1);
        if (file == FILE_SOLAR_SYSTEM && d.indexOf(' ') > 0 && Character.isDigit(d.charAt(0))) {
            return ((long) CAT_ASTEROID << 24) | Long.parseLong(d.substring(0, d.indexOf(' ')));
        }
        if (!num.matches("[0-9]+"))
            return -1;
        for (int code = 0; code < CAT_PREFIX.length; code++)
            if (prefix.equals(CAT_PREFIX[code]))
                return ((long) code << 24) | Long.parseLong(num);
        return -1;
    }

    // ------------------------------------------------------------------ lookup

    /** All entries in catalogue order (file 1, 2, 4, 5). */
    public static List<Entry> all() {
        return entries();
    }

    /** The entry with this file, region and index, or null. */
    public static Entry byId(SkyObjectID id) {
        if (id == null)
            return null;
        return byId(getLong(id, "file"), getLong(id, "region"), getLong(id, "index"));
    }

    public static Entry byId(long file, long region, long index) {
        if (region != 0)
            return null;
        for (Entry e : entries())
            if (e.file == file && e.index == index)
                return e;
        return null;
    }

    /** The entry of a SkyObject pointer made by {@link #pointer(Entry)}, or null. */
    public static Entry byPointer(long ptr) {
        long row = ptr - POINTER_BASE - 1;
        List<Entry> list = entries();
        return (row >= 0 && row < list.size()) ? list.get((int) row) : null;
    }

    /** The non-zero pointer that stands for this entry in SkyObject.cSkyObjectPtr. */
    public static long pointer(Entry e) {
        return POINTER_BASE + e.row + 1;
    }

    /** The Sun, a planet or the Moon by SkyData number, or null. */
    public static Entry byPlanet(int planetNumber) {
        for (Entry e : entries())
            if (e.planet == planetNumber && e.planet >= 0)
                return e;
        return null;
    }

    /** The entry whose primary or other catalogue number is catnum, or null. */
    public static Entry byCatalogNumber(long catnum) {
        catnum &= 0xFFFFFFFFL;
        for (Entry e : entries())
            if (e.catnum == catnum)
                return e;
        for (Entry e : entries())
            for (long c : e.catalogNumbers)
                if (c == catnum)
                    return e;
        return null;
    }

    /**
     * Entries matching a typed name, case, spaces and punctuation ignored ("m31" = "M 31";
     * Greek letters may be written out, abbreviated or as symbols, and constellations by
     * abbreviation or genitive: "alp cma", "Alpha Canis Majoris"). Exact matches if there are any,
     * else entries with a name beginning with the text. Catalogue order.
     */
    public static List<Entry> byName(String text) {
        List<Entry> exact = new ArrayList<Entry>();
        List<Entry> prefix = new ArrayList<Entry>();
        String key = normalize(text);
        if (key.isEmpty())
            return exact;
        for (Entry e : entries()) {
            boolean isPrefix = false;
            for (String k : e.searchKeys) {
                if (k.equals(key)) {
                    exact.add(e);
                    isPrefix = false;
                    break;
                }
                if (k.startsWith(key))
                    isPrefix = true;
            }
            if (isPrefix)
                prefix.add(e);
        }
        return exact.isEmpty() ? prefix : exact;
    }

    /** True if the entry has a common name beginning with name (any common name if name is empty). */
    public static boolean hasCommonName(Entry e, String name) {
        if (e.commonNames.isEmpty())
            return false;
        if (name == null || name.isEmpty())
            return true;
        String key = normalize(name);
        for (String n : e.commonNames)
            if (normalize(n).startsWith(key))
                return true;
        return false;
    }

    private static final String[] GREEK = {"alpha", "beta", "gamma", "delta", "epsilon", "zeta", "eta",
            "theta", "iota", "kappa", "lambda", "mu", "nu", "xi", "omicron", "pi", "rho", "sigma", "tau",
            "upsilon", "phi", "chi", "psi", "omega"};
    private static final String[] GREEK_ABBR = {"alp", "bet", "gam", "del", "eps", "zet", "eta", "the",
            "iot", "kap", "lam", "mu", "nu", "xi", "omi", "pi", "rho", "sig", "tau", "ups", "phi", "chi",
            "psi", "ome"};
    private static final String GREEK_SYMBOLS = "αβγδεζηθικλμνξοπρστυφχψω";

    /** Lower case, Greek letters spelled out, no spaces or punctuation, no leading zeros. */
    static String normalize(String s) {
        if (s == null)
            return "";
        StringBuilder b = new StringBuilder();
        for (char c : s.toLowerCase(Locale.US).toCharArray()) {
            int g = GREEK_SYMBOLS.indexOf(c);
            if (c == 'ς')
                g = GREEK_SYMBOLS.indexOf('σ');
            b.append(g >= 0 ? GREEK[g] + " " : String.valueOf(c));
        }
        String[] tokens = b.toString().trim().split("\\s+");
        for (int i = 0; i < GREEK_ABBR.length; i++)
            if (tokens.length > 1 && tokens[0].equals(GREEK_ABBR[i]))
                tokens[0] = GREEK[i];
        String joined = String.join("", tokens).replaceAll("[^a-z0-9]", "");
        return joined.replaceAll("(?<![0-9])0+(?=[0-9])", "");
    }

    private static void addSearchKeys(Entry e) {
        for (String n : e.names()) {
            e.searchKeys.add(normalize(n));
            // Bayer and Flamsteed designations also by the constellation's genitive
            int sp = n.lastIndexOf(' ');
            if (sp > 0 && e.isStar()) {
                String gen = genitives.get(n.substring(sp + 1).toLowerCase(Locale.US));
                if (gen != null)
                    e.searchKeys.add(normalize(n.substring(0, sp) + " " + gen));
            }
        }
    }

    // ------------------------------------------------------------------ constellations

    /** Number of constellations (88). */
    public static int constellationCount() {
        entries();
        return constellations.size();
    }

    /** Constellation i (0..87, alphabetical), or null. */
    public static Entry constellation(int i) {
        entries();
        return (i >= 0 && i < constellations.size()) ? constellations.get(i) : null;
    }

    public static String constellationName(int i) {
        Entry e = constellation(i);
        return e == null ? null : e.commonName();
    }

    /** Constellation of an entry as the catalogue states it, or -1. */
    private static int knownConstellation(Entry e) {
        if (e.type == SkyObject.TYPE_CONSTELLATION)
            return constellations.indexOf(e);
        if (e.extra.containsKey("con"))
            return constellationIndex(e.extra("con"));
        if (e.isStar()) {
            for (String d : e.designations) {
                int c = constellationIndex(d.substring(d.lastIndexOf(' ') + 1));
                if (c >= 0 && d.indexOf(' ') > 0)
                    return c;
            }
        }
        return -1;
    }

    /** The constellation (0..87) of an entry: as the catalogue states it, else from its position at jd. */
    public static int constellationOf(Entry e, double jd) {
        if (e.constellation >= 0)
            return e.constellation;
        double[] p = raDec(e, jd);
        return constellationAt(p[0], p[1]);
    }

    /**
     * The constellation (0..87) a J2000 direction lies in. This stand-in has no boundary data: it
     * takes the nearest of the constellation centres and of the fixed catalogue objects whose
     * constellation is known, distances counted in units of each constellation's diameter.
     */
    public static int constellationAt(double ra, double dec) {
        int best = -1;
        double bestValue = Double.MAX_VALUE;
        for (Entry e : entries()) {
            if (e.constellation < 0 || e.isSolarSystem())
                continue;
            double value = separation(ra, dec, e.ra, e.dec) / constellations.get(e.constellation).size;
            if (value < bestValue) {
                bestValue = value;
                best = e.constellation;
            }
        }
        return best;
    }

    /** Index of the constellation with this abbreviation, or -1. */
    private static int constellationIndex(String abbreviation) {
        for (int i = 0; i < constellations.size(); i++)
            if (constellations.get(i).designations.get(0).equals(abbreviation))
                return i;
        return -1;
    }

    /** Angular separation of two directions, radians. */
    public static double separation(double ra1, double dec1, double ra2, double dec2) {
        double c = Math.sin(dec1) * Math.sin(dec2) + Math.cos(dec1) * Math.cos(dec2) * Math.cos(ra1 - ra2);
        return Math.acos(Math.max(-1, Math.min(1, c)));
    }

    // ------------------------------------------------------------------ catalogue numbers

    /** "M 31", "HR 2491", "GJ 551", "Ceres", "Orion" ... for a packed catalogue number. */
    public static String catalogNumberToString(long catnum) {
        catnum &= 0xFFFFFFFFL;
        int code = (int) ((catnum >>> 24) & 0xFF);
        long n = catnum & 0xFFFFFF;
        if (CAT_PREFIX[code] != null)
            return CAT_PREFIX[code] + " " + n;
        Entry e = byCatalogNumber(catnum);
        if (e != null)
            return e.name(true);
        return code == CAT_ASTEROID ? String.valueOf(n) : String.valueOf(catnum);
    }

    // ------------------------------------------------------------------ SkyObjectID / SkyObject

    /** A new SkyObjectID for the entry. */
    public static SkyObjectID newId(Entry e) {
        return new SkyObjectID(e.file, e.region, e.index, e.catnum, e.name(true));
    }

    /** Writes file, region, index, catnum and name of the entry into id. */
    public static void fill(SkyObjectID id, Entry e) {
        setField(id, "file", (long) e.file);
        setField(id, "region", (long) e.region);
        setField(id, "index", (long) e.index);
        setField(id, "catnum", e.catnum);
        setField(id, "name", e.name(true));
    }

    /** The file, region, index and catnum fields of id. */
    public static long[] idFields(SkyObjectID id) {
        return new long[]{getLong(id, "file"), getLong(id, "region"), getLong(id, "index"), getLong(id, "catnum")};
    }

    /** The name field of id. */
    public static String idName(SkyObjectID id) {
        return (String) getField(id, "name");
    }

    /** A SkyObject (a Planet for solar system objects) whose cSkyObjectPtr is pointer(e). */
    public static SkyObject skyObject(Entry e) {
        SkyObject o = e.isSolarSystem() ? new Planet() : new SkyObject();
        setField(o, "cSkyObjectPtr", pointer(e));
        return o;
    }

    /** The cSkyObjectPtr field of a SkyObject. */
    public static long pointerOf(SkyObject o) {
        return o == null ? 0 : getLong(o, "cSkyObjectPtr");
    }

    /** The x, y, z fields of an XYZ. */
    public static double[] readXYZ(XYZ v) {
        return new double[]{((Number) getField(v, "x")).doubleValue(), ((Number) getField(v, "y")).doubleValue(),
                ((Number) getField(v, "z")).doubleValue()};
    }

    /** Sets the x, y, z fields of an XYZ. */
    public static void writeXYZ(XYZ v, double x, double y, double z) {
        setField(v, "x", x);
        setField(v, "y", y);
        setField(v, "z", z);
    }

    private static final Map<Class<?>, Map<String, Field>> fields = new HashMap<Class<?>, Map<String, Field>>();

    private static Field field(Class<?> c, String name) {
        synchronized (fields) {
            Map<String, Field> map = fields.get(c);
            if (map == null) {
                map = new HashMap<String, Field>();
                fields.put(c, map);
            }
            Field f = map.get(name);
            if (f == null) {
                for (Class<?> k = c; k != null && f == null; k = k.getSuperclass()) {
                    try {
                        f = k.getDeclaredField(name);
                    } catch (NoSuchFieldException e) {
                        // look in the superclass
                    }
                }
                if (f == null)
                    throw new IllegalStateException("no field " + c.getName() + "." + name);
                f.setAccessible(true);
                map.put(name, f);
            }
            return f;
        }
    }

    private static Object getField(Object o, String name) {
        try {
            return field(o.getClass(), name).get(o);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static long getLong(Object o, String name) {
        return ((Number) getField(o, name)).longValue();
    }

    static void setField(Object o, String name, Object value) {
        try {
            field(o.getClass(), name).set(o, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------------ time and place

    /** The chart's Julian date (SkyChart.getJulianDate), or the clock's if the chart has none. */
    public static double chartJulianDate() {
        double jd = SkyChart.getJulianDate();
        return jd > 0 ? jd : System.currentTimeMillis() / 86400000.0 + 2440587.5;
    }

    /** Local sidereal time in radians for a Julian date (UT) and east longitude in radians. */
    public static double siderealTime(double jd, double lon) {
        double gmst = 280.46061837 + 360.98564736629 * (jd - 2451545.0);
        return rev(gmst + lon / D2R) * D2R;
    }

    /** {azimuth (from north through east), altitude} in radians of an RA/Dec seen from lon/lat at jd. */
    public static double[] altAz(double ra, double dec, double jd, double lon, double lat) {
        double h = siderealTime(jd, lon) - ra;
        double alt = Math.asin(Math.sin(dec) * Math.sin(lat) + Math.cos(dec) * Math.cos(lat) * Math.cos(h));
        double az = Math.atan2(-Math.cos(dec) * Math.sin(h),
                Math.sin(dec) * Math.cos(lat) - Math.cos(dec) * Math.sin(lat) * Math.cos(h));
        if (az < 0)
            az += 2 * Math.PI;
        return new double[]{az, alt};
    }

    // ------------------------------------------------------------------ positions

    /**
     * {RA, Dec, distance}: J2000 RA/Dec in radians, geocentric; distance in AU (fixed objects from
     * their distance in parsecs, Infinity if unknown). Sun, Moon, planets and minor planets are
     * computed for the Julian date with the low-precision orbital elements of P. Schlyter's
     * "How to compute planetary positions" (about 1-2 arcminutes; the Moon a few arcminutes).
     * The Earth gives {0, 0, 0}.
     */
    public static double[] raDec(Entry e, double jd) {
        if (!e.isSolarSystem()) {
            double dist = Double.isNaN(e.distancePc) ? Double.POSITIVE_INFINITY : e.distancePc * AU_PER_PARSEC;
            return new double[]{e.ra, e.dec, dist};
        }
        if (e.type == SkyObject.TYPE_SATELLITE)
            return satellite(e, jd);
        double[] g = geocentric(e, jd);
        if (g == null)
            return new double[]{0, 0, 0};
        double x = g[0];
        double y = g[1] * Math.cos(OBLIQUITY_J2000) - g[2] * Math.sin(OBLIQUITY_J2000);
        double z = g[1] * Math.sin(OBLIQUITY_J2000) + g[2] * Math.cos(OBLIQUITY_J2000);
        double ra = Math.atan2(y, x);
        if (ra < 0)
            ra += 2 * Math.PI;
        return new double[]{ra, Math.atan2(z, Math.hypot(x, y)), Math.sqrt(x * x + y * y + z * z)};
    }

    /**
     * {RA, Dec, distance (AU)} of an Earth satellite seen from the chart's place: its two-line
     * elements (n revolutions per day, e, i, node N, perigee w, M at epoch; degrees) moved on as a
     * plain Kepler orbit of the Earth (no drag, no J2), the equatorial position less the observer's
     * place on a spherical Earth at the local sidereal time.
     */
    private static double[] satellite(Entry e, double jd) {
        double n = Double.parseDouble(e.extra("n"));
        double a = Math.cbrt(398600.4418 / Math.pow(n * 2 * Math.PI / 86400.0, 2));
        double m = Double.parseDouble(e.extra("M")) + 360.0 * n * (jd - Double.parseDouble(e.extra("epoch")));
        double[] v = orbit(Double.parseDouble(e.extra("N")), Double.parseDouble(e.extra("i")),
                Double.parseDouble(e.extra("w")), a, Double.parseDouble(e.extra("e")), m);
        double lat = SkyChart.getLatitude();
        double lst = siderealTime(jd, SkyChart.getLongitude());
        double x = v[0] - 6378.137 * Math.cos(lat) * Math.cos(lst);
        double y = v[1] - 6378.137 * Math.cos(lat) * Math.sin(lst);
        double z = v[2] - 6378.137 * Math.sin(lat);
        double ra = Math.atan2(y, x);
        if (ra < 0)
            ra += 2 * Math.PI;
        double r = Math.sqrt(x * x + y * y + z * z);
        return new double[]{ra, Math.asin(z / r), r / AU_KM};
    }

    /** Visual magnitude at jd (computed for the solar system), NaN if none. */
    public static double magnitude(Entry e, double jd) {
        if (!e.isSolarSystem())
            return e.magnitude;
        double[] g = geocentric(e, jd);
        if (g == null)
            return Double.NaN;
        double[] sun = sunGeocentric(jd);
        double bigR = Math.sqrt(g[0] * g[0] + g[1] * g[1] + g[2] * g[2]);
        double s = Math.sqrt(sun[0] * sun[0] + sun[1] * sun[1]);
        if (e.planet == 0)
            return e.magnitude + 5 * Math.log10(bigR);
        double r;
        double fv;
        if (e.planet == 301) {
            r = s;
            double cosElong = (g[0] * sun[0] + g[1] * sun[1] + g[2] * sun[2]) / (bigR * s);
            fv = 180.0 - Math.acos(Math.max(-1, Math.min(1, cosElong))) / D2R;
        } else {
            double hx = g[0] - sun[0], hy = g[1] - sun[1], hz = g[2] - sun[2];
            r = Math.sqrt(hx * hx + hy * hy + hz * hz);
            double cosFv = (r * r + bigR * bigR - s * s) / (2 * r * bigR);
            fv = Math.acos(Math.max(-1, Math.min(1, cosFv))) / D2R;
        }
        if (e.type == SkyObject.TYPE_COMET)
            return e.magnitude + 5 * Math.log10(bigR) + 2.5 * Double.parseDouble(e.extra("K")) * Math.log10(r);
        double m = e.magnitude + 5 * Math.log10(r * bigR);
        switch (e.planet) {
            case 1: return m + 0.027 * fv + 2.2e-13 * Math.pow(fv, 6);
            case 2: return m + 0.013 * fv + 4.2e-7 * Math.pow(fv, 3);
            case 4: return m + 0.016 * fv;
            case 5: return m + 0.014 * fv;
            case 6: return m + 0.044 * fv;
            case 7:
            case 8: return m + 0.001 * fv;
            case 301: return m + 0.026 * fv + 4.0e-9 * Math.pow(fv, 4);
            default: return m;
        }
    }

    /** Apparent angular size (major axis) in radians: solar system from diameter and distance. */
    public static double angularSize(Entry e, double jd) {
        if (!e.isSolarSystem())
            return e.size;
        double dist = raDec(e, jd)[2];
        if (dist <= 0 || Double.isNaN(e.diameterKm))
            return Double.NaN;
        return 2 * Math.atan(e.diameterKm / 2 / (dist * AU_KM));
    }

    private static double rev(double x) {
        return x - Math.floor(x / 360.0) * 360.0;
    }

    private static double sind(double x) {
        return Math.sin(x * D2R);
    }

    private static double cosd(double x) {
        return Math.cos(x * D2R);
    }

    /** Schlyter's planet elements: N0,N1, i0,i1, w0,w1, a0,a1, e0,e1, M0,M1 (value = v0 + v1 * d). */
    private static final double[][] ELEMENTS = {
            null,
            {48.3313, 3.24587e-5, 7.0047, 5.00e-8, 29.1241, 1.01444e-5, 0.387098, 0, 0.205635, 5.59e-10, 168.6562, 4.0923344368},
            {76.6799, 2.46590e-5, 3.3946, 2.75e-8, 54.8910, 1.38374e-5, 0.723330, 0, 0.006773, -1.302e-9, 48.0052, 1.6021302244},
            null,
            {49.5574, 2.11081e-5, 1.8497, -1.78e-8, 286.5016, 2.92961e-5, 1.523688, 0, 0.093405, 2.516e-9, 18.6021, 0.5240207766},
            {100.4542, 2.76854e-5, 1.3030, -1.557e-7, 273.8777, 1.64505e-5, 5.20256, 0, 0.048498, 4.469e-9, 19.8950, 0.0830853001},
            {113.6634, 2.38980e-5, 2.4886, -1.081e-7, 339.3939, 2.97661e-5, 9.55475, 0, 0.055546, -9.499e-9, 316.9670, 0.0334442282},
            {74.0005, 1.3978e-5, 0.7733, 1.9e-8, 96.6612, 3.0565e-5, 19.18171, -1.55e-8, 0.047318, 7.45e-9, 142.5905, 0.011725806},
            {131.7806, 3.0173e-5, 1.7700, -2.55e-7, 272.8461, -6.027e-6, 30.05826, 3.313e-8, 0.008606, 2.15e-9, 260.2471, 0.005995147},
    };

    /** Schlyter's day number: days from 1999 Dec 31.0 TT. */
    private static double dayNumber(double jd) {
        return jd - 2451543.5;
    }

    /** Rotation of an ecliptic-of-date vector to the J2000 ecliptic (general precession in longitude). */
    private static double[] toJ2000(double[] v, double d) {
        double p = -3.82394e-5 * d * D2R;
        return new double[]{v[0] * Math.cos(p) - v[1] * Math.sin(p), v[0] * Math.sin(p) + v[1] * Math.cos(p), v[2]};
    }

    /** Solves Kepler's equation; M and the result in degrees. */
    private static double eccentricAnomaly(double m, double e) {
        double mr = rev(m) * D2R;
        double ea = mr + e * Math.sin(mr) * (1.0 + e * Math.cos(mr));
        for (int i = 0; i < 30; i++) {
            double delta = (ea - e * Math.sin(ea) - mr) / (1 - e * Math.cos(ea));
            ea -= delta;
            if (Math.abs(delta) < 1e-12)
                break;
        }
        return ea / D2R;
    }

    /** Ecliptic rectangular position from elements (degrees, distance unit of a). */
    private static double[] orbit(double n, double i, double w, double a, double e, double m) {
        double ea = eccentricAnomaly(m, e);
        double xv = a * (cosd(ea) - e);
        double yv = a * Math.sqrt(1 - e * e) * sind(ea);
        double v = Math.atan2(yv, xv) / D2R;
        double r = Math.hypot(xv, yv);
        double vw = v + w;
        return new double[]{
                r * (cosd(n) * cosd(vw) - sind(n) * sind(vw) * cosd(i)),
                r * (sind(n) * cosd(vw) + cosd(n) * sind(vw) * cosd(i)),
                r * sind(vw) * sind(i)};
    }

    /** Geocentric ecliptic position of the Sun, J2000 ecliptic, AU. */
    private static double[] sunGeocentric(double jd) {
        double d = dayNumber(jd);
        double w = 282.9404 + 4.70935e-5 * d;
        double e = 0.016709 - 1.151e-9 * d;
        double m = 356.0470 + 0.9856002585 * d;
        return toJ2000(orbit(0, 0, w, 1.0, e, m), d);
    }

    private static double[] spherical(double[] v) {
        return new double[]{Math.atan2(v[1], v[0]) / D2R, Math.atan2(v[2], Math.hypot(v[0], v[1])) / D2R,
                Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2])};
    }

    private static double[] rectangular(double lon, double lat, double r) {
        return new double[]{r * cosd(lon) * cosd(lat), r * sind(lon) * cosd(lat), r * sind(lat)};
    }

    /** Geocentric ecliptic (J2000) rectangular position in AU, or null for the Earth. */
    private static double[] geocentric(Entry e, double jd) {
        double d = dayNumber(jd);
        double[] sun = sunGeocentric(jd);
        if (e.planet == 0)
            return sun;
        if (e.planet == 3)
            return null;
        if (e.planet == 301)
            return toJ2000(moon(d), d);
        double[] helio;
        if (e.planet == 9) {
            helio = pluto(d);
        } else if (e.planet > 0 && e.planet < ELEMENTS.length) {
            helio = toJ2000(planet(e.planet, d), d);
        } else if (e.extra.containsKey("a")) {
            double a = Double.parseDouble(e.extra("a"));
            double n = 0.9856076686 / Math.pow(a, 1.5);
            double m = Double.parseDouble(e.extra("M")) + n * (jd - Double.parseDouble(e.extra("epoch")));
            helio = orbit(Double.parseDouble(e.extra("N")), Double.parseDouble(e.extra("i")),
                    Double.parseDouble(e.extra("w")), a, Double.parseDouble(e.extra("e")), m);
        } else {
            return null;
        }
        return new double[]{helio[0] + sun[0], helio[1] + sun[1], helio[2] + sun[2]};
    }

    /** Heliocentric ecliptic-of-date position of planet 1..8 with the main Jupiter/Saturn/Uranus terms. */
    private static double[] planet(int p, double d) {
        double[] el = ELEMENTS[p];
        double[] v = orbit(el[0] + el[1] * d, el[2] + el[3] * d, el[4] + el[5] * d, el[6] + el[7] * d,
                el[8] + el[9] * d, el[10] + el[11] * d);
        if (p < 5 || p > 7)
            return v;
        double mj = ELEMENTS[5][10] + ELEMENTS[5][11] * d;
        double ms = ELEMENTS[6][10] + ELEMENTS[6][11] * d;
        double mu = ELEMENTS[7][10] + ELEMENTS[7][11] * d;
        double[] s = spherical(v);
        if (p == 5) {
            s[0] += -0.332 * sind(2 * mj - 5 * ms - 67.6) - 0.056 * sind(2 * mj - 2 * ms + 21)
                    + 0.042 * sind(3 * mj - 5 * ms + 21) - 0.036 * sind(mj - 2 * ms) + 0.022 * cosd(mj - ms)
                    + 0.023 * sind(2 * mj - 3 * ms + 52) - 0.016 * sind(mj - 5 * ms - 69);
        } else if (p == 6) {
            s[0] += 0.812 * sind(2 * mj - 5 * ms - 67.6) - 0.229 * cosd(2 * mj - 4 * ms - 2)
                    + 0.119 * sind(mj - 2 * ms - 3) + 0.046 * sind(2 * mj - 6 * ms - 69)
                    + 0.014 * sind(mj - 3 * ms + 32);
            s[1] += -0.020 * cosd(2 * mj - 4 * ms - 2) + 0.018 * sind(2 * mj - 6 * ms - 49);
        } else {
            s[0] += 0.040 * sind(ms - 2 * mu + 6) + 0.035 * sind(ms - 3 * mu + 33) - 0.015 * sind(mj - mu + 20);
        }
        return rectangular(s[0], s[1], s[2]);
    }

    /** Geocentric ecliptic-of-date position of the Moon in AU, with the main perturbations. */
    private static double[] moon(double d) {
        double n = 125.1228 - 0.0529538083 * d;
        double w = 318.0634 + 0.1643573223 * d;
        double m = 115.3654 + 13.0649929509 * d;
        double[] s = spherical(orbit(n, 5.1454, w, 60.2666, 0.054900, m));
        double ms = 356.0470 + 0.9856002585 * d;
        double ws = 282.9404 + 4.70935e-5 * d;
        double ls = ms + ws;
        double lm = m + w + n;
        double dd = lm - ls;
        double f = lm - n;
        s[0] += -1.274 * sind(m - 2 * dd) + 0.658 * sind(2 * dd) - 0.186 * sind(ms) - 0.059 * sind(2 * m - 2 * dd)
                - 0.057 * sind(m - 2 * dd + ms) + 0.053 * sind(m + 2 * dd) + 0.046 * sind(2 * dd - ms)
                + 0.041 * sind(m - ms) - 0.035 * sind(dd) - 0.031 * sind(m + ms) - 0.015 * sind(2 * f - 2 * dd)
                + 0.011 * sind(m - 4 * dd);
        s[1] += -0.173 * sind(f - 2 * dd) - 0.055 * sind(m - f - 2 * dd) - 0.046 * sind(m + f - 2 * dd)
                + 0.033 * sind(f + 2 * dd) + 0.017 * sind(2 * m + f);
        s[2] += -0.58 * cosd(m - 2 * dd) - 0.46 * cosd(2 * dd);
        return rectangular(s[0], s[1], s[2] * 6378.137 / AU_KM);
    }

    /** Heliocentric J2000 ecliptic position of Pluto (Schlyter's periodic terms). */
    private static double[] pluto(double d) {
        double s = 50.03 + 0.033459652 * d;
        double p = 238.95 + 0.003968789 * d;
        double lon = 238.9508 + 0.00400703 * d - 19.799 * sind(p) + 19.848 * cosd(p) + 0.897 * sind(2 * p)
                - 4.956 * cosd(2 * p) + 0.610 * sind(3 * p) + 1.211 * cosd(3 * p) - 0.341 * sind(4 * p)
                - 0.190 * cosd(4 * p) + 0.128 * sind(5 * p) - 0.034 * cosd(5 * p) - 0.038 * sind(6 * p)
                + 0.031 * cosd(6 * p) + 0.020 * sind(s - p) - 0.010 * cosd(s - p);
        double lat = -3.9082 - 5.453 * sind(p) - 14.975 * cosd(p) + 3.527 * sind(2 * p) + 1.673 * cosd(2 * p)
                - 1.051 * sind(3 * p) + 0.328 * cosd(3 * p) + 0.179 * sind(4 * p) - 0.292 * cosd(4 * p)
                + 0.019 * sind(5 * p) + 0.100 * cosd(5 * p) - 0.031 * sind(6 * p) - 0.026 * cosd(6 * p)
                + 0.011 * cosd(s - p);
        double r = 40.72 + 6.68 * sind(p) + 6.90 * cosd(p) - 1.18 * sind(2 * p) - 0.03 * cosd(2 * p)
                + 0.15 * sind(3 * p) - 0.14 * cosd(3 * p);
        return rectangular(lon, lat, r);
    }
}
