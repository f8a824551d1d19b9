/*
 * Lists telescope and mount models as static int codes, and each instance pairs one code with a
 * display name. The codes come in groups with gaps between them, so they don't form a dense range
 * and can't serve as array indexes.
 */
package com.lorratia.skysafari.scope;

public class ScopeType {
    public static int ELDARIX_LX200_CLASSIC = 1;
    public static int ELDARIX_LX200_GPS = 2;
    public static int ELDARIX_LX400_ACF = 3;
    public static int ASTROPHYSICS_GTO = 5;
    public static int LOSMANDY_GEMINI = 6;
    public static int VIXEN_SKYSENSOR_2000 = 7;
    public static int ELDARIX_LX600 = 8;
    public static int ELDARIX_LS_LT = 9;
    public static int ELDARIX_ETX_AUTOSTAR = 10;
    public static int ELDARIX_LXD5575 = 11;
    public static int ELDARIX_LXD650750 = 12;
    public static int ELDARIX_LX90 = 13;

    public static int IOPTRON_SMARTSTAR = 15;
    public static int IOPTRON_MINITOWER = 16;
    public static int IOPTRON_iEQ45 = 17;
    public static int IOPTRON_SMARTEQ = 18;
    public static int IOPTRON_CEM60 = 19;

    /**
     * Codes 20 and 21 are not assigned, so the list jumps from 19 to 22.
     */
    public static int CELESTRON_NEXSTAR_58i = 22;
    public static int CELESTRON_NEXSTAR_GPS = 23;
    public static int CELESTRON_CGE = 24;
    public static int CELESTRON_GT = 25;
    public static int CELESTRON_CPC = 26;

    public static int SKYWATCHER_SYNSCAN = 28;

    public static int SYNTA_GENERIC = 29;

    public static int ORION_SIRIUS = 30;
    public static int ORION_ATLAS = 31;
    public static int ORION_SKYVIEW = 32;
    public static int ORION_SKYQUEST = 33;
    public static int ORION_STARSEEKER = 34;
    public static int ORION_HDX = 35;

    public static int ELDARIX_MAGELLAN1 = 40;
    public static int ELDARIX_MAGELLAN2 = 41;

    public static int TANGENT_BBOX = 50;
    public static int CELESTRON_ASTROMASTER = 51;
    public static int JMI_NGCMAX = 52;
    public static int LUMICON_SKYVECTOR = 53;
    public static int LUMICON_SKYVECTOR321 = 54;
    public static int ORION_SKYWIZARD = 55;
    public static int ORION_INTELLISCOPE = 56;
    public static int TAKAHASHI_SUPER_NAVIGATOR = 57;

    public static int SKY_COMMANDER = 60;
    public static int LOSMANDY_DSC = 61;
    public static int STELLARCAT_SERVOCAT = 62;
    public static int SKYTRACKER = 63;

    public static int TAKAHASHI_TEMMA2 = 70;

    public static int VIXEN_STARBOOK = 75;
    public static int VIXEN_SPHINX = 76;

    public static int SITECH_CONTROLLER = 80;
    public static int BISQUE_PARAMOUNT_THESKYX = 85;

    public static int SKYWATCHER_EQMOD = 90;
    public static int CELESTRON_AUX = 91;

    /**
     * This code is set apart from the model codes, since every other listed value is below 100.
     */
    public static int NO_TELESCOPE = 100;

	/**
	 * Meant to hold one of the codes above.
	 */
	public int type;
    public String name;

    /**
     * Stores both arguments as given. An unlisted int code or a null name is kept without any
     * check.
     */
    public ScopeType(int type, String name) {
        this.type = type;
        this.name = name;
    }
}
