package ru.quavinia.android.utils;

import android.net.Uri;

public final class LinkUtils {

    /**
     * True for links to the site itself or one of its subdomains.
     */
    public static boolean isInternalLink(Uri uri) {
        if (uri == null || uri.getHost() == null) {
            return false;
        }
        String host = uri.getHost().toLowerCase();
        String apiHost = AppPreferences.getInstance().getApiHost().toLowerCase();
        return host.equals(apiHost) || host.endsWith("." + apiHost);
    }
}
