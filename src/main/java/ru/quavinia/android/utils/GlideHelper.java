/*
 * Checks whether a context can still be used for loads. It unwraps ContextWrapper layers to find
 * an Activity; isAvailable runs the same check.
 */
package ru.quavinia.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

/**
 * Glide must not start loads for a destroyed or finishing activity.
 */
public final class GlideHelper {

    public static boolean isContextValid(Context context) {
        if (context == null) {
            return false;
        }
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            Context base = ((ContextWrapper) context).getBaseContext();
            // Stops on a null base or on a wrapper that returns itself, so the loop always ends.
            if (base == null || base == context) {
                break;
            }
            context = base;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        // Contexts that are not activities, such as the application, count as valid.
        return true;
    }

    public static boolean isAvailable(Context context) {
        return isContextValid(context);
    }
}
