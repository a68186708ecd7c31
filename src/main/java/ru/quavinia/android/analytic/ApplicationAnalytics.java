/*
 * Builds one Google Analytics tracker from the ga_traker XML resource and turns on advertising ID
 * collection for it; each init call replaces the stored tracker.
 */
package ru.quavinia.android.analytic;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import ru.open24.android.R;

public class ApplicationAnalytics {

    private static Tracker tracker;

    public static void init(Application application) {
        tracker = GoogleAnalytics.getInstance(application).newTracker(R.xml.ga_traker);
        tracker.enableAdvertisingIdCollection(true);
    }
}
