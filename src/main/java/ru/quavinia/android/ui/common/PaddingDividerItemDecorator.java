package ru.quavinia.android.ui.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.DividerItemDecoration;

import ru.quavinia.android.utils.DrawableUtils;

public class PaddingDividerItemDecorator extends DividerItemDecoration {

    public PaddingDividerItemDecorator(Context context, int orientation) {
        // Builds the base decoration, then passes the divider drawable from DrawableUtils to setDrawable().
        super(context, orientation);

        Drawable mDivider = DrawableUtils.getDividerDrawable(context);
        setDrawable(mDivider);
    }
}
