/*
 * Drives a photo viewer screen through PhotoViewerContract in one of two modes: one constructor
 * fetches a single photo by id, the other shows a given array starting at a position. Each
 * constructor registers the presenter with the view. start() picks the path: a photo id other than
 * -1 sends a network request whose result is copied into a Photo and shown. Otherwise the stored
 * array is shown, or, when there is none, the view is asked to reload. Request results act on the
 * view only while it reports hidden mode, and stop() does nothing.
 */
package ru.quavinia.android.ui.photo;

import android.os.Bundle;

import com.foxykeep.datadroid.requestmanager.Request;

import ru.quavinia.android.object.Photo;
import ru.quavinia.android.object.UserPhoto;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;

class PhotoViewerPresenter implements PhotoViewerContract.Presenter {

    private final PhotoViewerContract.View view;
    private final MyLoveRequestManager requestManager;
    /**
     * -1 means "no single photo to fetch". The array constructor leaves it at this value, so
     * start() takes the array path.
     */
    private long photoId = -1L;
    private String login;
    private Photo[] photos = null;
    private int position = 0;

    PhotoViewerPresenter(long photoId, String login, MyLoveRequestManager requestManager, PhotoViewerContract.View view){
        this.photoId = photoId;
        this.login = login;
        this.requestManager = requestManager;
        this.view = view;
        // The presenter hands itself to the view only after every field is set.
        this.view.setPresenter(this);
    }

    PhotoViewerPresenter(Photo[] photos, int position, String login, MyLoveRequestManager requestManager, PhotoViewerContract.View view){
        this.photos = photos;
        this.position = position;
        this.login = login;
        this.requestManager = requestManager;
        this.view = view;
        this.view.setPresenter(this);
    }

    private void loadPhoto() {
        final Request request = new Request(197);
        request.put("login", login);
        request.put("photo_id", (int) photoId);

        requestManager.execute(request, new DefaultRequestListener(view.getContext()) {

            // Failures reach the view only in hidden mode, where they fall back to a reload.
            @Override
            public void onGeneralError() {
                super.onGeneralError();
                if (view.isHiddenMode()) {
                    view.reloadPhotos();
                }
            }

            @Override
            public void onRequestFinished(Request request, Bundle resultData) {
                super.onRequestFinished(request, resultData);

                // Outside hidden mode the result is dropped once the base listener has handled it.
                if (!view.isHiddenMode()){
                    return;
                }

                UserPhoto userPhoto = resultData.getParcelable("photo");
                if(userPhoto != null){
                    // copy the loaded user photo into a viewer photo
                    Photo photo = new Photo();
                    photo.setUrl(userPhoto.getUrl());
                    photo.setBigUrl(userPhoto.getBigUrl());
                    // The id comes from the presenter's own photoId rather than from the response,
                    // and the comment starts out empty.
                    photo.setId(photoId);
                    photo.setDescription(userPhoto.getDescription());
                    photo.setAlbumId(userPhoto.getAlbumId());
                    photo.setWidth(userPhoto.getWidth());
                    photo.setHeight(userPhoto.getHeight());
                    photo.setLikesCount(userPhoto.getLikesCount());
                    photo.setCommentsCount(userPhoto.getCommentsCount());
                    photo.setAvatar(userPhoto.isAvatar());
                    photo.setHidden(userPhoto.isHidden());
                    photo.setApproved(userPhoto.isApproved());
                    photo.setComment("");
                    view.showPhoto(photo);
                } else {
                    // A response with no "photo" parcelable is handled like a general error in
                    // hidden mode: the view reloads.
                    view.reloadPhotos();
                }
            }
        });
    }

    @Override
    public void start() {
        // Example: built with photoId 42, start() fetches that photo. Built with an array and
        // position 3, photoId stays -1 and the array opens at index 3. Built with a null array,
        // the view reloads.
        if (photoId != -1L){
            loadPhoto();
        } else {
            if (photos != null) {
                view.showPhotos(photos, position);
            } else {
                view.reloadPhotos();
            }
        }
    }

    @Override
    public void stop() {

    }
}
