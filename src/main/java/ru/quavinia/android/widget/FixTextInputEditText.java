/*
 * Overrides getHint so that, on API 27 and below, the value comes from reflection on a private
 * platform field. Newer versions, and any failed reflective read, use the superclass result.
 */
package ru.quavinia.android.widget;

import android.content.Context;
import android.os.Build;
import android.support.design.widget.TextInputEditText;
import android.util.AttributeSet;
import android.widget.TextView;

import java.lang.reflect.Field;

/**
 * On API 27 and below, reads the hint directly from TextView's field instead of TextInputEditText's override.
 */
public class FixTextInputEditText extends TextInputEditText {
    public FixTextInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Reflection is needed because mHint is private in TextView. setAccessible lets the read
     * happen from this subclass.
     */
    private CharSequence getMeizuHintHack() throws NoSuchFieldException, IllegalAccessException {
        Field f = TextView.class.getDeclaredField("mHint");
        f.setAccessible(true);
        return (CharSequence) f.get(this);
    }

    @Override
    public CharSequence getHint() {
        // O_MR1 is API 27, so only API 28 and above take the normal path.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
            return super.getHint();
        } else {
            try {
                return getMeizuHintHack();
            } catch (Exception e) {
                return super.getHint();
            }
        }
    }
}
