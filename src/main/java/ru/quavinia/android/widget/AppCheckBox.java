/*
 * Replaces the checkbox's button image with a two-state vector drawable: one image when checked,
 * another in every other state. All three constructors run the same setup after the superclass
 * constructor, so the image is set whether the view is created in code or inflated from XML.
 */
package ru.quavinia.android.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;
import android.util.StateSet;

import ru.open24.android.R;

public class AppCheckBox extends AppCompatCheckBox {
    public AppCheckBox(Context context) {
        super(context);
        applyStateDrawables();
    }

    public AppCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyStateDrawables();
    }

    public AppCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyStateDrawables();
    }

    private void applyStateDrawables() {
        StateListDrawable stateListDrawable = new StateListDrawable();

        Drawable stateChecked = VectorDrawableCompat.create(getResources(), R.drawable.btn_checkbox_checked, getContext().getTheme());
        stateListDrawable.addState(new int[]{android.R.attr.state_checked}, stateChecked);

        Drawable stateUnchecked = VectorDrawableCompat.create(getResources(), R.drawable.btn_checkbox_unchecked, getContext().getTheme());
        // StateListDrawable uses the first entry whose state set matches, and WILD_CARD matches
        // every state. This catch-all must therefore be added after the checked entry, or the
        // checked image would never be chosen.
        stateListDrawable.addState(StateSet.WILD_CARD, stateUnchecked);

        setButtonDrawable(stateListDrawable);
    }
}
