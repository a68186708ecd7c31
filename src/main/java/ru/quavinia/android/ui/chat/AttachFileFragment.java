/*
 * Lets the user pick one image for a chat contact, previews it and uploads it as a message. A
 * fresh screen opens the system image chooser. Its result resolves to a local file, which is
 * decoded, rotated by its EXIF orientation and shown, or to an http(s) address, which Glide loads.
 * filePath and photoUrl hold the choice and are saved and restored across recreation;
 * sendAttachment picks the request type from whichever one is set. UploadRequestListener hides the
 * progress and, on success, finishes the activity with the returned message as its result.
 */
package ru.quavinia.android.ui.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.foxykeep.datadroid.requestmanager.Request;

import java.io.IOException;

import ru.quavinia.android.glide.GlideApp;
import ru.quavinia.android.object.Message;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.ui.common.ProgressFragment;
import ru.quavinia.android.utils.MediaContentUtil;
import ru.quavinia.android.utils.ToastHelper;
import ru.open24.android.R;

public class AttachFileFragment extends ProgressFragment {

    /**
     * Set by the injector when the view is created.
     */
    ImageView previewImage;

    /**
     * filePath is the chosen local image and photoUrl the chosen remote address; showLocalImage
     * and the http branch of onActivityResult each clear the other one.
     */
    private String filePath, photoUrl;
    /**
     * Read from the arguments in onCreateView and sent with the upload; null if the fragment was
     * created without them.
     */
    private String contact;
    /**
     * True from the moment a request is sent until the finish, general-error or custom-error
     * callback clears it.
     */
    private boolean uploading = false;

    private static final int PICK_FILE_REQUEST = 1;

    public AttachFileFragment() {
        // Required empty public constructor
    }

    /**
     * Putting contact in the arguments keeps it when the system recreates the fragment.
     */
    public static AttachFileFragment newInstance(String contact) {
        final Bundle arg = new Bundle();
        arg.putString("contact", contact);
        final AttachFileFragment res = new AttachFileFragment();
        res.setArguments(arg);
        return res;
    }

    private void showLocalImage(String filePath) {
        this.filePath = filePath;
        this.photoUrl = null;
        if (TextUtils.isEmpty(this.filePath)) {
            ToastHelper.showInfoToast(getActivity(), R.string.incorrect_file);
            this.filePath = null;
            return;
        }

        // Rotation in degrees. Orientations other than 90, 180 and 270, or a failed EXIF read,
        // leave it at 0.
        int rotate = 0;
        try {
            final ExifInterface exif = new ExifInterface(filePath);
            final int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                rotate = 90;
                Crashlytics.log(3, "ORIENTATION", "90");
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                rotate = 180;
                Crashlytics.log(3, "ORIENTATION", "180");
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                rotate = 270;
                Crashlytics.log(3, "ORIENTATION", "270");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The old bitmap is removed first, so a failed decode does not leave the previous image
        // showing.
        previewImage.setImageBitmap(null);

        final BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile only fills in the image's dimensions without
        // allocating pixels, which the sample-size calculation needs.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(this.filePath, options);

        // The sample size is chosen against half the preview's current width and height.
        int targetW = previewImage.getWidth() / 2;
        int targetH = previewImage.getHeight() / 2;

        options.inSampleSize = MediaContentUtil.calculateInSampleSize(options, targetW, targetH);
        options.inJustDecodeBounds = false;

        Bitmap b = BitmapFactory.decodeFile(this.filePath, options);
        // A null bitmap means the file is not a decodable image, so the choice is dropped and
        // sendAttachment will refuse to upload.
        if (b == null) {
            ToastHelper.showInfoToast(getActivity(), R.string.incorrect_file);
            this.filePath = null;
            return;
        }

        Matrix matrix = new Matrix();
        matrix.postRotate(rotate);
        // The rotation is applied by copying into a new bitmap, with filtering on to smooth the
        // rotated pixels.
        final Bitmap b2 = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);
        previewImage.setImageBitmap(b2);
    }

