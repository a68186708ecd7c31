/*
 * Holds a gallery cell's image view, which its ButterKnife injector assigns from foto.
 */
package ru.quavinia.android.adapters.viewholders;

import android.widget.ImageView;

@Deprecated
public class GalleryViewHolder {

    public ImageView image;
}
