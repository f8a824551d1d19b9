// Stand-in for com.google.android.vending.licensing.LicenseChecker of the Google Play Licensing
// Library (LVL), which no registry here serves. There is no licence server to ask, so every check
// is refused: the callback's dontAllow(Policy.NOT_LICENSED) is called, later, on the main thread.
package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LicenseChecker {
    private final Handler handler = new Handler(Looper.getMainLooper());

    // encodedPublicKey is the app's Base64 licensing key; with no server answer there is nothing
    // to verify against it.
    public LicenseChecker(Context context, String encodedPublicKey) {
    }

    public void checkAccess(final LicenseCheckerCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.dontAllow(Policy.NOT_LICENSED);
            }
        });
    }

    public void onDestroy() {
    }
}
