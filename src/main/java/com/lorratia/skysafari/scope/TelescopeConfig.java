/*
 * Groups nine public boolean flags that other code sets and reads directly; each starts false
 * until assigned.
 */
package com.lorratia.skysafari.scope;

public class TelescopeConfig {
    public boolean telIsGemB;
    public boolean telHasSwitchesB;
    public boolean telCanDoWedgeB;
    public boolean telHasPecB;
    public boolean telCanDoStarSenseB;
    public boolean telHasRaLimitsB;
    public boolean telIsEqAlignB;
    public boolean telHasCustomRate9B;
    public boolean telIsCevoB;

}
