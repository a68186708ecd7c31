/*
 * Binds the fragment's four view fields from the inflated layout and releases them again. inject
 * looks up each id as a required view, casts it where the field is narrower than View, and assigns
 * it; reset nulls the same four fields so the fragment stops holding its views.
 */
package ru.quavinia.android.ui.chat;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import ru.quavinia.android.R;

public class ChatContactsActivityFragment$$ViewInjector<T extends ChatContactsActivityFragment> implements ButterKnife.Injector<T> {
	@Override public void inject(ButterKnife.Finder finder, T target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.switcher_online, "field 'switcherHolder'");
		target.switcherHolder = (View) view;
		view = finder.findRequiredView(source, R.id.empty_list, "field 'emptyListView'");
		// castView checks the found view against the field's type before the plain cast;
		// switcherHolder skips this step because its field is a plain View.
		view = finder.castView(view, R.id.empty_list, "field 'emptyListView'");
		target.emptyListView = (TextView) view;
		view = finder.findRequiredView(source, R.id.progress, "field 'progressView'");
		view = finder.castView(view, R.id.progress, "field 'progressView'");
		target.progressView = (ProgressBar) view;
		view = finder.findRequiredView(source, R.id.chat_contacts_recycler_view, "field 'recyclerView'");
		view = finder.castView(view, R.id.chat_contacts_recycler_view, "field 'recyclerView'");
		target.recyclerView = (RecyclerView) view;
	}

	@Override public void reset(T target) {
		target.switcherHolder = null;
		target.emptyListView = null;
		target.progressView = null;
		target.recyclerView = null;
	}
}
