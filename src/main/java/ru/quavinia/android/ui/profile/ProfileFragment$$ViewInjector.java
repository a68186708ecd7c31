/*
 * Binds the profile screen's views to a ProfileFragment. inject looks up each view by resource id
 * inside source through the finder, casts it to the field's type and stores it on the target.
 * reset sets the same nine fields back to null.
 */
package ru.quavinia.android.ui.profile;

import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import ru.quavinia.android.R;

public class ProfileFragment$$ViewInjector<T extends ProfileFragment> implements ButterKnife.Injector<T> {
    /**
     * Every lookup uses findRequiredView, so a layout without one of these ids fails here instead
     * of leaving a null field. The quoted field labels appear only in the text of that failure or
     * of a failed castView.
     */
    @Override
    public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        target.toolbar = (Toolbar) finder.castView((View) finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'"), R.id.toolbar, "field 'toolbar'");
        target.appBarLayout = (AppBarLayout) finder.castView((View) finder.findRequiredView(source, R.id.appbar, "field 'appBarLayout'"), R.id.appbar, "field 'appBarLayout'");
        target.placeholderImage = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.photo, "field 'placeholder'"), R.id.photo, "field 'placeholder'");
        target.photoList = (RecyclerView) finder.castView((View) finder.findRequiredView(source, R.id.photos, "field 'photoList'"), R.id.photos, "field 'photoList'");
        // emptyPhotoView and incognitoModeView are plain View fields, so these two lookups skip
        // the castView step.
        target.emptyPhotoView = (View) finder.findRequiredView(source, R.id.empty_photo, "field 'emptyPhoto'");
        target.mapImage = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.map, "field 'map'"), R.id.map, "field 'map'");
        target.distanceText = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.distance, "field 'distance'"), R.id.distance, "field 'distance'");
        target.incognitoModeView = (View) finder.findRequiredView(source, R.id.incognito_mode, "field 'incognitoMode'");
        target.progressBar = (ProgressBar) finder.castView((View) finder.findRequiredView(source, R.id.profile_wait, "field 'mProfileWait'"), R.id.profile_wait, "field 'mProfileWait'");
    }

    /**
     * ButterKnife.reset reaches this method. Nulling the fields drops the fragment's references to
     * the views of a layout that is being torn down.
     */
    @Override
    public void reset(T target) {
        target.toolbar = null;
        target.appBarLayout = null;
        target.placeholderImage = null;
        target.photoList = null;
        target.emptyPhotoView = null;
        target.mapImage = null;
        target.distanceText = null;
        target.incognitoModeView = null;
        target.progressBar = null;
    }
}
