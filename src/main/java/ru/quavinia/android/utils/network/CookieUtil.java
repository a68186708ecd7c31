/*
 * Turns the session values kept in AppPreferences into what the app sends back to the server.
 * hasAllCredentials checks that cookie, login and muid are all non-empty. buildCookieHeader reads
 * the stored cookie and muid and lets buildCookie join them into one Cookie header, adding the
 * admin debug session when one is set. buildCookieWithPath instead URL-encodes the three values
 * and a path as query parameters, with a null value written as empty.
 */
package ru.quavinia.android.utils.network;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import ru.quavinia.android.utils.AppPreferences;

/**
 * The session as the server hands it out at login ("cookie" such as "sid=<token>", "login",
 * "muid") and as it goes back: the Cookie header "sid=<token>; muid=<muid>", plus the admin's
 * debug session when one is set.
 */
public final class CookieUtil {

    private CookieUtil() {
    }

    /**
     * Null preferences count as signed out, and a single empty value among the three is enough to
     * return false.
     */
    public static boolean hasAllCredentials(AppPreferences preferences) {
        return preferences != null && !TextUtils.isEmpty(preferences.getCookie())
                && !TextUtils.isEmpty(preferences.getLogin()) && !TextUtils.isEmpty(preferences.getMuid());
    }

    public static boolean hasCredentials() {
        return hasAllCredentials(AppPreferences.getInstance());
    }

    public static String buildCookie(String cookie, String muid) {
        StringBuilder header = new StringBuilder();
        if (!TextUtils.isEmpty(cookie)) header.append(cookie);
        if (!TextUtils.isEmpty(muid)) {
            // The separator is written only between parts. Cookie "sid=a" with muid "m" gives
            // "sid=a; muid=m", while an empty cookie gives just "muid=m" with no leading "; ".
            if (header.length() > 0) header.append("; ");
            header.append("muid=").append(muid);
        }
        String debugSession = AppPreferences.getInstance().getAdminDebugSession();
        if (!TextUtils.isEmpty(debugSession)) {
            if (header.length() > 0) header.append("; ");
            header.append("XDEBUG_SESSION=").append(debugSession);
        }
        return header.toString();
    }

    public static String buildCookieHeader() {
        AppPreferences preferences = AppPreferences.getInstance();
        return buildCookie(preferences.getCookie(), preferences.getMuid());
    }

    /**
     * Query string of the re-auth page that sets the web session and then opens {@code path}.
     */
    public static String buildCookieWithPath(String path) {
        AppPreferences preferences = AppPreferences.getInstance();
        return "cookie=" + encode(preferences.getCookie()) + "&login=" + encode(preferences.getLogin())
                + "&muid=" + encode(preferences.getMuid()) + "&path=" + encode(path);
    }

    private static String encode(String value) {
        try {
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
