/*
 * Binds the three contact EditText fields of ProfileContactsEditFragment after its layout is
 * inflated, and clears them again later. inject fails through the finder if a required view is
 * missing, and reset runs from the fragment's onDestroyView.
 */
package ru.quavinia.android.fragments;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import ru.quavinia.android.R;

public class ProfileContactsEditFragment$$ViewInjector<T extends ProfileContactsEditFragment> implements ButterKnife.Injector<T> {

    @Override
    public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.contacts_fb, "field 'mContactsFB'");
        target.fbEdit = (EditText) finder.castView(view, R.id.contacts_fb, "field 'mContactsFB'");
        view = (View) finder.findRequiredView(source, R.id.contacts_ok, "field 'mContactsOK'");
        target.okEdit = (EditText) finder.castView(view, R.id.contacts_ok, "field 'mContactsOK'");
        view = (View) finder.findRequiredView(source, R.id.contacts_vk, "field 'mContactsVK'");
        target.vkEdit = (EditText) finder.castView(view, R.id.contacts_vk, "field 'mContactsVK'");
    }

    @Override
    public void reset(T target) {
        // Dropping these references lets the destroyed views be freed while the fragment instance
        // remains.
        target.fbEdit = null;
        target.okEdit = null;
        target.vkEdit = null;
    }
}
