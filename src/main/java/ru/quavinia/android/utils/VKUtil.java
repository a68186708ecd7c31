package ru.quavinia.android.utils;

import java.util.ArrayList;
import java.util.List;

public final class VKUtil {

    /**
     * The non-empty '&'-separated parts of the url's query (or fragment), in order; empty when it has none.
     */
    public static String[] parseParams(String url) {
        List<String> params = new ArrayList<>();
        if (url != null) {
            int start = url.indexOf('?');
            if (start < 0) {
                start = url.indexOf('#');
            }
            if (start >= 0) {
                for (String part : url.substring(start + 1).split("&")) {
                    if (!part.isEmpty()) {
                        params.add(part);
                    }
                }
            }
        }
        return params.toArray(new String[0]);
    }
}
