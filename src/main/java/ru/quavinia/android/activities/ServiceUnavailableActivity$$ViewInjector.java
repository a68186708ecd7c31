/*
 * Binds ServiceUnavailableActivity.greetingView to the required view with id greeting; a missing
 * id fails with the quoted field description, and reset clears the reference.
 */
package ru.quavinia.android.activities;

import android.view.View;

import butterknife.ButterKnife;

import ru.quavinia.android.R;

public class ServiceUnavailableActivity$$ViewInjector<T extends ServiceUnavailableActivity>
        implements ButterKnife.Injector<T> {

    @Override
    public void inject(ButterKnife.Finder finder, T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.greeting, "field 'greeting'");
        target.greetingView = finder.castView(view, R.id.greeting, "field 'greeting'");
    }

    @Override
    public void reset(T target) {
        target.greetingView = null;
    }
}
