/*
 * Keeps the context given to init and offers two static helpers: hiding the soft keyboard before
 * running an action, and letting through at most one action per 1500 ms. init must run first,
 * because hideKeyboardThen reads the static context. The throttle time is one static value shared
 * by every caller.
 */
package ru.quavinia.android.utils;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.os.SystemClock;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.crashlytics.android.Crashlytics;

public class AppViewsHelper {
    private static AppViewsHelper instance;

    public static void init(Context context) {
        instance = new AppViewsHelper(context);
    }

    private AppViewsHelper(Context context) {
        // The constructor writes the static field that the static methods read, so the instance
        // itself only serves to set it. The context lives for the whole process.
        appContext = context;
    }

    /**
     * Starts at 0, so the first action runs as soon as the uptime clock is past 1500 ms.
     */
    private static long lastPerformTime;

    private static Context appContext;

    public static void hideKeyboardThen(View view, Runnable runnable) {
        InputMethodManager imm = (InputMethodManager) appContext.getSystemService(Context.INPUT_METHOD_SERVICE);

        // The runnable runs from this receiver, on the looper of the thread that called
        // hideKeyboardThen, or directly when no keyboard is served for this window.
        // Focus is cleared 200 ms later.
        boolean sent = imm.hideSoftInputFromWindow(view.getWindowToken(), 0, new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                super.onReceiveResult(resultCode, resultData);

                view.postDelayed(() -> view.clearFocus(), 200);
                runnable.run();
            }
        });
        if (!sent) {
            view.postDelayed(() -> view.clearFocus(), 200);
            runnable.run();
        }
    }

    public static void performThrottled(Runnable action) {
        long currentTime = SystemClock.elapsedRealtime();
        // A call 1000 ms after the last run is dropped, while one 1600 ms after runs and resets
        // the clock. Dropped calls do not move the time.
        long delta = currentTime - lastPerformTime;
        if (delta < 1500) {
            return;
        }
        Crashlytics.log("performAction");
        // The time is recorded before the action runs, so a slow action does not lengthen the
        // window.
        lastPerformTime = SystemClock.elapsedRealtime();
        action.run();
    }

    public static void safeClick(Runnable action) {
        performThrottled(action);
    }
}
