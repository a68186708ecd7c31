/* Stand-in for swipemaker's SwipeLayout (com.xenione.libs.swipemaker), not served by any registry:
 * the foreground of a list row, dragged sideways by touch to uncover the actions behind it. It
 * moves left from 0 (closed) to the open position, which uncovers the leftmost clickable view
 * behind it in its parent, and on release settles at whichever of the two is nearer. */
package com.xenione.libs.swipemaker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public final class SwipeLayout extends RelativeLayout {

    private final int touchSlop;
    private float downX;
    private float downTranslation;
    private boolean dragging;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Puts the layout at this horizontal offset in pixels at once; 0 is closed. */
    public void startWith(int position) {
        animate().cancel();
        setTranslationX(position);
    }

    /** Distance that uncovers the leftmost clickable view of the parent outside this layout. */
    private int openDistance() {
        if (!(getParent() instanceof ViewGroup)) {
            return 0;
        }
        ViewGroup parent = (ViewGroup) getParent();
        int left = leftmostClickable(parent, 0, parent.getWidth());
        return Math.min(getWidth(), parent.getWidth() - left);
    }

    private int leftmostClickable(ViewGroup group, int offset, int found) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child == this || child.getVisibility() != VISIBLE) {
                continue;
            }
            int left = offset + child.getLeft();
            if (child.isClickable()) {
                found = Math.min(found, left);
            } else if (child instanceof ViewGroup) {
                found = leftmostClickable((ViewGroup) child, left, found);
            }
        }
        return found;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        track(event);
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        track(event);
        return true;
    }

    private void track(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                animate().cancel();
                downX = event.getRawX();
                downTranslation = getTranslationX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downX;
                if (!dragging && Math.abs(dx) > touchSlop) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) {
                    setTranslationX(Math.max(-openDistance(), Math.min(0f, downTranslation + dx)));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    int open = openDistance();
                    animate().translationX(getTranslationX() < -open / 2f ? -open : 0).setDuration(200).start();
                }
                dragging = false;
                break;
            default:
                break;
        }
    }
}
