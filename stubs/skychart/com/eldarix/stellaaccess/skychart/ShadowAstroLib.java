package com.eldarix.stellaaccess.skychart;

import java.lang.reflect.Field;

import com.lorratia.skysafari.DateTime;
import com.lorratia.skysafari.MutableDouble;
import com.lorratia.skysafari.XYZ;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native engine library "skychart": the natives of com.lorratia.skysafari.AstroLib.
 * Textbook formulas (Meeus, Astronomical Algorithms) for dates, Julian days and angles. Julian
 * dates are UT; time zone offsets are in days (the callers add 1/24 for daylight time).
 * Also holds the small helpers that the other shadows of this stand-in share.
 */
@Implements(className = "com.lorratia.skysafari.AstroLib")
public class ShadowAstroLib {

    static final double J2000 = 2451545.0;
    static final double KM_PER_AU = 149597870.0;
    static final double AU_PER_LY = 63241.077;

    /** Julian date of a calendar date (Gregorian from 1582 Oct 15, Julian before). */
    static double dateToJD(long year, double month, double day, double hours) {
        // months outside 1..12 move the year, so "month 13" is January of the next year
        double m0 = month - 1;
        long y = year + (long) Math.floor(m0 / 12);
        int m = (int) (m0 - 12 * Math.floor(m0 / 12)) + 1;
        boolean gregorian = y > 1582 || (y == 1582 && (m > 10 || (m == 10 && day >= 15)));
        if (m <= 2) {
            y -= 1;
            m += 12;
        }
        double b = 0;
        if (gregorian) {
            double a = Math.floor(y / 100.0);
            b = 2 - a + Math.floor(a / 4);
        }
        return Math.floor(365.25 * (y + 4716)) + Math.floor(30.6001 * (m + 1)) + day + b - 1524.5 + hours / 24.0;
    }

    /** {year, month, day, hour, minute, second} of a Julian date. */
    static double[] jdToDate(double jd) {
        double z = Math.floor(jd + 0.5);
        double f = jd + 0.5 - z;
        double a = z;
        if (z >= 2299161) {
            double alpha = Math.floor((z - 1867216.25) / 36524.25);
            a = z + 1 + alpha - Math.floor(alpha / 4);
        }
        double b = a + 1524;
        double c = Math.floor((b - 122.1) / 365.25);
        double d = Math.floor(365.25 * c);
        double e = Math.floor((b - d) / 30.6001);
        double day = b - d - Math.floor(30.6001 * e);
        double month = e < 14 ? e - 1 : e - 13;
        double year = month > 2 ? c - 4716 : c - 4715;
        double secs = f * 86400.0;
        double hour = Math.floor(secs / 3600);
        double minute = Math.floor((secs - hour * 3600) / 60);
        double second = secs - hour * 3600 - minute * 60;
        return new double[] { year, month, day, hour, minute, second };
    }

    /** Day of the week of the civil date holding jd: 0 = Sunday. */
    static int dayOfWeek(double jd) {
        return (int) (((long) Math.floor(jd + 1.5) % 7 + 7) % 7);
    }

    /** Julian date at 0h of the n-th Sunday of a month (n = -1: the last one). */
    static double sunday(long year, int month, int n) {
        if (n < 0) {
            double next = dateToJD(year, month + 1, 1, 0);
            return next - 1 - dayOfWeek(next - 1);
        }
        double first = dateToJD(year, month, 1, 0);
        return first + (7 - dayOfWeek(first)) % 7 + 7 * (n - 1);
    }

