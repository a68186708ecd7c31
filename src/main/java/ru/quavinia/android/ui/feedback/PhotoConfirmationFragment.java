/*
 * Implements the view side of photo confirmation: it shows the title and HTML text from its
 * arguments, lets the user pick an image, previews it and sends it through the presenter. Tapping
 * the photo asks for storage read permission under request code 1 and opens the image picker under
 * code 2. Picker results go to the presenter's handleActivityResult, and showPhoto resolves a file
 * path and draws a scaled, rotated preview. The chosen Uri lives in photoUri, is saved and
 * restored with instance state, and is read again on submit. The presenter is started in onResume
 * and stopped in onPause, so setPresenter must be called before the fragment resumes.
 */
package ru.quavinia.android.ui.feedback;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;

import java.io.IOException;
import java.util.Date;

import ru.quavinia.android.glide.GlideApp;
import ru.quavinia.android.utils.HtmlTextHelper;
import ru.quavinia.android.utils.MediaContentUtil;
import ru.quavinia.android.utils.NavigationUtils;
import ru.quavinia.android.utils.PermissionUtils;
import ru.quavinia.android.utils.TimeUtils;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.views.HtmlTextView;
import ru.quavinia.android.vo.PhotoVerifyList;
import ru.open24.android.R;

public class PhotoConfirmationFragment extends Fragment implements PhotoConfirmationContract.View {

    /**
     * Null until setPresenter is called. onResume, onPause, onActivityResult and the submit click
     * all use it without a null check.
     */
    private @Nullable PhotoConfirmationContract.Presenter presenter;

    private @Nullable TextView titleView;
    private @Nullable HtmlTextView textView;
    private @Nullable TextView acceptView;
    private @Nullable ImageView photoView;
    private @Nullable Button submitButton;

    /**
     * Set by showPhoto once a path resolves or by setPhotoUri, and cleared when decoding fails.
     * Submit checks it to decide between sending and asking for a photo.
     */
    private @Nullable Uri photoUri;

