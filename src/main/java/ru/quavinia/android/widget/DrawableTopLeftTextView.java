/*
 * Moves the left compound drawable up from its usual vertical centre, towards the first line of
 * text. onDraw changes the drawable's bounds before calling the superclass, so TextView draws it
 * in the new place.
 */
package ru.quavinia.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;

public class DrawableTopLeftTextView extends AppCompatTextView {
    /**
     * Reused on every draw so that onDraw creates no new Rect.
     */
    private Rect textBounds;

    public DrawableTopLeftTextView(Context context) {
        super(context);
        textBounds = new Rect();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!TextUtils.isEmpty(getText())) {
            Drawable[] drawables = getCompoundDrawables();
            // getCompoundDrawables returns left, top, right and bottom in that order, so index 0
            // is the left drawable.
            if (drawables.length > 0) {
                Drawable drawableLeft = drawables[0];
                if (drawableLeft != null) {
                    Paint.FontMetricsInt fontMetrics = getPaint().getFontMetricsInt();
                    getPaint().getTextBounds(String.valueOf(getText()), 0, length(), textBounds);
                    // textBounds.top is negative above the baseline. For example, bounds top -20,
                    // font top -25 and descent 5 give textOffset = -20 + 25 + 5 = 10.
                    int textOffset = Math.round(textBounds.top - fontMetrics.top + fontMetrics.descent);

                    // With height 100, drawable height 24, textOffset 10 and top padding 8, dY =
                    // 38 - 10 - 4 = 24. The bounds become top -24 and bottom 0, so the drawable is
                    // shifted up 24 pixels from where TextView would centre it.
                    int dY = (getHeight() - drawableLeft.getIntrinsicHeight()) / 2 - textOffset - (getPaddingTop() / 2);
                    drawableLeft.setBounds(0, -dY, drawableLeft.getIntrinsicWidth(), drawableLeft.getIntrinsicHeight() - dY);
                }
            }
        }
        super.onDraw(canvas);
    }
}
