/*
 * Holds one lazily created FirebaseAnalytics instance. init must run first, because logEvent
 * silently drops events while the instance is null.
 */
package ru.quavinia.android.firebase;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsUtils {

    private static FirebaseAnalytics analytics;

    public static void init(Context context) {
        if (analytics == null) {
            analytics = FirebaseAnalytics.getInstance(context);
        }
    }

    public static void logEvent(String eventName, Param... param) {
        if (analytics != null) {
            Bundle bundle = new Bundle();
            // Each Param becomes one bundle entry. A repeated key keeps its last value, and
            // passing no params logs the event with an empty bundle.
            for (Param p : param) {
                bundle.putSerializable(p.key, p.value);
            }
            analytics.logEvent(eventName, bundle);
        }
    }
}
