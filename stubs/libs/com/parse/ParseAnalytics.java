// Stand-in for com.parse.ParseAnalytics of the Parse Android SDK: events are neither recorded nor
// sent anywhere.
package com.parse;

import android.content.Intent;

public final class ParseAnalytics {
    private ParseAnalytics() {
    }

    public static void trackAppOpenedInBackground(Intent intent) {
    }

    public static void trackEventInBackground(String name) {
    }
}
