/*
 * Binds the view with id btn_change_location to the target's changeLocationView field and routes
 * its clicks, through a DebouncingOnClickListener, to changeLocation(). The lookup is required, so
 * inject fails if the layout lacks that id. reset() only nulls the field and leaves the listener
 * on the view.
 */
package ru.quavinia.android.ui.settings;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import ru.quavinia.android.R;

public class ProfileSettingsFragment$$ViewInjector<T extends ProfileSettingsFragment> implements ButterKnife.Injector<T> {
    @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.btn_change_location, "field 'changeLocationView' and method 'changeLocation'");
        target.changeLocationView = finder.castView(view, R.id.btn_change_location, "field 'changeLocationView'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.changeLocation();

            }
        });
    }

    @Override public void reset(T target) {
        target.changeLocationView = null;
    }
}
