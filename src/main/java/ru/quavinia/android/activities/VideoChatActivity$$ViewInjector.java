/*
 * Binds VideoChatActivity's progressBar3 to the progress view and webView to videochat_webview.
 * Both are required, so inject throws, naming the quoted field, if either id is missing from the
 * layout. reset nulls both fields.
 */
package ru.quavinia.android.activities;

import android.view.View;

import butterknife.ButterKnife;

import ru.quavinia.android.R;

public class VideoChatActivity$$ViewInjector<T extends VideoChatActivity>
        implements ButterKnife.Injector<T> {

    @Override
    public void inject(ButterKnife.Finder finder, T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.progress, "field 'progressBar'");
        target.progressBar3 = finder.castView(view, R.id.progress, "field 'progressBar'");
        view = finder.findRequiredView(source, R.id.videochat_webview, "field 'videochatView'");
        target.webView = finder.castView(view, R.id.videochat_webview, "field 'videochatView'");
    }

    @Override
    public void reset(T target) {
        target.progressBar3 = null;
        target.webView = null;
    }
}
