// Stand-in for com.flurry.android.FlurryAgent of the Flurry analytics SDK (its old session API):
// sessions are neither recorded nor sent anywhere.
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {
    private FlurryAgent() {
    }

    public static void onStartSession(Context context, String apiKey) {
    }

    public static void onEndSession(Context context) {
    }
}
