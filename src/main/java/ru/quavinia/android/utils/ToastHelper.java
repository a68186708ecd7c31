/*
 * Shows short on-screen messages for user actions and status changes through Android Toast. The
 * block and favorites messages choose between two string resources using UserUtil.isMale on a sex
 * code, and insert the user name. Many public methods are aliases that forward to one of these, or
 * to the shared showCustomToast. showCustomToast inflates a layout, fills its text view and
 * centers the toast. Most entry points do nothing when the context is null, but the name-based and
 * online toasts pass the context on without a check.
 */
package ru.quavinia.android.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import ru.open24.android.R;

/**
 * Класс помощник для вывода сообщений на экран
 */
public final class ToastHelper {
    /**
     * Picks the _b resource when isMale is true (sex code b in any case). Any other value,
     * including null or empty, gets the _g resource. The user name fills the resource's format
     * argument.
     */
    public static void showAddToBlockToast(Context context, String userName, String userSex) {
        Toast.makeText(context,
                context.getString(UserUtil.isMale(userSex) ? R.string.add_to_block_b : R.string.add_to_block_g, userName),
                Toast.LENGTH_SHORT)
                .show();
    }

    public static void showAddToFavoritesToast(Context context, String userName, String userSex) {
        Toast.makeText(context,
                context.getString(UserUtil.isMale(userSex) ? R.string.add_to_favorites_b : R.string.add_to_favorites_g, userName),
                Toast.LENGTH_SHORT)
                .show();
    }

    public static void showDeleteFromBlockToast(Context context, String userName, String userSex) {
        Toast.makeText(context,
                context.getString(UserUtil.isMale(userSex) ? R.string.delete_from_block_b : R.string.delete_from_block_g, userName),
                Toast.LENGTH_SHORT)
                .show();
    }

    public static void showDeleteFromFavoritesToast(Context context, String userName, String userSex) {
        Toast.makeText(context,
                context.getString(UserUtil.isMale(userSex) ? R.string.delete_from_favorites_b : R.string.delete_from_favorites_g, userName),
                Toast.LENGTH_SHORT)
                .show();
    }

    /**
     * Aliases for the four add and remove messages. Each forwards unchanged, so changing a base
     * method changes every alias that points to it.
     */
    public static void showBlockedToast(Context context, String userName, String userSex) {
        showAddToBlockToast(context, userName, userSex);
    }

    public static void showUserBlocked(Context context, String userName, String userSex) {
        showAddToBlockToast(context, userName, userSex);
    }

    public static void showUnblockedToast(Context context, String userName, String userSex) {
        showDeleteFromBlockToast(context, userName, userSex);
    }

    public static void showUserUnblocked(Context context, String userName, String userSex) {
        showDeleteFromBlockToast(context, userName, userSex);
    }

    public static void showAddedToFavoritesToast(Context context, String userName, String userSex) {
        showAddToFavoritesToast(context, userName, userSex);
    }

    public static void showAddedToFavorites(Context context, String userName, String userSex) {
        showAddToFavoritesToast(context, userName, userSex);
    }

    public static void showRemovedFromFavoritesToast(Context context, String userName, String userSex) {
        showDeleteFromFavoritesToast(context, userName, userSex);
    }

    public static void showRemovedFromFavorites(Context context, String userName, String userSex) {
        showDeleteFromFavoritesToast(context, userName, userSex);
    }

    /**
     * Shows a fixed inflated layout without setting any text on it. The null check makes the call
     * a no-op when there is no context.
     */
    public static void showSaveSettingsToast(Context context) {
        if (context != null) {
            Toast toast = new Toast(context);
            toast.setDuration(Toast.LENGTH_SHORT);
            View toastView = View.inflate(context, R.layout.toast_save_settings, null);
            toast.setView(toastView);
            toast.show();
        }
    }

