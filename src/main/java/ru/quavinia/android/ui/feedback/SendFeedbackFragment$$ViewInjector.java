/*
 * Binds SendFeedbackFragment's view fields to views in an inflated layout and wires its submit
 * button, following ButterKnife's Injector contract. inject looks up each id through the Finder
 * and casts it to the field's type where one is needed. reset nulls those same fields so the
 * fragment stops holding view references.
 */
package ru.quavinia.android.ui.feedback;

import android.view.View;

import ru.quavinia.android.R;

public class SendFeedbackFragment$$ViewInjector<T extends ru.quavinia.android.ui.feedback.SendFeedbackFragment> implements butterknife.ButterKnife.Injector<T> {
    @Override public void inject(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with the quoted description when the id is absent, so every id
        // used here must exist in the layout passed as source.
        view = finder.findRequiredView(source, R.id.title, "field 'title'");
        target.title = finder.castView(view, R.id.title, "field 'title'");
        view = finder.findRequiredView(source, R.id.text, "field 'text'");
        target.text = finder.castView(view, R.id.text, "field 'text'");
        view = finder.findRequiredView(source, R.id.email, "field 'email'");
        target.email = finder.castView(view, R.id.email, "field 'email'");
        view = finder.findRequiredView(source, R.id.login, "field 'login'");
        target.login = finder.castView(view, R.id.login, "field 'login'");
        view = finder.findRequiredView(source, R.id.message, "field 'message'");
        target.message = finder.castView(view, R.id.message, "field 'message'");
        view = finder.findRequiredView(source, R.id.noauth_form, "field 'noauthForm'");
        // noauthForm and form are plain View fields, so the found view is assigned without a cast.
        target.noauthForm = view;
        view = finder.findRequiredView(source, R.id.form, "field 'form'");
        target.form = view;
        view = finder.findRequiredView(source, R.id.photo, "field 'photo'");
        target.photo = finder.castView(view, R.id.photo, "field 'photo'");
        view = finder.findRequiredView(source, R.id.submit, "method 'submitFeedback'");
        view.setOnClickListener(
          new butterknife.internal.DebouncingOnClickListener() {
            @Override public void doClick(
              View view) {
              target.submitFeedback();
            }
          });
    }

    /**
     * Clears the same eight fields inject sets; the submit button is not stored in a field, so
     * nothing is cleared for it.
     */
    @Override public void reset(T target) {
        target.title = null;
        target.text = null;
        target.email = null;
        target.login = null;
        target.message = null;
        target.noauthForm = null;
        target.form = null;
        target.photo = null;
    }
}
