package ru.quavinia.android.utils;

import android.content.Context;

import java.util.Locale;

public final class PluralHelper {

    /**
     * The plural form of pluralsRes for quantity, with the quantity filled in ("25 years").
     */
    public static String getQuantityString2(Context context, int pluralsRes, int quantity) {
        return context.getResources().getQuantityString(pluralsRes, quantity, quantity);
    }

    public static String formatQuantity(Context context, int pluralsRes, int quantity) {
        return getQuantityString2(context, pluralsRes, quantity);
    }

    /**
     * Fills positional arguments into the template, e.g. "Last seen %2$s" with {sex, time}.
     */
    public static String formatPlural(String template, String[] args) {
        return String.format(Locale.getDefault(), template, (Object[]) args);
    }
}
