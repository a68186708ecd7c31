/*
 * A TextWatcher that acts only in onTextChanged, where it clears the error of the given
 * TextInputLayout.
 */
package ru.quavinia.android.utils;

import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;

/**
 * Clears the error shown by a TextInputLayout as soon as its text changes.
 */
public class ErrorResetTextWatcher implements TextWatcher {

    private final TextInputLayout layout;

    public ErrorResetTextWatcher(TextInputLayout layout) {
        this.layout = layout;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Does nothing while no error is shown, so typing costs only this check. Disabling the
        // error also removes the space kept for it.
        if (layout != null && layout.getError() != null) {
            layout.setError(null);
            layout.setErrorEnabled(false);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
