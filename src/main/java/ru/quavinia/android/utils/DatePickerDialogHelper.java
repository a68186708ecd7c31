/*
 * Builds a DatePickerDialog in the caller's theme. On API 21–22 devices from the one manufacturer
 * checked, it forces the Holo light dialog theme instead and logs a Crashlytics breadcrumb.
 */
package ru.quavinia.android.utils;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.os.Build;
import android.support.v7.view.ContextThemeWrapper;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

public class DatePickerDialogHelper {
    public static DatePickerDialog createDialog(Activity context,
                                                int datePickerDialogTheme,
                                                DatePickerDialog.OnDateSetListener listener,
                                                int year, int month, int day) {
        ContextThemeWrapper contextWrapper;
        // Samsung devices on Android 5.x get the Holo light dialog theme
        if (isSamsungAndroid5()) {
            Crashlytics.log(Log.DEBUG, "DatePickerDialogHelper", "DatePicker for Samsung 5");
            contextWrapper = new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light_Dialog);
        } else {
            contextWrapper = new ContextThemeWrapper(context, datePickerDialogTheme);
        }

        // The month goes through unchanged, and DatePickerDialog counts months from 0, so January
        // is 0.
        return new DatePickerDialog(contextWrapper, listener, year, month, day);
    }

    private static boolean isSamsungAndroid5() {
        // The manufacturer name is compared ignoring case. API 21 and 22 match, while 20 and 23 do
        // not.
        return Build.MANUFACTURER.equalsIgnoreCase("samsung") && isSdkInRange(21, 22);
    }

    private static boolean isSdkInRange(int sdkMin, int sdkMax) {
        // Both bounds are inclusive.
        return Build.VERSION.SDK_INT >= sdkMin && Build.VERSION.SDK_INT <= sdkMax;
    }
}
