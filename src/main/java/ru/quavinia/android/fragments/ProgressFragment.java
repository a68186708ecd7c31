/*
 * Base for fragments that swap between a content view and a progress view, each subclass supplying
 * both ids; showContent and showProgress mirror each other, showing one view and hiding the other
 * with GONE.
 */
package ru.quavinia.android.fragments;

import android.view.View;

import ru.quavinia.android.ui.common.BaseFragment;

public abstract class ProgressFragment extends BaseFragment {

    protected abstract int getContentViewId();

    protected abstract int getProgressViewId();

    protected void showContent() {
        // Nothing changes when getView() returns null. An id not found in the view is skipped, and the
        // other view is still updated.
        final View mainView = getView();
        if (mainView == null)
            return;

        final View contentView = mainView.findViewById(getContentViewId());
        if (contentView != null)
            contentView.setVisibility(View.VISIBLE);
        final View progressView = mainView.findViewById(getProgressViewId());
        if (progressView != null)
            progressView.setVisibility(View.GONE);
    }

    /**
     * Mirrors showContent, including its null checks: content becomes GONE and progress VISIBLE.
     */
    protected void showProgress() {
        final View mainView = getView();
        if (mainView == null)
            return;

        final View contentView = mainView.findViewById(getContentViewId());
        if (contentView != null)
            contentView.setVisibility(View.GONE);
        final View progressView = mainView.findViewById(getProgressViewId());
        if (progressView != null)
            progressView.setVisibility(View.VISIBLE);
    }

}
