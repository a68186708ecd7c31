/*
 * Checks text against the platform's EMAIL_ADDRESS pattern; isEmail only forwards to isValidEmail.
 */
package ru.quavinia.android.utils.network;

import android.text.TextUtils;
import android.util.Patterns;

/**
 * E-mail checks. KEY_EMAIL_BLOCK is the user state the server sets while the e-mail is
 * unconfirmed.
 */
public final class EmailUtils {

    public static final String KEY_EMAIL_BLOCK = "email_block";

    private EmailUtils() {
    }

    public static boolean isValidEmail(CharSequence email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email.toString().trim()).matches();
    }

    public static boolean isEmail(String text) {
        return isValidEmail(text);
    }
}
