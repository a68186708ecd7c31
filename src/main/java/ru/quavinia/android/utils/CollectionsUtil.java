/*
 * Returns a new list without the null, empty and whitespace-only strings; a null input gives an
 * empty list.
 */
package ru.quavinia.android.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public final class CollectionsUtil {

    public static List<String> filterEmpty(List<String> values) {
        List<String> result = new ArrayList<>();
        if (values != null) {
            for (String value : values) {
                // Values that are kept are not trimmed: " a " stays " a ", while "  " is dropped.
                if (!TextUtils.isEmpty(value) && !TextUtils.isEmpty(value.trim())) {
                    result.add(value);
                }
            }
        }
        return result;
    }

    public static List<String> nonEmptyValues(List<String> values) {
        return filterEmpty(values);
    }
}
