/*
 * Adds a photo to one of the user's albums. The pick button asks for storage permission and opens
 * an image picker. The result becomes either a local file path, previewed as a rotated, scaled,
 * rounded bitmap, or an http(s) address, previewed through Glide. At the same time a request of
 * type 214 loads the albums, keeps the open ones in two parallel lists and fills the spinner. The
 * accept action works only once albums have loaded and sends the photo with the form fields; the
 * uploading flag blocks repeat submits and back presses until a listener callback clears it.
 */
package ru.quavinia.android.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.crashlytics.android.Crashlytics;
import com.foxykeep.datadroid.requestmanager.Request;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import ru.quavinia.android.activities.CreateNewPhotoActivity;
import ru.quavinia.android.glide.GlideApp;
import ru.quavinia.android.object.Album;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.utils.AnimationUtil;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.DrawableUtils;
import ru.quavinia.android.utils.MediaContentUtil;
import ru.quavinia.android.utils.NavigationUtils;
import ru.quavinia.android.utils.PermissionUtils;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.widget.DrawableTopLeftTextView;
import ru.open24.android.R;

public class CreateNewPhotoFragment extends ProgressFragment implements
        CreateNewPhotoActivity.OnBackPressedListener {
    private ImageView previewImage;
    private Button addPhotoButton;
    private EditText descriptionField;
    private Spinner albumSpinner;
    private CheckBox blockCommentsBox;
    private CheckBox blockRateBox;
    private CheckBox setDefaultBox;

    private Uri cameraUri;
    /**
     * photoPath (local file) and photoUrl (remote address) are kept apart: setPhotoPath clears
     * photoUrl, and the remote branch of onActivityResult clears photoPath. uploadPhoto needs
     * exactly one of them.
     */
    private String photoPath;
    private String photoUrl;
    private String capturedFilePath;
    private String login;
    private String albumId;
    /**
     * True while an upload request is in flight; the upload listener's callbacks and the
     * invalid-album path reset it.
     */
    private boolean uploading = false;
    /**
     * Parallel lists: index i of albumTitles and of albumIds describe the same open album, and the
     * spinner shows them in the same order.
     */
    private ArrayList<String> albumTitles = new ArrayList<>();
    private ArrayList<String> albumIds = new ArrayList<>();
    /**
     * Becomes true once the album response is handled; it gates both upload entry points and the
     * apply menu item.
     */
    private boolean albumsLoaded = false;
    private View rulesToggleView;
    private LinearLayout rulesLayout;

    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("H-m-s F-MM-y");


    /**
     * Camera path: turns the Uri into a file path and runs it through the same checks and preview
     * as a picked file.
     */
    private void setPhotoFromUri(Uri photoUri) {
        String photoPath = MediaContentUtil.getPath(getActivity(), photoUri);
        setPhotoPath(photoPath);
    }

    private void showPhotoSelected() {
        addPhotoButton.setBackgroundResource(R.drawable.btn_green);
        addPhotoButton.setText(R.string.change_photo);
        previewImage.setVisibility(View.VISIBLE);
    }

    /**
     * Asks the media scanner to index the file at capturedFilePath so it appears in galleries;
     * called after a camera result.
     */
    private void scanMediaFile() {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(capturedFilePath);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        getActivity().sendBroadcast(mediaScanIntent);
    }

    /**
     * Blank album names are shown as the default album title. Titles are added in albumIds order,
     * so a spinner position is also an index into albumIds, which uploadPhoto relies on.
     */
    private void populateAlbumSpinner() {
        if (getActivity() != null) {
            showProgress();
            List<String> spinnerTitles = new LinkedList<>();
            for (String title : albumTitles) {
                if (TextUtils.isEmpty(title)) {
                    title = getString(R.string.default_album_name);
                }
                spinnerTitles.add(title);
            }

            if (albumSpinner != null && spinnerTitles != null) {
                ArrayAdapter<String> albumArrayAdapter = new ArrayAdapter<>(
                        getActivity(), R.layout.spinner_text_right_item, spinnerTitles);
                albumArrayAdapter.setDropDownViewResource(R.layout.spinner_text_right_item);
                albumSpinner.setAdapter(albumArrayAdapter);
                // Preselects the album passed to newInstance. An id that is not among the open
                // albums, such as a closed one, gives -1 and leaves the spinner's default item.
                if (albumId != null) {
                    int index = albumIds.indexOf(albumId);
                    if (index != -1) {
                        albumSpinner.setSelection(index);
                    }
                }
            }
        }
    }

    private void uploadPhoto() {
        boolean filePathEmpty = TextUtils.isEmpty(photoPath);
        boolean portraitUrlEmpty = TextUtils.isEmpty(photoUrl);
        // XOR requires exactly one source. A picked file gives filePathEmpty=false and
        // portraitUrlEmpty=true, so the check passes. Both empty or both set is refused, and so is
        // a second tap during an upload.
        if (!(filePathEmpty ^ portraitUrlEmpty) || uploading) {
            ToastHelper.showToast(getActivity(), R.string.choose_photo);
        } else {
            showContent();
            uploading = true;
            // A URL source (file path empty) uses request type 254 with the key photo_file_url; a
            // file source uses 226 with the key file.
            int requestCode = filePathEmpty ? 254 : 226;
            Request addPhotoRequest = new Request(requestCode);
            String fileName = portraitUrlEmpty ? "file" : "photo_file_url";
            addPhotoRequest.put(fileName, portraitUrlEmpty ? photoPath : photoUrl);
            addPhotoRequest.put("login", login);
            // Needs at least one open album. With an empty list the spinner reports
            // INVALID_POSITION (-1), so the upload is abandoned and the form is shown again.
            int selectedPosition = albumSpinner.getSelectedItemPosition();
            if (selectedPosition < 0 || selectedPosition >= albumIds.size()) {
                showProgress();
                uploading = false;
                return;
            }
            String selectedAlbumId = albumIds.get(selectedPosition);
            addPhotoRequest.put("album_id", selectedAlbumId);
            addPhotoRequest.put("description", descriptionField.getText().toString());
            addPhotoRequest.put("block_comments", blockCommentsBox.isChecked());
            addPhotoRequest.put("block_rate", blockRateBox.isChecked());
            addPhotoRequest.put("set_default", setDefaultBox.isChecked());

            // The response arrives in UploadRequestListener, which clears uploading and either
            // finishes the activity or shows the error.
            MyLoveRequestManager.getInstance(getActivity()).execute(addPhotoRequest, new UploadRequestListener(getActivity()));
        }
    }

    public static CreateNewPhotoFragment newInstance(String albumId) {
        Bundle args = new Bundle();
        args.putString("album_id", albumId);
        CreateNewPhotoFragment fragment = new CreateNewPhotoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Checks a local file and draws its preview. On an empty path or an undecodable image,
     * photoPath ends up null, so uploadPhoto refuses to send.
     */
    private void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
        // Clearing photoUrl keeps the one-source rule that uploadPhoto checks.
        this.photoUrl = null;


        if (TextUtils.isEmpty(this.photoPath)) {
            ToastHelper.showLongToast(getActivity(), R.string.incorrect_file);
            this.photoPath = null;
            return;
        }

        int orientation = 0;
        try {
            ExifInterface exif = new ExifInterface(this.photoPath);
            int exifOrientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            // Standard EXIF orientation codes: 6 means rotate 90, 3 means 180 and 8 means 270. Any
            // other value, or a read error, leaves the angle at 0.
            if (exifOrientation == 6) {
                Crashlytics.log(Log.DEBUG, "ORIENTATION", "90");
                orientation = 90;
            } else if (exifOrientation == 3) {
                Crashlytics.log(Log.DEBUG, "ORIENTATION", "180");
                orientation = 180;
            } else if (exifOrientation == 8) {
                Crashlytics.log(Log.DEBUG, "ORIENTATION", "270");
                orientation = 270;
            }

        } catch (IOException e) {
            // A failed EXIF read is not fatal: the preview is still drawn, only unrotated.
            e.printStackTrace();
        }


        previewImage.setImageBitmap(null);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the image size, so calculateInSampleSize can choose a sample
        // size for a 300x300 target before the real decode. A large photo is therefore not loaded
        // at full size.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(this.photoPath, options);
        options.inSampleSize = MediaContentUtil.calculateInSampleSize(options, 300, 300);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(this.photoPath, options);
        // decodeFile returns null for content it cannot decode, which is treated as an invalid
        // file.
        if (bitmap == null) {
            ToastHelper.showLongToast(getActivity(), R.string.incorrect_file);
            this.photoPath = null;
            return;
        }

        Matrix matrix = new Matrix();
        matrix.postRotate(orientation);
        // Rotates by the EXIF angle; with orientation 0 the copy comes out unrotated.
        Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true);

        int avatarSize = previewImage.getResources().getDimensionPixelSize(R.dimen.base_120dp);
        // Both sides are set to the same pixel size, so the preview is square whatever the shape
        // of the source.
        rotatedBitmap = Bitmap.createScaledBitmap(rotatedBitmap, avatarSize, avatarSize, true);

        Drawable resultDrawable = DrawableUtils.
                createRoundedDrawableWithRadius(previewImage.getResources(),
                        rotatedBitmap, R.dimen.base_4dp);
        previewImage.setImageDrawable(resultDrawable);

        showPhotoSelected();
    }

    /**
     * Binds the preview, pick button, description and album spinner, then starts the album
     * request. login must already be set, and onCreateView does that before calling this.
     */
    private void initViews(View view) {
        showContent();

        previewImage = (ImageView) view.findViewById(ru.quavinia.android.R.id.add_photo_preview);
        addPhotoButton = (Button) view.findViewById(ru.quavinia.android.R.id.btn_add_photo);
        addPhotoButton.setOnClickListener(view1 -> {
            // Request code 3 matches the case in onRequestPermissionsResult. When
            // requestPermissions returns true, the picker opens at once with request code 1, which
            // onActivityResult handles.
            if (PermissionUtils.requestPermissions(CreateNewPhotoFragment.this,
                    3, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                NavigationUtils.pickImage(CreateNewPhotoFragment.this, 1);
            }
        });

        descriptionField = (EditText) view.findViewById(ru.quavinia.android.R.id.add_photo_description);
        albumSpinner = (Spinner) view.findViewById(ru.quavinia.android.R.id.add_photo_album);
        Request createRequest = new Request(214);
        createRequest.put("login", login);
        MyLoveRequestManager.getInstance(getActivity()).execute(createRequest, new PhotoAlbumsLoadRequestListener(getActivity()));
    }

    /**
     * Receives the upload result; each callback sets uploading back to false so the form can be
     * used again.
     */
    private class UploadRequestListener extends DefaultRequestListener {
        private UploadRequestListener(Context context) {
            super(context);
        }

        @Override
        public void onGeneralError() {
            super.onGeneralError();
            showProgress();
            uploading = false;
        }

        @Override
        public void onRequestFinished(Request request, Bundle resultData) {
            // Success sets RESULT_OK for the caller and closes the screen; if the fragment is
            // already detached, nothing is done here.
            if (getActivity() != null) {
                showProgress();
                uploading = false;
                ToastHelper.showLongToast(getActivity(), R.string.photo_is_added);
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        }

        @Override
        public void onRequestCustomError(Request request, Bundle resultData) {
            super.onRequestCustomError(request, resultData);
            uploading = false;
            showProgress();

            // Shows the server's error_message taken from the result bundle.
            ToastHelper.showToast(getActivity(), resultData.getString("error_message"));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_profile_add_photo, container, false);
        rulesToggleView = rootView.findViewById(ru.quavinia.android.R.id.rules_expanded);
        rulesLayout = (LinearLayout) rootView.findViewById(ru.quavinia.android.R.id.rules);

        blockCommentsBox = (CheckBox) rootView.findViewById(ru.quavinia.android.R.id.block_comments);
        blockRateBox = (CheckBox) rootView.findViewById(ru.quavinia.android.R.id.block_rate);
        setDefaultBox = (CheckBox) rootView.findViewById(ru.quavinia.android.R.id.set_default);

        // login and albumId must be read before initViews, which sends the album request with
        // login; albumId is later used to preselect the spinner.
        login = AppPreferences.getInstance().getLogin();
        Bundle args = getArguments();
        if (args != null && args.containsKey("album_id")) {
            albumId = args.getString("album_id");
        }

        setupActionBar();
        initViews(rootView);
        setHasOptionsMenu(true);


        int paddingSmall = getResources().getDimensionPixelSize(R.dimen.base_5dp);
        int paddingMedium = getResources().getDimensionPixelSize(R.dimen.base_14dp);

        // Rule rows are inserted at child index i+1, after the layout's first child, so with 3
        // rules they take indexes 1 to 3.
        for (int i = 0; i < getResources().getStringArray(R.array.upload_photo_rules).length; i++) {
            TextView tvRules = new DrawableTopLeftTextView(getContext());
            TextViewCompat.setTextAppearance(tvRules, R.style.AppTextAppearance_Text2);
            tvRules.setTextColor(ContextCompat.getColor(tvRules.getContext(),
                    R.color.text_color2));
            tvRules.setPadding(paddingMedium, paddingSmall, paddingMedium, paddingSmall);
            tvRules.setText(getResources().getStringArray(R.array.upload_photo_rules)[i]);
            Drawable drawable = ContextCompat.getDrawable(tvRules.getContext(), R.drawable.ic_rule_item);
            TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(tvRules, drawable, null, null, null);
            tvRules.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.base_20dp));
            rulesLayout.addView(tvRules, i + 1);
        }

        for (int i = 0; i < getResources().getStringArray(R.array.upload_photo_other).length; i++) {
            TextView tvOther = new DrawableTopLeftTextView(getContext());
            TextViewCompat.setTextAppearance(tvOther, R.style.AppTextAppearance_Text2);
            tvOther.setTextColor(ContextCompat.getColor(tvOther.getContext(),
                    R.color.text_color2));
            tvOther.setPadding(paddingMedium, paddingSmall, paddingMedium, paddingSmall);
            tvOther.setText(getResources().getStringArray(R.array.upload_photo_other)[i]);
            Drawable drawable = ContextCompat.getDrawable(tvOther.getContext(), R.drawable.ic_rule_item);
            TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(tvOther, drawable, null, null, null);
            tvOther.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.base_20dp));
            // Other rows start at rulesCount+2, which leaves one child of the layout between the
            // two groups: with 3 rules the order is first, r0, r1, r2, second, o0 and so on. The
            // layout therefore needs at least two children of its own.
            rulesLayout.addView(tvOther, getResources().getStringArray(R.array.upload_photo_rules).length + i + 2);
        }

        return rootView;
    }

    @Override
    public void handleBackPressed() {
        // Back is swallowed during an upload; UploadRequestListener clears the flag when the
        // request ends.
        if (uploading) {
            return;
        }

        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK is handled; a cancelled picker or camera leaves the current selection as
        // it was.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                Uri photoUri = data.getData();
                if (photoUri == null) {
                    ToastHelper.showLongToast(getActivity(), R.string.incorrect_file);
                    photoPath = null;
                    return;
                }
                // When the Uri cannot be mapped to a path, the content is copied to a temporary
                // file so that a local path can still be used.
                String photoFilePath = MediaContentUtil.getPath(getActivity(), photoUri);
                if (TextUtils.isEmpty(photoFilePath)) {
                    photoFilePath = MediaContentUtil.copyToTempFile(getActivity(), photoUri);
                }

                if (!TextUtils.isEmpty(photoFilePath)) {
                    Uri parsedUri = Uri.parse(photoFilePath);
                    // A result that is an http or https address is kept as photoUrl and sent by
                    // URL. Its preview is loaded through Glide instead of being decoded from disk.
                    if ("http".equalsIgnoreCase(parsedUri.getScheme()) || "https".equalsIgnoreCase(parsedUri.getScheme())) {
                        photoPath = null;
                        photoUrl = photoFilePath;

                        showPhotoSelected();
                        GlideApp.with(previewImage.getContext()).asBitmap().load(photoUrl)
                                .placeholder(R.drawable.ph_avatar_small)
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                        Drawable resultDrawable = DrawableUtils.
                                                createRoundedDrawableWithRadius(previewImage.getResources(),
                                                        resource, R.dimen.base_4dp);
                                        previewImage.setImageDrawable(resultDrawable);
                                    }
                                });

                        return;
                    }

                    // Anything else is treated as a local file path.
                    setPhotoPath(photoFilePath);
                } else {
                    ToastHelper.showToast(getActivity(), R.string.incorrect_file_try_other);
                }
            } else if (requestCode == 2) {
                setPhotoFromUri(cameraUri);
                scanMediaFile();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Matches the request code used by the pick button; the picker opens only when every
            // permission was granted.
            case 3:
                if (PermissionUtils.allGranted(grantResults)) {
                    NavigationUtils.pickImage(CreateNewPhotoFragment.this, 1);
                } else {
                    ToastHelper.showLongToast(getContext(), R.string.need_access_photos);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Replaces the title with a custom view whose second image works as the accept button, guarded
     * the same way as the apply menu item.
     */
    public void configureActionBar(AppCompatActivity activity) {
        activity.getSupportActionBar().setDisplayShowHomeEnabled(false);
        activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
        View view = LayoutInflater.from(activity).inflate(R.layout.action_bar_with_images, null);

        TextView actionBarTitle = (TextView) view.findViewById(ru.quavinia.android.R.id.action_bar_title);
        actionBarTitle.setText(getString(R.string.add_user_photo));

        ImageView menuDone = (ImageView) view.findViewById(ru.quavinia.android.R.id.second_image);
        menuDone.setImageResource(R.drawable.ic_action_accept);
        menuDone.setOnClickListener(view1 -> {
            if (!albumsLoaded || uploading) {
                return;
            }

            uploadPhoto();
        });
        activity.getSupportActionBar().setCustomView(view);
        activity.getSupportActionBar().setDisplayShowCustomEnabled(true);
    }

    /**
     * Apply stays disabled until the album list arrives; PhotoAlbumsLoadRequestListener calls
     * invalidateOptionsMenu so that this runs again.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem applyMenu = menu.findItem(ru.quavinia.android.R.id.apply);
        if (applyMenu != null) {
            applyMenu.setEnabled(albumsLoaded);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.apply_menu, menu);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setLargeBottomPadding(false);

        // isShown decides the direction: a visible rules block collapses and a hidden one expands.
        // Tapping the block itself also collapses it.
        rulesToggleView.setOnClickListener(view1 -> {
            if (rulesLayout.isShown()) {
                AnimationUtil.collapse(rulesLayout);
            } else {
                AnimationUtil.expand(rulesLayout);
            }
        });

        rulesLayout.setOnClickListener(view1 -> AnimationUtil.collapse(rulesLayout));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != ru.quavinia.android.R.id.apply) {
            return super.onOptionsItemSelected(item);
        }

        // The tap is consumed but ignored until albums are loaded, and while an upload is running.
        if (!albumsLoaded || uploading) {
            return true;
        }

        uploadPhoto();

        return true;
    }

    @Override
    protected int getContentViewId() {
        return ru.quavinia.android.R.id.progress;
    }

    @Override
    protected int getProgressViewId() {
        return ru.quavinia.android.R.id.content;
    }


    /**
     * Handles the album list response: rebuilds both parallel lists from the open albums only,
     * refills the spinner, then allows uploading and refreshes the menu.
     */
    class PhotoAlbumsLoadRequestListener extends DefaultRequestListener {
        public PhotoAlbumsLoadRequestListener(Context context) {
            super(context);
        }

        @Override
        public void onRequestFinished(Request request, Bundle resultData) {
            super.onRequestFinished(request, resultData);

            ArrayList<Album> albums = resultData.getParcelableArrayList("albums");
            // Clearing first means a repeated response replaces the lists instead of appending
            // duplicates.
            albumTitles.clear();
            albumIds.clear();

            //убираем доступ к закрытым альбомам!
            for (Iterator<Album> it = albums.iterator(); it.hasNext(); ) {
                Album album = it.next();
                if (!album.isClosed()) {
                    albumTitles.add(album.getName());
                    albumIds.add(album.getId());
                }
            }

            populateAlbumSpinner();
            // Set even when no open albums came back; uploadPhoto then finds no valid spinner
            // position and stops.
            albumsLoaded = true;

            Activity activity = getActivity();
            if (activity != null) {
                activity.invalidateOptionsMenu();
            }
        }
    }

    /**
     * Only an AppCompatActivity host gets the custom action bar and with it the accept image;
     * other hosts rely on the apply menu item.
     */
    public void setupActionBar() {
        if (getActivity() instanceof AppCompatActivity) {
            configureActionBar((AppCompatActivity) getActivity());
        }
    }
}
