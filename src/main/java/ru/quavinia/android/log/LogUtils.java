/*
 * Sends error text and exceptions to Crashlytics, so nothing reaches the local logcat. The keyed
 * variants attach one long or string value before reporting, so it travels with that exception.
 */
package ru.quavinia.android.log;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

public class LogUtils {

    /**
     * Only the message is logged; no exception object is reported here.
     */
    public static void logError(String tag, String message) {
        Crashlytics.log(Log.ERROR, tag, message);
    }

    public static void logException(Throwable e) {
        Crashlytics.logException(e);
    }

    public static void logExceptionWithLong(Throwable e, String defineKey, long value) {
        // The key is set before logException so the value is on hand when this exception is
        // recorded; it also stays set for later reports.
        Crashlytics.setLong(defineKey, value);
        Crashlytics.logException(e);
    }

    public static void logExceptionWithString(Throwable e, String defineKey, String value) {
        Crashlytics.setString(defineKey, value);
        Crashlytics.logException(e);
    }
}
