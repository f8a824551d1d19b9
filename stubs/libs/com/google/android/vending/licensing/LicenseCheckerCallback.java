// Stand-in for com.google.android.vending.licensing.LicenseCheckerCallback of the Google Play
// Licensing Library (LVL), which no registry here serves.
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {
    // reason is one of the Policy codes
    void allow(int reason);

    void dontAllow(int reason);

    void applicationError(int errorCode);
}
