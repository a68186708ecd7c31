/*
 * Pairs the photo viewer presenter with its view, which shows a photo array at a position or a
 * single photo, reloads, reports hidden mode and supplies a Context.
 */
package ru.quavinia.android.ui.photo;

import android.content.Context;

import ru.quavinia.android.object.Photo;
import ru.quavinia.android.ui.common.BasePresenter;
import ru.quavinia.android.ui.common.BaseView;

interface PhotoViewerContract {

    interface Presenter extends BasePresenter {

    }

    interface View extends BaseView<Presenter> {

        void showPhotos(Photo[] photos, int selectedPosition);

        void showPhoto(Photo photo);

        void reloadPhotos();

        boolean isHiddenMode();

        Context getContext();

    }

}