    static void setField(Object obj, String name, Object value) {
        try {
            Field f = obj.getClass().getDeclaredField(name);
            f.setAccessible(true);
            f.set(obj, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static Object getField(Object obj, String name) {
        try {
            Class<?> c = obj.getClass();
            while (true) {
                try {
                    Field f = c.getDeclaredField(name);
                    f.setAccessible(true);
                    return f.get(obj);
                } catch (NoSuchFieldException e) {
                    c = c.getSuperclass();
                    if (c == null)
                        throw e;
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static double[] xyz(XYZ v) {
        return new double[] { (Double) getField(v, "x"), (Double) getField(v, "y"), (Double) getField(v, "z") };
    }

    static void setXYZ(XYZ v, double[] p) {
        setField(v, "x", p[0]);
        setField(v, "y", p[1]);
        setField(v, "z", p[2]);
    }

    static double mod2Pi(double x) {
        return x - 2 * Math.PI * Math.floor(x / (2 * Math.PI));
    }

    @Implementation
    public static double AADateTimeToJD(long year, short month, double day, short hour, short minute, double second, double offsetFromUTC) {
        return dateToJD(year, month, day, hour + minute / 60.0 + second / 3600.0) - offsetFromUTC;
    }

    @Implementation
    public static double AAJDToJulianYear(double JD) {
        return 2000.0 + (JD - J2000) / 365.25;
    }

    @Implementation
    public static double AAJulianYearToJD(double JD) {
        return J2000 + (JD - 2000.0) * 365.25;
    }

    @Implementation
    public static void AAXYZToSpherical(double x, double y, double z, MutableDouble RA, MutableDouble Dec, MutableDouble distance) {
        double r = Math.sqrt(x * x + y * y + z * z);
        if (RA != null)
            RA.value = (x == 0 && y == 0) ? 0 : mod2Pi(Math.atan2(y, x));
        if (Dec != null)
            Dec.value = r == 0 ? 0 : Math.atan2(z, Math.sqrt(x * x + y * y));
        if (distance != null)
            distance.value = r;
    }

    /** result = v1 - v2 (result may be one of the inputs). */
    @Implementation
    public static void AAVectorDifference(XYZ result, XYZ v1, XYZ v2) {
        double[] a = xyz(v1), b = xyz(v2);
        setXYZ(result, new double[] { a[0] - b[0], a[1] - b[1], a[2] - b[2] });
    }

    /**
     * Whether daylight time is in effect at JDUT for a place UTOffset days from UT, by rule
     * (the AA_DLST_* codes of Constants). Changes happen at the local hours of each region's law.
     */
    @Implementation
    public static boolean AADaylightSavingsTime(double JDUT, double UTOffset, short rule) {
        double t = JDUT + UTOffset;     // local standard time as a Julian date
        long y = (long) jdToDate(t)[0];
        double h = 1 / 24.0;
        switch (rule) {
            case -1:
                return true;
            case 1: // USA and Canada
                if (y >= 2007)
                    return t >= sunday(y, 3, 2) + 2 * h && t < sunday(y, 11, 1) + h;
                return t >= sunday(y, 4, 1) + 2 * h && t < sunday(y, 10, -1) + h;
            case 2: // Mexico
                return t >= sunday(y, 4, 1) + 2 * h && t < sunday(y, 10, -1) + h;
            case 10: // Brazil
                return t >= sunday(y, 10, 3) || t < sunday(y, 2, 3) - h;
            case 11: // Chile
                return t >= sunday(y, 9, 1) || t < sunday(y, 4, 1) - h;
            case 20: // Europe: at 01:00 UT
                return JDUT >= sunday(y, 3, -1) + h && JDUT < sunday(y, 10, -1) + h;
            case 21: // Russia
                return t >= sunday(y, 3, -1) + 2 * h && t < sunday(y, 10, -1) + 2 * h;
            case 30: // Australia
                return t >= sunday(y, 10, 1) + 2 * h || t < sunday(y, 4, 1) + 2 * h;
            case 31: // New Zealand
                return t >= sunday(y, 9, -1) + 2 * h || t < sunday(y, 4, 1) + 2 * h;
            default:
                return false;
        }
    }

    @Implementation
    public static float HUGE_VAL() {
        return Float.POSITIVE_INFINITY;
    }

    @Implementation
    public static DateTime AAJDToDateTime(double JD, double offsetFromUTC) {
        double[] d = jdToDate(JD + offsetFromUTC);
        DateTime dt = new DateTime();
        setField(dt, "year", (long) d[0]);
        setField(dt, "month", (short) d[1]);
        setField(dt, "day", d[2]);
        setField(dt, "hour", (short) d[3]);
        setField(dt, "minute", (short) d[4]);
        setField(dt, "second", d[5]);
        return dt;
    }

    /** Now, from the host clock, as a Julian date. */
    @Implementation
    public static double AACurrentUTC() {
        return System.currentTimeMillis() / 86400000.0 + 2440587.5;
    }

    /**
     * Refraction (radians) at a true altitude (radians), by Saemundsson's formula; with
     * approxHowBright the altitude is taken as apparent and Bennett's formula is used. Both callers
     * pass the pressure 1010 mbar first and the temperature 10 C second (the reverse of the
     * parameter names), which is taken as meant: standard air.
     */
    @Implementation
    public static double AARefractionAngle(double trueAltitude, double TAsTemp, double HAsPress, boolean approxHowBright) {
        double pressure = TAsTemp, temperature = HAsPress;
        double h = Math.toDegrees(trueAltitude);
        if (h < -2)
            return 0;   // far below the horizon the formulas do not hold; there is no refraction to see
        double arcmin = approxHowBright
                ? 1.0 / Math.tan(Math.toRadians(h + 7.31 / (h + 4.4)))
                : 1.02 / Math.tan(Math.toRadians(h + 10.3 / (h + 5.11)));
        arcmin *= (pressure / 1010.0) * (283.0 / (273.0 + temperature));
        return Math.toRadians(arcmin / 60.0);
    }

    /** Angular distance between two points given by longitude and latitude (radians). */
    @Implementation
    public static double Separation(double ra1, double dec1, double ra2, double dec2) {
        double sd = Math.sin((dec2 - dec1) / 2), sr = Math.sin((ra2 - ra1) / 2);
        double a = sd * sd + Math.cos(dec1) * Math.cos(dec2) * sr * sr;
        return 2 * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    /** A distance in AU (the orbit view's camera distance) as text in km, AU or light years. */
    @Implementation
    public static String DistanceString(double d) {
        if (Double.isInfinite(d) || Double.isNaN(d))
            return "unknown distance";
        if (d < 0.01)
            return String.format("%,.0f km", d * KM_PER_AU);
        if (d < 0.1 * AU_PER_LY)
            return String.format("%.3f AU", d);
        return String.format("%.2f light years", d / AU_PER_LY);
    }
}
