/*
 * Flattens a parameter map into a URL-encoded query string. buildQuery walks the top-level entries
 * and append recurses: a map entry extends the key with [subkey] and a list element with [index].
 * Only leaf values are written, as encoded key=value pairs joined by '&', and a null leaf gives
 * "key=".
 */
package ru.quavinia.android.utils.network;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/**
 * URL query strings in the server's (PHP) style: nested maps and lists as key[sub]=value.
 */
public final class URLBuilder {

    private URLBuilder() {
    }

    public static String buildQuery(Map<String, ?> params) {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            append(query, entry.getKey(), entry.getValue());
        }
        return query.toString();
    }

    private static void append(StringBuilder query, String key, Object value) {
        // For example, {"a":{"b":[1,2]}} yields a%5Bb%5D%5B0%5D=1&a%5Bb%5D%5B1%5D=2, because the
        // whole bracketed key is encoded only at the leaf. An empty map or list writes nothing for
        // its key.
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                append(query, key + "[" + entry.getKey() + "]", entry.getValue());
            }
        } else if (value instanceof List) {
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                append(query, key + "[" + i + "]", list.get(i));
            }
        } else {
            if (query.length() > 0) query.append('&');
            query.append(encode(key)).append('=').append(encode(value == null ? "" : String.valueOf(value)));
        }
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