    public static PhotoConfirmationFragment newInstance(String title, String message) {
        PhotoConfirmationFragment fragment = new PhotoConfirmationFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("text", message);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Возвращает путь к файлу по Uri; если путь не получен, используется запасной способ.
     */
    private String getPathFromUri(Uri uri) {
        String tempPath = MediaContentUtil.getPath(getActivity(), uri);
        // When both ways give an empty result, showPhoto shows an error toast and submit does
        // nothing.
        return TextUtils.isEmpty(tempPath)
                ? MediaContentUtil.copyToTempFile(getActivity(), uri) : tempPath;
    }

    /**
     * Выполняет загрузку фотографии, устанавливает ее и выполняет масштабирование для
     * уменьшения потребления памяти.
     *
     * @param photoLocalPath Путь к файлу на устройстве пользователя.
     */
    private void loadScaledPhoto(String photoLocalPath) {
        // Rotation stays 0 for normal orientation, for any other EXIF value, and when reading EXIF
        // throws IOException.
        int rotate = 0;
        try {
            ExifInterface exif = new ExifInterface(photoLocalPath);
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                Crashlytics.log(Log.DEBUG, "ORIENTATION", "180");
                rotate = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                Crashlytics.log(Log.DEBUG, "ORIENTATION", "90");
                rotate = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                Crashlytics.log(Log.DEBUG, "ORIENTATION", "270");
                rotate = 270;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Drops the previous preview before decoding, so a failed decode leaves the view empty
        // rather than showing the old photo.
        photoView.setImageBitmap(null);

        // First decode with inJustDecodeBounds=true to check dimensions
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The bounds-only pass fills outWidth and outHeight without allocating pixels.
        // calculateInSampleSize then works from those against a 300x300 target.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photoLocalPath, options);

        // inSampleSize divides both sides by that factor: a 4000x3000 photo decoded with 4 comes
        // out 1000x750 before rotation.
        options.inSampleSize = MediaContentUtil.calculateInSampleSize(options, 300, 300);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        Bitmap bmp = BitmapFactory.decodeFile(photoLocalPath, options);

        // A null bitmap means the file could not be decoded. photoUri is cleared so submit asks
        // for another photo instead of sending this one.
        if (bmp == null) {
            ToastHelper.showInfoToast(getActivity(), R.string.incorrect_file);
            photoUri = null;
            return;
        }

        Matrix matrix = new Matrix();
        // Rotation is applied to the sampled bitmap with filtering. 90 or 270 swaps the sides, so
        // a 1000x750 sample becomes 750x1000.
        matrix.postRotate(rotate);
        bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(),
                matrix, true);
        photoView.setImageBitmap(bmp);
    }

    @Override
    public void showFeedbackSent() {
        ToastHelper.showInfoToast(getActivity(), R.string.feedback_was_sent);
        // RESULT_OK before finish lets the starting fragment's onActivityResult see a success.
        // FeedbackGroupsFragment reloads the user's feedback when it does.
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Started here and stopped in onPause(); presenter must already be set.
        presenter.start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                  ViewGroup container, Bundle savedInstanceState) {
        // Views are looked up by hand. All five are used later without null checks, so this layout
        // must contain each id.
        View view = inflater.inflate(R.layout.fragment_photo_confirmition, null);
        titleView = (TextView) view.findViewById(ru.quavinia.android.R.id.title);
        textView = (HtmlTextView) view.findViewById(ru.quavinia.android.R.id.text);
        acceptView = (TextView) view.findViewById(ru.quavinia.android.R.id.accept);
        photoView = (ImageView) view.findViewById(ru.quavinia.android.R.id.photo);
        submitButton = (Button) view.findViewById(ru.quavinia.android.R.id.submit);
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        presenter.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                  String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // Request code 1 matches the storage permission request from the photo click. The
                // picker opens with code 2 only when every result is granted.
                if (PermissionUtils.allGranted(grantResults)) {
                    NavigationUtils.pickImage(this, 2);
                } else {
                    ToastHelper.showInfoToast(getContext(), R.string.need_access_photos);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void showPhoto(Uri uri) {
        // photoUri is replaced only when a path resolves, so a failed pick keeps any earlier
        // choice.
        String tempPath = getPathFromUri(uri);
        if (!TextUtils.isEmpty(tempPath)) {
            photoUri = uri;
            loadScaledPhoto(tempPath);
        } else {
            ToastHelper.showErrorToast(getActivity(), R.string.incorrect_file_try_other);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final Bundle args = getArguments();
        if (args != null) {
            titleView.setText(args.getString("title"));
            HtmlTextHelper.setHtmlTextFromContext(getActivity(), textView,
                    args.getString("text"),
                    false, null);
        }

        // When requestPermissions returns true the picker opens at once. Otherwise the picker can
        // only open later, from onRequestPermissionsResult under code 1.
        photoView.setOnClickListener(v -> {
            if (PermissionUtils.requestPermissions(this,
                    1,
                    Manifest.permission.READ_EXTERNAL_STORAGE)) {
                NavigationUtils.pickImage(this, 2);
            }
        });

        submitButton.setOnClickListener(v -> {
            if (photoUri != null) {
                // The path is resolved again from the stored Uri at send time. An empty path sends
                // nothing and shows no message.
                String tempPath = getPathFromUri(photoUri);
                if (!TextUtils.isEmpty(tempPath)) {
                    presenter.sendPhoto(tempPath);
                }
            } else {
                showMessageRes(R.string.choose_photo);
            }
        });
    }

    @Override
    public void setPresenter(PhotoConfirmationContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public boolean isActive() {
        // Reports attachment through isAdded(), which is false before attach and after detach.
        return isAdded();
    }

    @Override
    public void showVerification(PhotoVerifyList.PhotoVerify photo) {
        // Glide loads the remote photo into the same ImageView used for the local preview. The
        // text below joins a relative date and a verified or rejected label with a space.
        // Date(long) takes milliseconds, so getTimestamp() is read as milliseconds since the
        // epoch.
        GlideApp.with(getContext()).load(photo.getPhotoUrl()).into(photoView);
        acceptView.setVisibility(View.VISIBLE);
        acceptView.setText(String.format("%s %s",
                TimeUtils.formatRelativeDate(getContext(), new Date(photo.getTimestamp())),
                getString(photo.isAccepted() ? R.string.photo_has_been_verified
                        : R.string.photo_was_rejected)));
    }

    @Override
    public Uri getPhotoUri() {
        return photoUri;
    }

    @Override
    public void setPhotoUri(Uri photoUri) {
        this.photoUri = photoUri;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Uses the same "pick_image_path" key that onSaveInstanceState() writes; the photo is not redrawn here.
            photoUri = (Uri) savedInstanceState.get("pick_image_path");
        }
    }

    @Override
    public void showErrorMessage(String errorText) {
        ToastHelper.showInfoToast(getActivity(), errorText);
    }

    @Override
    public void showMessageRes(@StringRes int msgId) {
        ToastHelper.showInfoToast(getActivity(), msgId);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved even when null; onCreate reads it back under the same key.
        outState.putParcelable("pick_image_path", photoUri);
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.stop();
    }
}
