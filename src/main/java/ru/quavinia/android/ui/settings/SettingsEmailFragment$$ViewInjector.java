/*
 * Butter Knife injector that fills SettingsEmailFragment's view fields from a root view and clears
 * them again. inject looks up each required view by resource id and casts the two text inputs to
 * EditText; reset sets the same five fields back to null so the fragment keeps no views after its
 * view is destroyed.
 */
package ru.quavinia.android.ui.settings;

import butterknife.ButterKnife;

import ru.quavinia.android.R;

public class SettingsEmailFragment$$ViewInjector<T extends ru.quavinia.android.ui.settings.SettingsEmailFragment> implements ButterKnife.Injector<T> {
    @Override
    public void inject(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
        // findRequiredView fails when an id is absent, so the layout must contain all five ids.
        target.oldEmailInput = (android.widget.EditText) finder.castView((android.view.View) finder.findRequiredView(source, R.id.settings_email_old, "field 'editOldEmailText'"), R.id.settings_email_old, "field 'editOldEmailText'");
        target.newEmailInput = (android.widget.EditText) finder.castView((android.view.View) finder.findRequiredView(source, R.id.settings_email_new, "field 'editNewEmailText'"), R.id.settings_email_new, "field 'editNewEmailText'");
        target.confirmEmailPanel = (android.view.View) finder.findRequiredView(source, R.id.confirm_email_notification, "field 'confirmEmailPanel'");
        target.oldEmailHeader = (android.view.View) finder.findRequiredView(source, R.id.settings_old_email_header_text, "field 'editOldEmailHeader'");
        target.newEmailHeader = (android.view.View) finder.findRequiredView(source, R.id.settings_new_email_header_text, "field 'editNewEmailHeader'");
    }

    @Override
    public void reset(T target) {
        target.oldEmailInput = null;
        target.newEmailInput = null;
        target.confirmEmailPanel = null;
        target.oldEmailHeader = null;
        target.newEmailHeader = null;
    }
}
