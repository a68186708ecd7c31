/*
 * Assigns GalleryViewHolder's image from the foto view by id through ButterKnife, and reset sets
 * it back to null.
 */
package ru.quavinia.android.adapters.viewholders;

import android.view.View;

import butterknife.ButterKnife;

import ru.quavinia.android.R;

public class GalleryViewHolder$$ViewInjector<T extends GalleryViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.foto, "field 'image'");
    target.image = finder.castView(view, R.id.foto, "field 'image'");
  }

  @Override public void reset(T target) {
    target.image = null;
  }
}
