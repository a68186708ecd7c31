/*
 * Moves the app between signed-in and signed-out states. logout clears the local repositories, the
 * VK session and app data, stops the comet client, clears the launcher badge and opens the index
 * screen. onAuthError does a shorter cleanup with an error toast. onLoginSuccess saves the user
 * and starts navigation. A static flag allows only one redirect to the index screen until the next
 * successful login resets it.
 */
package ru.quavinia.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.vk.sdk.VKSdk;

import me.leolin.shortcutbadger.ShortcutBadger;

import ru.quavinia.android.Application;
import ru.quavinia.android.Injection;
import ru.quavinia.android.comet.Realplexer;
import ru.quavinia.android.fcm.FcmHelper;
import ru.quavinia.android.ui.login.IndexActivity;
import ru.quavinia.android.ui.navigation.NavigationActivity;

public final class AuthHelper {

    /**
     * Set by the first openIndexScreen and cleared only by onLoginSuccess. Later logout or
     * auth-error calls still clear data but do not open the index screen again.
     */
    private static boolean sRedirecting;

    public static void logout(Activity activity) {
        if (activity != null) {
            Injection.createUserInfoRepository(activity).clear();
            Injection.createCounterRepository(activity).clear();

            VKSdk.logout();
            Application.getDataManager().clearData();
            // Stops the comet client only when an instance already exists.
            if (Realplexer.hasInstance()) {
                Realplexer.getInstance(activity.getApplicationContext()).forceStop();
            }
            /* clear the counter */
            ShortcutBadger.removeCount(activity);
            openIndexScreen(activity);
        }
    }

    public static void onLoginSuccess(Activity activity, Bundle userData) {
        sRedirecting = false;
        if (activity != null) {
            Application.getDataManager().saveUserData(userData);
            Crashlytics.setUserIdentifier(Application.getDataManager().getUserId());

            FcmHelper.registerCurrentToken(activity);

            // A confirmed email opens tab 0 and an unconfirmed one opens tab 4. The preference
            // defaults to true when never stored.
            if (AppPreferences.getInstance().isEmailConfirmed()) {
                NavigationActivity.startTab(activity, 0);
            } else {
                NavigationActivity.startTab(activity, 4);
            }

            // Finishing removes the login screen so Back does not return to it.
            activity.finish();
        }
    }

    public static void onAuthError(Context context, String text) {
        if (context != null && context instanceof Activity) {
            Activity activity = (Activity) context;
            Realplexer realplexer = Realplexer.getInstance(context.getApplicationContext());
            if (realplexer != null) {
                realplexer.scheduleStop();
            }
            ToastHelper.showErrorToast(context, text);
            Application.getDataManager().clearData();
            openIndexScreen(activity);
        }
    }

    private static void openIndexScreen(Activity activity) {
        if (activity != null && !sRedirecting) {
            sRedirecting = true;
            Intent intent = IndexActivity.createIntent((Context) activity);
            // NEW_TASK together with CLEAR_TASK empties the current task, so Back cannot reach a
            // signed-in screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
            activity.finish();
        }
    }


}
