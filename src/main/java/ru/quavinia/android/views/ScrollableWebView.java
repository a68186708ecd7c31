/*
 * WebView that forwards each scroll position change to an optional callback with the new x and y
 * offsets, after the WebView has handled the change itself.
 */
package ru.quavinia.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView that reports its scroll position to a callback.
 */
public class ScrollableWebView extends WebView {

    public interface OnScrollChangedCallback {
        void onScroll(int scrollX, int scrollY);
    }

    private OnScrollChangedCallback onScrollChangedCallback;

    public ScrollableWebView(Context context) {
        super(context);
    }

    public ScrollableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollableWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Only one callback is held; setting another replaces it, and null stops the reports.
     */
    public void setOnScrollChangedCallback(OnScrollChangedCallback callback) {
        this.onScrollChangedCallback = callback;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The old offsets are dropped, so a listener that needs the scroll delta must keep the
        // previous values itself.
        if (onScrollChangedCallback != null) {
            onScrollChangedCallback.onScroll(l, t);
        }
    }
}