    private void openFilePicker() {
        final Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(Intent.createChooser(intent, getString(R.string.choose_source)), PICK_FILE_REQUEST);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View res = inflater.inflate(R.layout.fragment_attach_file, container, false);
        ButterKnife.inject(this, res);

        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("contact")) {
                contact = args.getString("contact");
            }
        }

        return res;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == PICK_FILE_REQUEST) {
                if (data == null) {
                    ToastHelper.showErrorToast(getActivity(), R.string.incorrect_file_try_other);
                } else {
                    final Uri dataUri = data.getData();
                    if (dataUri == null) {
                        ToastHelper.showInfoToast(getActivity(), R.string.incorrect_file);
                        filePath = null;
                        return;
                    }

                    // When the Uri has no direct file path, the content is copied to a temporary
                    // file and that path is used.
                    String path = MediaContentUtil.getPath(getActivity(), dataUri);
                    if (TextUtils.isEmpty(path)) {
                        path = MediaContentUtil.copyToTempFile(getActivity(), dataUri);
                    }

                    if (!TextUtils.isEmpty(path)) {
                        final Uri filePath = Uri.parse(path);
                        if ("http".equalsIgnoreCase(filePath.getScheme())
                                || "https".equalsIgnoreCase(filePath.getScheme())) {
                            this.filePath = null;
                            this.photoUrl = path;
                            GlideApp
                                    .with(previewImage.getContext())
                                    .load(photoUrl)
                                    .placeholder(R.drawable.placeholder_photo)
                                    .into(previewImage);
                        } else {
                            showLocalImage(path);
                        }
                    } else {
                        ToastHelper.showErrorToast(getActivity(), R.string.incorrect_file_try_other);
                    }
                }
            }
        } else {
            // Cancelling the first pick closes the screen, but cancelling a later pick from the
            // menu keeps the image already chosen.
            final Activity activity = getActivity();
            if (activity != null) {
                if (TextUtils.isEmpty(filePath) && TextUtils.isEmpty(photoUrl)) {
                    activity.finish();
                }
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Adds the attach item, which onOptionsItemSelected handles.
        inflater.inflate(R.menu.attachment_menu, menu);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The picker opens when the screen is first created; a recreated screen keeps its choice.
        if (savedInstanceState == null) {
            openFilePicker();
        } else if (savedInstanceState.getString("file_path") != null) {
            showLocalImage(savedInstanceState.getString("file_path"));
        } else if (savedInstanceState.getString("photo_url") != null) {
            photoUrl = savedInstanceState.getString("photo_url");
            GlideApp.with(previewImage.getContext()).load(photoUrl).placeholder(R.drawable.placeholder_photo).into(previewImage);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both keys are written even when null; onViewCreated checks for non-null before using
        // them.
        outState.putString("file_path", filePath);
        outState.putString("photo_url", photoUrl);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case ru.quavinia.android.R.id.attach: {
                // A new pick replaces the current choice.
                openFilePicker();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this, onCreateOptionsMenu is not called and the attach item never appears.
        setHasOptionsMenu(true);
        setWithToolbarOffset(false);
        setLargeBottomPadding(false);
    }

    public void sendAttachment() {
        final boolean hasPhoto = !TextUtils.isEmpty(filePath);
        final boolean hasAttachment = !TextUtils.isEmpty(photoUrl);
        // Exactly one source must be set; neither or both gives the error toast. Example: filePath
        // "/x.jpg" with no photoUrl sends request 315 with key "file", and a photoUrl alone sends
        // 316 with key "photo_file_url".
        if (hasPhoto ^ hasAttachment) {
            // Taps while an upload is pending are ignored silently.
            if (!uploading) {
                uploading = true;
                final Request request = new Request(hasPhoto ? 315 : 316);
                request.put("contact", contact);
                request.put(hasAttachment ? "photo_file_url" : "file", hasAttachment ? photoUrl : filePath);
                setProgressMessageId(R.string.uploading);
                showProgress();
                MyLoveRequestManager.getInstance(getActivity()).execute(request, new UploadRequestListener(getActivity()));
            }
        } else {
            ToastHelper.showErrorToast(getActivity(), R.string.choose_photo);
        }
    }

    /**
     * Finishes without calling setResult, so the caller receives the activity's default cancelled
     * result.
     */
    public void cancelAttachment() {
        final Activity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    private class UploadRequestListener extends DefaultRequestListener {
        private UploadRequestListener(Context ctx) {
            super(ctx);
        }

        @Override
        public void onGeneralError() {
            super.onGeneralError();
            // The progress is hidden and the guard released, and the chosen image is kept, so the
            // user can press send again.
            hideProgress();
            uploading = false;
        }

        @Override
        public void onRequestFinished(Request actionRequest, Bundle resultData) {
            super.onRequestFinished(actionRequest, resultData);
            hideProgress();
            final Activity activity = AttachFileFragment.this.getActivity();
            if (activity != null) {
                uploading = false;
                Intent intent = new Intent();
                // The message parcelable from the response rides back to the caller in the result
                // intent when resultData is present.
                if (resultData != null) {
                    intent.putExtra("message", (Message) resultData.getParcelable("message"));
                }
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }
        }

        @Override
        public void onRequestCustomError(Request actionRequest, Bundle resultData) {
            super.onRequestCustomError(actionRequest, resultData);
            hideProgress();
            // The server's error_message text is shown, and the screen stays open with the same
            // choice.
            ToastHelper.showErrorToast(AttachFileFragment.this.getActivity(), resultData.getString("error_message"));
            uploading = false;
        }
    }
}
