/*
 * Extends a third-party badge view with a typeface setter and an option that moves the badge's
 * centre just before each draw. Both setters return this, so calls can be chained. With the option
 * on, onDraw overwrites the centre the base class would use, then lets the base class draw.
 */
package ru.quavinia.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;

import q.rorbin.badgeview.QBadgeView;

public class BadgeView extends QBadgeView {
    private boolean adjustPosition = false;

    public BadgeView(Context context) {
        super(context);
    }

    /**
     * Centre x is half the width plus the x offset and the padding; centre y is half the height
     * minus the y offset, the padding and half the text height. For example, width 40, height 40,
     * offsets 2 and 1, padding 4 and text height 10 give x = 20 + 2 + 4 = 26 and y = 20 - 1 - (4 +
     * 5) = 10.
     */
    private void adjustBadgePosition() {
        mBadgeGravity = 0;
        mBadgeCenter.x = mWidth / 2 + mGravityOffsetX + mBadgePadding;
        mBadgeCenter.y = mHeight / 2 - mGravityOffsetY - (mBadgePadding + mBadgeTextRect.height() / 2f);
    }

    public BadgeView setBadgeTypeface(Typeface typeface) {
        this.mBadgeTextPaint.setTypeface(typeface);
        return this;
    }

    public BadgeView setAdjustPosition(boolean adjustPosition) {
        this.adjustPosition = adjustPosition;
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Skipped when there is no badge text or while a draggable badge is being dragged, so a
        // drag keeps its own centre.
        if (mBadgeText != null && !(mDraggable && mDragging) && adjustPosition) {
            adjustBadgePosition();
        }
        super.onDraw(canvas);
    }
}
