/*
 * Lets a listener watch every touch gesture passing through this layout, while the children keep
 * receiving touches until the listener takes them over. onInterceptTouchEvent and onTouchEvent
 * both feed the event to handle. handle passes it to a GestureDetector built around the listener
 * and reports up or cancel to onUp. The listener's shouldInterceptTouch then decides interception.
 * Without a listener, the layout behaves as a plain FrameLayout.
 */
package ru.quavinia.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Feeds every touch passing through it to its listener's gestures; the listener decides through
 * shouldInterceptTouch when the children stop receiving the touch.
 */
public class GestureLayout extends FrameLayout {

    public interface OnGestureListener extends GestureDetector.OnGestureListener {
        boolean shouldInterceptTouch(MotionEvent ev);

        boolean onUp(MotionEvent e);
    }

    private OnGestureListener listener;
    private GestureDetector detector;
    /**
     * Time and masked action of the last event handled. An event that reaches both intercept and
     * touch handling carries the same pair, so it is fed to the detector only once.
     */
    private long lastEventTime = -1;
    private int lastAction = -1;

    public GestureLayout(Context context) {
        super(context);
    }

    public GestureLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GestureLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnGestureListener(OnGestureListener listener) {
        this.listener = listener;
        this.detector = listener == null ? null : new GestureDetector(getContext(), listener);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (listener == null) {
            return super.onInterceptTouchEvent(ev);
        }
        handle(ev);
        return listener.shouldInterceptTouch(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (listener == null) {
            return super.onTouchEvent(ev);
        }
        handle(ev);
        return true;
    }

    private void handle(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (ev.getEventTime() == lastEventTime && action == lastAction) {
            return;
        }
        lastEventTime = ev.getEventTime();
        lastAction = action;
        detector.onTouchEvent(ev);
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            listener.onUp(ev);
        }
    }
}
