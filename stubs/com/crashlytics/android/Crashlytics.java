/* Stand-in for Crashlytics (com.crashlytics.android), not served by any registry: crash reporting is
 * a service, so log lines, exceptions and keys go to Logcat (android.util.Log) and nothing is sent. */
package com.crashlytics.android;

import android.util.Log;

import com.crashlytics.android.core.CrashlyticsCore;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    private static final String TAG = "Crashlytics";
    /** Custom keys, shown with every exception logged after they are set. */
    private static final Map<String, String> KEYS = new ConcurrentHashMap<>();

    public static void log(int priority, String tag, String msg) {
        Log.println(priority, String.valueOf(tag), String.valueOf(msg));
    }

    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, "Non-fatal " + KEYS, throwable);
    }

    public static void setString(String key, String value) {
        KEYS.put(key, String.valueOf(value));
    }

    public static void setLong(String key, long value) {
        KEYS.put(key, Long.toString(value));
    }

    public static void setUserIdentifier(String identifier) {
        setString("userIdentifier", identifier);
    }

    public static class Builder {

        /**
         * The core argument is ignored in this stub, unlike Crashlytics, whose Builder keeps it
         * for the kit it builds.
         */
        public Builder core(CrashlyticsCore core) {
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics();
        }
    }
}
