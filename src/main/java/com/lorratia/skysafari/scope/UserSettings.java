/*
 * Holds settings as public fields with no methods, so nothing checks ranges or ties between
 * fields, such as raLimitMin against raLimitMax. Unset numbers start at zero and flags at false.
 */
package com.lorratia.skysafari.scope;

public class UserSettings {
    public boolean raLimitsEnabled;
    public int raLimitMax;
    public int raLimitMin;
    public float fastSlewRate;
    public boolean fastSlewRateEnabled;
    public float fastSlewRateMax;
    public int guideRateRa;
    public int guideRateDec;
    public int backlashAlt;
    public int backlashAzm;
    public int telescopeModel;
    public boolean reverseUpDown;
    public boolean reverseLeftRight;

    /**
     * The cevo fields form a separate group of their own.
     */
    public int cevoChargePortMode;
    public int cevoMountlighting;
    public int cevoTrayLighting;
    public float cevoMaxCurrent;
}
