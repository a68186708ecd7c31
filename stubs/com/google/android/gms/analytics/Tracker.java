/* Stand-in for Google Analytics' Tracker (com.google.android.gms.analytics), not served by any
 * registry: logs its settings to Logcat; sends nothing. */
package com.google.android.gms.analytics;

import android.util.Log;

public class Tracker {

    private final int configResId;

    Tracker(int configResId) {
        this.configResId = configResId;
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        // Only logs, unlike Google Analytics, whose tracker changes what it collects.
        Log.d(GoogleAnalytics.TAG, "tracker " + configResId + ": advertising id collection " + enabled);
    }
}
