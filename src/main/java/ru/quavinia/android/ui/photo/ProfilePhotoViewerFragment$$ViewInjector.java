package ru.quavinia.android.ui.photo;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import ru.quavinia.android.R;

/**
 * Binds the four view fields of the fragment by resource id when the fragment is injected.
 */
public class ProfilePhotoViewerFragment$$ViewInjector<T extends ProfilePhotoViewerFragment> implements ButterKnife.Injector<T> {

	@Override
	public void inject(final ButterKnife.Finder finder, final T target, Object source) {
		target.homeButton = (View) finder.findRequiredView(source, R.id.home, "field 'homeButton'");
		target.albumsButton = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.user_albums, "field 'albumsButton'"), R.id.user_albums, "field 'albumsButton'");
		target.photoSettingButton = (View) finder.findRequiredView(source, R.id.settings_button, "field 'photoSettingButton'");
		target.photoAbuseButton = (View) finder.findRequiredView(source, R.id.abuse_photo_button, "field 'photoAbuseButton'");
	}

	@Override
	public void reset(T target) {
		// Clears the same four fields so the fragment holds no views after reset.
		target.homeButton = null;
		target.albumsButton = null;
		target.photoSettingButton = null;
		target.photoAbuseButton = null;
	}
}