    public static void showUserDeletedToast(Context context, String userName, String userSex) {
        Toast.makeText(context, R.string.user_deleted, Toast.LENGTH_SHORT).show();
    }

    public static void showUserMovedToInboxToast(Context context, String userName, String userSex) {
        Toast.makeText(context, R.string.user_moved_to_inbox, Toast.LENGTH_SHORT).show();
    }

    /**
     * Plain short toast that returns silently when the context is null.
     */
    @Deprecated
    public static void showToast(Context fragmentActivity, String message) {
        if (fragmentActivity != null) {
            Toast.makeText(fragmentActivity, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Checks for null before getString, because resolving the resource id needs the context.
     */
    @Deprecated
    public static void showToast(Context fragmentActivity, int message) {
        if (fragmentActivity != null) {
            ToastHelper.showToast(fragmentActivity, fragmentActivity.getString(message));
        }
    }

    /**
     * The newer names forward to the deprecated showToast overloads, so they inherit the same null
     * handling.
     */
    public static void show(Context context, String message) {
        showToast(context, message);
    }

    public static void show(Context context, int message) {
        showToast(context, message);
    }

    public static void showMessage(Context context, String message) {
        showToast(context, message);
    }

    public static void showMessageRes(Context context, int message) {
        showToast(context, message);
    }

    /**
     * Long-duration variant that passes the resource id straight to makeText.
     */
    public static void showLongToast(Context context, int message) {
        if (context != null) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The success, error and info aliases below forward to the styled toasts further down.
     */
    public static void showSuccess(Context context, int message) {
        showSuccessToast(context, message);
    }

    public static void showError(Context context, int message) {
        showErrorToast(context, message);
    }

    public static void showError(Context context, String message) {
        showErrorToast(context, message);
    }

    public static void showInfo(Context context, int message) {
        showInfoToast(context, message);
    }

    public static void showInfo(Context context, String message) {
        showInfoToast(context, message);
    }

    /**
     * The int overloads turn the id into text and check for null first, because getString needs
     * the context. The String overloads rely on the check inside showCustomToast.
     */
    public static void showSuccessToast(Context context, int message) {
        if (context != null) {
            showSuccessToast(context, context.getString(message));
        }
    }

    public static void showSuccessToast(Context context, String message) {
        showCustomToast(context, message, R.layout.toast_success);
    }

    public static void showErrorToast(Context context, int message) {
        if (context != null) {
            showErrorToast(context, context.getString(message));
        }
    }

    public static void showErrorToast(Context context, String message) {
        showCustomToast(context, message, R.layout.toast_error);
    }

    public static void showInfoToast(Context context, int message) {
        if (context != null) {
            showInfoToast(context, context.getString(message));
        }
    }

    public static void showInfoToast(Context context, String message) {
        showCustomToast(context, message, R.layout.toast_info);
    }

    /**
     * Shared by the success, error and info toasts. It inflates the given layout, which must
     * contain a TextView with id text from ru.quavinia.android.R; otherwise findViewById returns
     * null and setText fails. The toast is centered on screen, and no duration is set.
     */
    private static void showCustomToast(Context context, String message, int layout) {
        if (context != null) {
            Toast toast = new Toast(context);
            toast.setGravity(Gravity.CENTER, 0, 0);
            View toastView = View.inflate(context, layout, null);
            TextView text = (TextView) toastView.findViewById(ru.quavinia.android.R.id.text);
            text.setText(message);
            toast.setView(toastView);
            toast.show();
        }
    }

    /**
     * Works like showCustomToast but keeps the default gravity and has no null check. Its layout
     * must also contain a text view with that id.
     */
    public static void showOnlineToast(Context context, String userName) {
        Toast toast = new Toast(context);
        View toastView = View.inflate(context, R.layout.toast_online, null);
        TextView text = (TextView) toastView.findViewById(ru.quavinia.android.R.id.text);
        text.setText(userName);
        toast.setView(toastView);
        toast.show();
    }
}
