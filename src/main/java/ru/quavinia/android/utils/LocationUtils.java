package ru.quavinia.android.utils;

import android.content.Context;
import android.location.Location;

import ru.open24.android.R;

/**
 * Утилиты для местоположения
 */
public final class LocationUtils {
    /**
     * Форматировать дистанцию от текущего местоположения
     * @param ctx - контекст
     * @param currentLocation - текущая локация
     * @param otherLocation - новая локация
     * @return - текстовое представление расстояния в км или м
     */
    public static String formatDistance(Context ctx, Location currentLocation, Location otherLocation) {
        if (otherLocation != null) {
            // Truncated to whole meters. currentLocation must be non-null whenever otherLocation
            // is.
            int distance = (int) currentLocation.distanceTo(otherLocation); // метры
            // The comparison is strict, so exactly 1000 m prints as meters. Kilometers use integer
            // division, e.g. 1999 m shows as 1 km.
            if (distance > 1000) {
                return ctx.getString(R.string.format_distance_km, distance / 1000);
            } else {
                return ctx.getString(R.string.format_distance_m, distance);
            }
        }
        return null;
    }
}
