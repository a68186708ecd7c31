/*
 * Drives a photo confirmation screen for feedback. On start it either shows again the photo URI
 * the view already holds, or fetches a verification list from the repository and shows its first
 * entry. Picked photos come back through handleActivityResult and go to the view. sendPhoto
 * uploads a file path together with the category id given at construction, then reports success or
 * the server's error message. Both network calls subscribe on the io scheduler, deliver on the ui
 * scheduler and are held in one CompositeDisposable, which stop clears.
 */
package ru.quavinia.android.ui.feedback;

import android.content.Intent;
import android.net.Uri;

import io.reactivex.disposables.CompositeDisposable;

import ru.quavinia.android.AppSchedulers;
import ru.quavinia.android.api.ErrorApi;
import ru.quavinia.android.log.LogUtils;
import ru.quavinia.android.repository.FeedbackRepository;
import ru.quavinia.android.vo.PhotoVerifyList;
import ru.open24.android.R;

import static android.app.Activity.RESULT_OK;

public class PhotoConfirmationPresenter implements PhotoConfirmationContract.Presenter {

    /**
     * Request code handled in handleActivityResult; results carrying any other code fall through
     * the switch and are ignored.
     */
    private static final int REQUEST_CODE_PICK_PHOTO = 2;

    private final PhotoConfirmationContract.View view;

    private final FeedbackRepository repository;

    private final AppSchedulers schedulers;

    private final String categoryId;

    /**
     * Holds both in-flight subscriptions; clear() in stop disposes them and leaves the container
     * reusable for a later start.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    public PhotoConfirmationPresenter(PhotoConfirmationContract.View view,
                                      String categoryId,
                                      FeedbackRepository repository,
                                      AppSchedulers schedulers) {
        this.view = view;
        this.categoryId = categoryId;
        this.repository = repository;
        this.schedulers = schedulers;
        // Registers this presenter with the view inside the constructor, so the view can call back
        // as soon as construction returns.
        this.view.setPresenter(this);
    }

    @Override
    public void start() {
        // A non-null URI means a photo is already chosen, so it is shown again and no list request
        // is made.
        if (view.getPhotoUri() == null) {
            loadPhotos();
        } else {
            view.showPhoto(view.getPhotoUri());
        }
    }

    private void loadPhotos() {
        disposables.add(repository.getPhotoVerifyList()
                .subscribeOn(schedulers.io())
                .observeOn(schedulers.ui())
                .subscribe(response -> {
                    // A response with no result, or with an empty photo list, leaves the view
                    // unchanged; only the first photo is ever shown.
                    if (response.getResult() != null) {
                        PhotoVerifyList verifyList = response.getResult();
                        if (verifyList.getPhotos().size() > 0) {
                            view.showVerification(verifyList.getPhotos().get(0));
                        }
                    }
                }, LogUtils::logException));
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed picks are ignored entirely.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_PICK_PHOTO:
                    Uri fileUri = data.getData();
                    // An OK result without a data URI reports a bad file and clears the view's
                    // stored photo URI.
                    if (fileUri == null) {
                        view.showMessageRes(R.string.incorrect_file);
                        view.setPhotoUri(null);
                    } else {
                        view.showPhoto(fileUri);
                    }
                    break;
            }
        }
    }

    @Override
    public void sendPhoto(String path) {
        disposables.add(repository.uploadFeedbackFile(path, categoryId)
                .subscribeOn(schedulers.io())
                .observeOn(schedulers.ui())
                .subscribe(response -> {
                    // Success is decided only by the absence of an error object; errors thrown by
                    // the stream go to LogUtils and show nothing to the user.
                    ErrorApi error = response.getError();
                    if (error == null) {
                        view.showFeedbackSent();
                    } else {
                        view.showErrorMessage(error.getMessage());
                    }
                }, LogUtils::logException));
    }

    @Override
    public void stop() {
        disposables.clear();
    }
}
