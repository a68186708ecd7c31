/*
 * Exposes a close() method to page JavaScript that finishes the host activity, but only while the
 * fragment is still attached.
 */
package ru.quavinia.android.ui.contest;

import android.support.v4.app.Fragment;
import android.webkit.JavascriptInterface;

class JsMyLoveApp {
    private final Fragment fragment;

    JsMyLoveApp(Fragment fragment) {
        this.fragment = fragment;
    }

    @JavascriptInterface
    public void close() {
        if (fragment.isAdded()) {
            fragment.getActivity().finish();
        }
    }
}
