/*
 * A CoordinatorLayout subtype with no added behaviour. Its three constructors only forward to the
 * superclass, so layouts can name it as their own type.
 */
package ru.quavinia.android.views;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;

/**
 * Root of a swipeable list row: the action views lie behind the SwipeLayout foreground, which
 * uncovers them when dragged left.
 */
public class HalfRightCoordinatorLayout extends CoordinatorLayout {

    public HalfRightCoordinatorLayout(Context context) {
        super(context);
    }

    public HalfRightCoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HalfRightCoordinatorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
