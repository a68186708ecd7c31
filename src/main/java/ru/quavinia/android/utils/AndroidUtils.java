/*
 * Static helpers for the package manager and the soft keyboard. The keyboard methods get the
 * InputMethodManager through the view's context.
 */
package ru.quavinia.android.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public final class AndroidUtils {

    public static boolean isPackageInstalled(String packageName, PackageManager packageManager) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed, and
            // that exception becomes false.
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void showKeyboard(EditText editText) {
        // The field is focused first, because the soft input attaches to the focused view.
        editText.requestFocus();
        InputMethodManager imm = inputMethodManager(editText);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideKeyboard(View view) {
        InputMethodManager imm = inputMethodManager(view);
        if (imm != null) {
            // Hiding uses the view's window token, so any view in the window can be passed.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private static InputMethodManager inputMethodManager(View view) {
        return (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
