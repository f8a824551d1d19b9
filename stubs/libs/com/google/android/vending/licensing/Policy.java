// Stand-in for com.google.android.vending.licensing.Policy of the Google Play Licensing Library
// (LVL), which no registry here serves: only the reason codes that LicenseChecker passes to its
// callback.
package com.google.android.vending.licensing;

public interface Policy {
    int LICENSED = 0x0100;
    int NOT_LICENSED = 0x0231;
    int RETRY = 0x0123;
}
