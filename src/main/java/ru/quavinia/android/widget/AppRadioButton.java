/*
 * Replaces the radio button's image with a two-state vector drawable: one image when checked,
 * another in every other state. Each constructor calls the same setup once the superclass
 * constructor has run, so views built in code and views inflated from XML end up with the same
 * image.
 */
package ru.quavinia.android.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.AttributeSet;
import android.util.StateSet;

import ru.open24.android.R;

public class AppRadioButton extends AppCompatRadioButton {
    public AppRadioButton(Context context) {
        super(context);
        applyStateDrawables();
    }

    public AppRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyStateDrawables();
    }

    public AppRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyStateDrawables();
    }

    private void applyStateDrawables() {
        StateListDrawable stateListDrawable = new StateListDrawable();

        Drawable stateChecked = VectorDrawableCompat.create(getResources(), R.drawable.btn_radiobutton_checked, getContext().getTheme());
        stateListDrawable.addState(new int[]{android.R.attr.state_checked}, stateChecked);

        // WILD_CARD matches any state, and StateListDrawable takes the first matching entry. The
        // unchecked image must stay last, after the checked entry, or the checked image would
        // never show.
        Drawable stateUnchecked = VectorDrawableCompat.create(getResources(), R.drawable.btn_radiobutton_unchecked, getContext().getTheme());
        stateListDrawable.addState(StateSet.WILD_CARD, stateUnchecked);

        setButtonDrawable(stateListDrawable);
    }
}
