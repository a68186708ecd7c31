/*
 * Prepends APP_KEY to the method-and-query string, hashes the UTF-8 bytes with MD5 and renders the
 * digest as lowercase hex.
 */
package ru.quavinia.android.cache.cman;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Request signature ("sig"): hex MD5 of the app key followed by "method/sorted query".
 */
public final class CManUtils {

    private static final String APP_KEY = "1";

    private CManUtils() {
    }

    public static String sign(String methodAndQuery) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest((APP_KEY + methodAndQuery).getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // The mask maps a signed byte to 0–255, so -1 prints "ff"; %02x keeps the leading
                // zero, so 10 prints "0a".
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
