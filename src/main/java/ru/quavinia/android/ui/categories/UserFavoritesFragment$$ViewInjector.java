/*
 * Binds the favorites screen's user list, empty-state text and progress view from an inflated
 * layout onto a UserFavoritesFragment, and clears them again. ButterKnife.inject in the fragment
 * runs inject, and reset undoes it.
 */
package ru.quavinia.android.ui.categories;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import ru.quavinia.android.R;

public class UserFavoritesFragment$$ViewInjector<T extends UserFavoritesFragment> implements ButterKnife.Injector<T> {
    @Override
    public void inject(ButterKnife.Finder finder, T target, Object source) {
        // findRequiredView raises an error when the id is absent from the layout, and the quoted
        // text labels the field in that error.
        target.usersList = (RecyclerView) finder.castView((View) finder.findRequiredView(source, R.id.users_list, "field 'listView'"), R.id.users_list, "field 'listView'");
        target.notifyView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.notify, "field 'notifyView'"), R.id.notify, "field 'notifyView'");
        target.progressView = (View) finder.findRequiredView(source, R.id.progress, "field 'progress'");
    }

    @Override
    public void reset(T target) {
        // Nulling the three references leaves the fragment holding no views from the discarded
        // layout.
        target.usersList = null;
        target.notifyView = null;
        target.progressView = null;
    }
}
