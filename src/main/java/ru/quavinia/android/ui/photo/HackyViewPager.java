/*
 * ViewPager for photo paging that lets a zoomed PhotoView keep horizontal drags until the photo's
 * edge comes near, and that stops paging gestures when swipeEnabled is false. canScroll tells
 * ViewPager whether a child can still scroll, and onInterceptTouchEvent logs any exception from
 * the base intercept and treats it as no intercept.
 */
package ru.quavinia.android.ui.photo;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.crashlytics.android.Crashlytics;

import uk.co.senab.photoview.PhotoView;

/**
 * Hacky fix for {@link uk.co.senab.photoview.PhotoView} and {@link ViewPager} not playing along.
 */
public class HackyViewPager extends ViewPager {

    public boolean swipeEnabled = true;

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean canScroll(View view, boolean checkV, int dx, int x, int y) {
        if (!swipeEnabled) {
            return false;
        }
        if (view instanceof PhotoView) {
            // A zoomed photo keeps the gesture until its edge is reached.
            PhotoView photoview = ((PhotoView) view);
            if (photoview.getScale() != (float) 1) {
                // With pager and view width 1000 and scale 2, a leftward drag (dx < 0) at display
                // left -900 gives 2000 - 1000 - 900 = 100, not under the 50 margin, so the photo
                // keeps the drag. At left -960 the result, 40, is under it, and the pager may
                // page.
                int width = getWidth();
                if (dx < 0
                        ? !(photoview.getWidth() * photoview.getScale() - width + photoview.getDisplayRect().left < width * 0.05)
                        : !(photoview.getDisplayRect().left > width * -0.05)) {
                    return true;
                }
            }
        }
        return super.canScroll(view, checkV, dx, x, y);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean result;
        if (!swipeEnabled) {
            return false;
        }
        try {
            result = ev.getPointerCount() > 1
                    ? super.onInterceptTouchEvent(ev)
                    : swipeEnabled && super.onInterceptTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
            result = false;
        }
        return result;
    }
}
