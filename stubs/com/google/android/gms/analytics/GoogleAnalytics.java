/* Stand-in for Google Analytics (com.google.android.gms.analytics), not served by any registry:
 * analytics is a service, so activity starts/stops are logged to Logcat and nothing is sent. */
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class GoogleAnalytics {

    static final String TAG = "GoogleAnalytics";
    private static volatile GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** The tracker's settings would come from this XML resource; the stand-in only keeps its id. */
    public Tracker newTracker(int configResId) {
        // The resource is never read, unlike Google Analytics, which loads the tracker's settings
        // from it.
        return new Tracker(configResId);
    }

    public void reportActivityStart(Activity activity) {
        Log.d(TAG, "activity start: " + activity.getClass().getName());
    }

    public void reportActivityStop(Activity activity) {
        Log.d(TAG, "activity stop: " + activity.getClass().getName());
    }
}
