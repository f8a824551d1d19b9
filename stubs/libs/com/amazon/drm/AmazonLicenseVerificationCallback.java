// Stand-in for com.amazon.drm.AmazonLicenseVerificationCallback, the class that Amazon's DRM
// wrapping adds to an app and that records whether the Amazon Appstore verified the licence.
// There is no Appstore here, so nothing ever sets IS_VERIFIED: the licence always counts as not
// verified.
package com.amazon.drm;

public class AmazonLicenseVerificationCallback {
    public static boolean IS_VERIFIED = false;
}
