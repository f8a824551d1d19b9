/*
 * Holds angle constants and conversions between radians and hours, degrees, arcminutes and
 * arcseconds, in double and float forms, plus wrap-around helpers. It also declares native
 * astronomy routines, which have no Java body. They must be bound to a loaded native library
 * before their first call, or the call throws UnsatisfiedLinkError.
 */
package com.lorratia.skysafari;

public class AstroLib implements Constants {
	public static double PI             = 3.1415926535897932384626433832795028841971693993751058209749;
	public static double TWO_PI         = 2.0 * PI;
	public static double THREE_HALVES_PI = 1.5 * PI;
	public static double HALF_PI        = 0.5 * PI;
	public static double RAD_PER_DEG    = PI / 180.0;
	public static double DEG_PER_RAD    = 180.0 / PI;
	/**
	 * 24 hours span 2π radians, so one radian is 12/π hours, about 3.82.
	 */
	public static double HOUR_PER_RAD   = 12.0 / PI;
	public static double RAD_PER_HOUR   = PI / 12.0;
	public static double ARCMIN_PER_RAD = 180 * 60 / PI;
	public static double RAD_PER_ARCMIN = PI / 10800.0;
	/**
	 * One radian is 648000/π arcseconds, about 206264.8.
	 */
	public static double ARCSEC_PER_RAD = 3600 * 180 / PI;
	public static double RAD_PER_ARCSEC = PI / 648000.0;
	
	public static native double AADateTimeToJD(long year, short month, double day, short hour, short minute, double second, double offsetFromUTC);
	public static native double AAJDToJulianYear(double JD);
	public static native double AAJulianYearToJD(double JD);
	public static native void   AAXYZToSpherical(double x, double y, double z, MutableDouble RA, MutableDouble Dec, MutableDouble distance);
	public static native void   AAVectorDifference(XYZ result, XYZ v1, XYZ v2);
	public static native boolean AADaylightSavingsTime(double JDUT, double UTOffset, short rule);
	public static native float  HUGE_VAL();
	public static native DateTime AAJDToDateTime(double JD, double offsetFromUTC);
	public static native double   AACurrentUTC();
	public static native double   AARefractionAngle(double trueAltitude, double TAsTemp, double HAsPress, boolean approxHowBright);
	
	/**
	 * Uses floor rather than %, so negative angles also wrap into [0, 2π). For example, -π/2 gives
	 * -π/2 - 2π·floor(-0.25) = 3π/2.
	 */
	public static double Mod2Pi(double x){
		return x - TWO_PI * Math.floor(x / TWO_PI);
	}
	
	/**
	 * Shifts the [0, 2π) result into (-π, π]: 3π/2 becomes -π/2, while exactly π stays π.
	 */
	public static double ModPi(double x) {
		double x2 = Mod2Pi(x);
		if (x2 > PI)
			return x2 - TWO_PI;
		return x2;            
	}
	
	public static double HOUR_TO_RAD(double hour) {
		return RAD_PER_HOUR * hour;
	}
	
	public static double DEG_TO_RAD(double deg) {
		return RAD_PER_DEG * deg;
	}
	
	public static double ARCSEC_TO_RAD(double arcsec) {
		return RAD_PER_ARCSEC * arcsec;
	}
	
	public static double ARCMIN_TO_RAD(double arcmin) {
		return RAD_PER_ARCMIN * arcmin;
	}
	
	/**
	 * The float overloads cast the double factor to float first, so the multiply and the result
	 * are in single precision.
	 */
	public static float HOUR_TO_RAD(float hour) {
		return (float)RAD_PER_HOUR * hour;
	}
	
	public static float DEG_TO_RAD(float deg) {
		return (float)RAD_PER_DEG * deg;
	}
	
	public static float ARCSEC_TO_RAD(float arcsec) {
		return (float)RAD_PER_ARCSEC * arcsec;
	}
	
	public static float ARCMIN_TO_RAD(float arcmin) {
		return (float)RAD_PER_ARCMIN * arcmin;
	}
	
	public static double RAD_TO_HOUR(double rad) {
		return  HOUR_PER_RAD * rad;
	}
	
	public static double RAD_TO_DEG(double rad) {
		return  DEG_PER_RAD * rad;
	}
	
	public static double RAD_TO_ARCSEC(double rad) {
		return  ARCSEC_PER_RAD * rad;
	}
	
	public static double RAD_TO_ARCMIN(double rad) {
		return ARCMIN_PER_RAD * rad;
	}
	
	public static float RAD_TO_HOUR(float rad) {
		return  (float)HOUR_PER_RAD * rad;
	}
	
	public static float RAD_TO_DEG(float rad) {
		return  (float)DEG_PER_RAD * rad;
	}
	
	public static float RAD_TO_ARCSEC(float rad) {
		return  (float)ARCSEC_PER_RAD * rad;
	}
	
	public static float RAD_TO_ARCMIN(float rad) {
		return (float)ARCMIN_PER_RAD * rad;
	}
	
	public static native double VectorSeparation(XYZ v1, XYZ v2);
	public static native double Separation(double ra1, double dec1, double ra2, double dec2);
	public static native String DistanceString(double d);
}
