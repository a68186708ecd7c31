/*
 * Hosts a ProfilePhotoViewerFragment and attaches a PhotoViewerPresenter to it, either for one
 * photo id or for a given array of photos. Callers use the two static launchers, which store the
 * profile details as intent extras. onCreate and onNewIntent read them back and choose the
 * presenter by whether an "id" extra is present. Results go to the launching fragment's
 * onActivityResult under the request code it passed.
 */
package ru.quavinia.android.ui.photo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import ru.quavinia.android.R;
import ru.quavinia.android.object.Photo;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.utils.ActivityUtils;

public class PhotoViewerActivity extends AppCompatActivity {

    public static void launchPhotoViewer(Fragment fragment, int position, boolean isme, String login,
                                        String name, int age, int id, int requestCode) {
        final Intent intent = new Intent(fragment.getActivity(), PhotoViewerActivity.class);
        // REORDER_TO_FRONT brings a running viewer forward; in that case onNewIntent receives the
        // new extras instead of onCreate.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        intent.putExtra("position", position);
        intent.putExtra("isme", isme);
        intent.putExtra("login", login);
        intent.putExtra("name", name);
        intent.putExtra("age", age);
        // The id is stored as an int; readers take it with getIntExtra and widen it to long.
        intent.putExtra("id", id);

        fragment.startActivityForResult(intent, requestCode);
    }

    public static void launchPhotoViewerWithPhotos(Fragment fragment, int position, boolean isme, String login,
                                                   String name, int age, Photo[] photos, String hidenPhotoMode, int requestCode,
                                                   boolean clean) {
        final Intent intent = new Intent(fragment.getActivity(), PhotoViewerActivity.class);

        // CLEAR_TOP removes the activities above an existing viewer; unless clean is true,
        // NO_HISTORY also keeps this viewer off the back stack once the user leaves it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (!clean) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        }
        intent.putExtra("position", position);
        intent.putExtra("isme", isme);
        intent.putExtra("login", login);
        intent.putExtra("name", name);
        intent.putExtra("age", age);
        // No "id" extra is put here, so the receiving side takes the photos branch and reads this
        // array.
        intent.putExtra("photos", photos);
        intent.putExtra("hiden_photo_mode", hidenPhotoMode);

        fragment.startActivityForResult(intent, requestCode);
    }

    private ProfilePhotoViewerFragment getOrCreateFragment() {
        ProfilePhotoViewerFragment fragment = (ProfilePhotoViewerFragment) getSupportFragmentManager().findFragmentById(R.id.content);

        if (fragment != null) {
            // If the Fragment is non-null, then it is currently being
            // retained across a configuration change.
            return fragment;
        }

        final Intent intent = getIntent();
        // Missing extras fall back to false and 0; login, name and the hidden mode may be null.
        fragment = ProfilePhotoViewerFragment
                .newInstance(intent.getBooleanExtra("isme", false), intent
                                .getStringExtra("login"), intent.getStringExtra("name"),
                        intent.getIntExtra("age", 0), intent.getStringExtra("hiden_photo_mode"));

        return fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ru.open24.android.R.layout.activity_photo_viewer);

        final ProfilePhotoViewerFragment photosViewerFragment = getOrCreateFragment();
        // The found or new fragment goes into the content container before the presenter is
        // attached to it.
        ActivityUtils.replaceFragmentUntagged(getSupportFragmentManager(), R.id.content, photosViewerFragment);
        final Intent intent = getIntent();
        intent.getBooleanExtra("isme", false);
        final String login = intent.getStringExtra("login");

        // With an "id" extra the presenter works from one photo id; otherwise it gets the passed
        // photos and the start position.
        if (intent.hasExtra("id")) {
            final long photoId = intent.getIntExtra("id", 0);
            new PhotoViewerPresenter(photoId, login, MyLoveRequestManager.getInstance(this),
                    photosViewerFragment);
        } else {
            Parcelable[] photosArray = intent.getParcelableArrayExtra("photos");
            // getParcelableArrayExtra returns Parcelable[], which cannot be cast to Photo[] as a
            // whole, so each element is cast into a new array.
            Photo[] photos = new Photo[photosArray.length];
            for (int i = 0; i < photosArray.length; i++) {
                photos[i] = (Photo) photosArray[i];
            }
            int position = intent.getIntExtra("position", 0);
            new PhotoViewerPresenter(photos, position, login, MyLoveRequestManager.getInstance(this),
                    photosViewerFragment);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls, such as the one in getOrCreateFragment, see the
        // new extras.
        setIntent(intent);

        final boolean isme = intent.getBooleanExtra("isme", false);
        final String login = intent.getStringExtra("login");

        // Reuses the fragment already in the content container, updating its profile arguments and
        // closing its dialogs before a new presenter is attached.
        final ProfilePhotoViewerFragment photoViewerFragment = (ProfilePhotoViewerFragment) getSupportFragmentManager()
                .findFragmentById(R.id.content);
        photoViewerFragment.setProfileArguments(isme, login,
                intent.getStringExtra("name"),
                intent.getIntExtra("age", 0),
                intent.getStringExtra("hiden_photo_mode"));
        photoViewerFragment.dismissDialogs();

        if (intent.hasExtra("id")) {
            final long photoId = intent.getIntExtra("id", 0);
            new PhotoViewerPresenter(photoId, login, MyLoveRequestManager.getInstance(this),
                    photoViewerFragment);
        } else {
            Parcelable[] photosArray = intent.getParcelableArrayExtra("photos");
            Photo[] photos = new Photo[photosArray.length];
            for (int i = 0; i < photosArray.length; i++) {
                photos[i] = (Photo) photosArray[i];
            }
            int position = intent.getIntExtra("position", 0);

            new PhotoViewerPresenter(photos, position, login, MyLoveRequestManager.getInstance(this),
                    photoViewerFragment);
        }
    }
}
