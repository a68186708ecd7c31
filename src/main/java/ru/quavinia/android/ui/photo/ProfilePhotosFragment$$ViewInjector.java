/*
 * Binds ProfilePhotosFragment's albumsView and progressBar fields to the R.id.albums and
 * R.id.progress views found in a source. reset() sets both fields back to null.
 */
package ru.quavinia.android.ui.photo;

import android.view.View;

import butterknife.ButterKnife;

import ru.quavinia.android.R;

@SuppressWarnings("ALL")
public class ProfilePhotosFragment$$ViewInjector<T extends ru.quavinia.android.ui.photo.ProfilePhotosFragment> implements ButterKnife.Injector<T> {
	@Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		// findRequiredView fails when the id is missing, and the quoted text names the field in
		// that error.
		view = finder.findRequiredView(source, R.id.albums, "field 'albumsView'");
		target.albumsView = finder.castView(view, R.id.albums, "field 'albumsView'");
		view = finder.findRequiredView(source, R.id.progress, "field 'progressBar'");
		target.progressBar = finder.castView(view, R.id.progress, "field 'progressBar'");
	}

	@Override public void reset(T target) {
		target.albumsView = null;
		target.progressBar = null;
	}
}
