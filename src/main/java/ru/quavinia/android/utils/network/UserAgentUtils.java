/*
 * Builds the User-Agent "QuaviniaApp/<version> (Android <release>; <model>)". The version name is
 * looked up once and cached in a static field that getBaseUserAgent also reads, so the base part
 * has no version until getUserAgent has run with a context.
 */
package ru.quavinia.android.utils.network;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * User-Agent of the app's own HTTP calls; the base part is also appended to the WebView's.
 */
public final class UserAgentUtils {

    private static String versionName = "";

    private UserAgentUtils() {
    }

    public static String getBaseUserAgent() {
        return "QuaviniaApp/" + versionName;
    }

    public static String getUserAgent(Context context) {
        // The lookup repeats on every call while the cache is still empty, for example after a
        // missing package or a null versionName.
        if (versionName.isEmpty() && context != null) {
            try {
                String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                versionName = name == null ? "" : name;
            } catch (PackageManager.NameNotFoundException e) {
                // the version stays empty
            }
        }
        return getBaseUserAgent() + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }
}
