/*
 * Static helpers that swap the fragment shown in a container view and set system UI visibility
 * flags on a view. Fragment replacement comes in two forms: a plain commit, and a faded,
 * optionally tagged commit that retries with commitAllowingStateLoss when the normal commit
 * throws. Each system UI method replaces the view's whole flag set, so the last call wins.
 */
package ru.quavinia.android.utils;

import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import ru.quavinia.android.log.LogUtils;

public class ActivityUtils {
    /**
     * Commits a replace with no transition and no tag. Unlike replaceFragmentWithTag, an exception
     * from commit, such as after the host has saved its state, reaches the caller.
     */
    public static void replaceFragment(FragmentManager fragmentManager, int container, Fragment fragment) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(container, fragment);
        transaction.commit();
    }

    /**
     * Passes a null tag, so the fragment cannot later be found with findFragmentByTag.
     */
    public static void replaceFragmentUntagged(FragmentManager fragmentManager, int container, Fragment fragment) {
        replaceFragmentWithTag(fragmentManager, container, fragment, null);
    }

    /**
     * Adds a fade transition and an optional tag (null from replaceFragmentUntagged). If the first
     * call on the transaction throws, the error is logged and the other call is made on a new
     * transaction with the same changes; nothing reaches the caller.
     */
    public static void replaceFragmentWithTag(FragmentManager fragmentManager, int container, Fragment fragment, String tag) {
        FragmentTransaction transaction = fragmentManager.beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .replace(container, fragment, tag);

        try {
            transaction.commit();
        } catch (Exception e) {
            LogUtils.logExceptionWithString(e, "error", "replace fragment " + fragment);
            // A fresh transaction is built because the failed one was already handed to commit.
            // commitAllowingStateLoss accepts the change even after state was saved, and the
            // change is lost if the activity is later restored from that state.
            fragmentManager.beginTransaction()
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                    .replace(container, fragment, tag)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Lets content draw behind the bars and hides both the navigation and status bars. The flags
     * overwrite whatever was set before.
     */
    public static void setImmersiveMode(View view) {
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN;

        // SYSTEM_UI_FLAG_IMMERSIVE exists only from API 19. Older devices get the other flags
        // alone, and their hidden bars return on the next touch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE;
        }

        view.setSystemUiVisibility(uiOptions);
    }

    /**
     * Sets only the two layout flags, which clears the hiding flags, so the bars show again while
     * content still lays out fullscreen beneath them.
     */
    public static void setLightStatusBar(View view) {
        view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    public static void hideSystemUi(View view) {
        setImmersiveMode(view);
    }

    public static void showSystemUi(View view) {
        setLightStatusBar(view);
    }
}
