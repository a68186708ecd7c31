/*
 * Shows a feedback form for one category, checks its input and sends it with an optional photo and
 * device details through the request manager. onCreateView injects the views and reads the
 * category from the arguments, either a full FeedbackCategory or just an id from which a default
 * category is built. It then records login state, builds the device-info JSON and binds the
 * category. onViewCreated makes the photo view start a permission check and image pick; the picked
 * image returns through onActivityResult, is resolved to a file path, previewed at reduced size
 * and rotated by its EXIF tag. That path decides which request submitFeedback sends, and a
 * finished request closes the activity with RESULT_OK.
 */
package ru.quavinia.android.ui.feedback;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.foxykeep.datadroid.requestmanager.Request;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.object.FeedbackCategory;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.ui.common.BaseFragment;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.HtmlTextHelper;
import ru.quavinia.android.utils.MediaContentUtil;
import ru.quavinia.android.utils.NavigationUtils;
import ru.quavinia.android.utils.PermissionUtils;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.utils.network.EmailUtils;
import ru.quavinia.android.views.HtmlTextView;
import ru.open24.android.R;

import static android.app.Activity.RESULT_OK;

public class SendFeedbackFragment extends BaseFragment {
    /**
     * Path of the chosen photo, set by loadPhoto and reset to null when the file cannot be used;
     * whether it is empty decides in submitFeedback if a file is attached.
     */
    private String photoPath;
    /**
     * Set in onCreateView from whether a stored login exists; when true the name and email block
     * is hidden and skipped by validation.
     */
    private boolean loggedIn;

    /**
     * The package-visible view fields below are filled by the generated view injector during
     * onCreateView and are null before that.
     */
    TextView title;

    HtmlTextView text;

    EditText email;

    EditText login;

    EditText message;

    View noauthForm;

    View form;

    ImageView photo;

    /**
     * Request codes for the image picker and the storage permission prompt; each callback acts
     * only on its own code.
     */
    private static final int REQUEST_PICK_PHOTO = 2;
    private static final int REQUEST_PERMISSION_PHOTO = 1;

    /**
     * Formats the timestamp in the device JSON to the minute, using the default locale and time
     * zone.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    /**
     * JSON string built in onCreateView and attached to the outgoing request as json_info.
     */
    private String deviceInfoJson;
    /**
     * Sent as category_id; taken from getName() of a parcelled category, otherwise from the
     * category_id argument.
     */
    private String categoryId;

    /**
     * The two factories store different argument keys; onCreateView checks for "category" first
     * and falls back to "category_id".
     */
    public static SendFeedbackFragment newInstance(FeedbackCategory category) {
        Bundle params = new Bundle();
        params.putParcelable("category", category);
        SendFeedbackFragment fragment = new SendFeedbackFragment();
        fragment.setArguments(params);
        return fragment;
    }

    public static SendFeedbackFragment newInstanceById(String categoryId) {
        Bundle params = new Bundle();
        params.putString("category_id", categoryId);
        SendFeedbackFragment fragment = new SendFeedbackFragment();
        fragment.setArguments(params);
        return fragment;
    }

    /**
     * Gathers OS release, device name, screen size in pixels (e.g. "1080x1920"), current time and
     * total internal and external storage into one JSON object. If a put throws JSONException the
     * trace is printed, the keys after it are not added and the partial object is still returned.
     */
    private String buildDeviceInfo() {
        final String formattedDate = dateFormat.format(Calendar.getInstance().getTime());
        DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
        String screenSize = metrics.widthPixels + "x" + metrics.heightPixels;

        JSONObject object = new JSONObject();
        try {
            object.put("android", Build.VERSION.RELEASE);
            object.put("device", Build.DEVICE);
            object.put("screen", screenSize);
            object.put("time", formattedDate);
            object.put("internal_memory", getInternalStorageSize());
            // External memory is stored as an empty string when external storage is not mounted.
            object.put("external_memory", getExternalStorageSize());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * Fills the screen from the category fields as they are used here: description is the title,
     * color holds the HTML body, and iconUrl decides whether the text form is shown.
     */
    private void bindCategory(FeedbackCategory category) {
        title.setText(category.getDescription());
        String htmlText = category.getColor();
        htmlText = htmlText.replaceAll("exampleapp\\:\\/\\/",
                String.format("%s://", "exampleapp2"));
        HtmlTextHelper.setHtmlTextFromContext(getActivity(), text, htmlText, false, null);
        // Only the value "textarea", compared case-insensitively, shows the message form; any
        // other value hides it.
        boolean showForm = category.getIconUrl().equalsIgnoreCase("textarea");
        form.setVisibility(showForm ? View.VISIBLE : View.GONE);
        // The name and email block appears only for users who are not logged in.
        noauthForm.setVisibility(loggedIn ? View.GONE : View.VISIBLE);
    }

    /**
     * Stores the path first and then previews it; an empty path only shows an error toast and
     * leaves photoPath empty, so the request is sent without a file.
     */
    private void loadPhoto(String photoPath) {
        this.photoPath = photoPath;

        if (TextUtils.isEmpty(this.photoPath)) {
            ToastHelper.showInfoToast(getActivity(), R.string.incorrect_file);
            return;
        }

        // correct photo orientation
        int rotationAngle = 0;
        try {
            ExifInterface ei = new ExifInterface(this.photoPath);
            // A missing tag defaults to 1, the EXIF normal orientation, which keeps the angle at
            // 0; an unreadable file prints the IOException and also keeps 0.
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);

            if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                rotationAngle = 180;
                Crashlytics.log(3, "ORIENTATION", "180");
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                rotationAngle = 270;
                Crashlytics.log(3, "ORIENTATION", "270");
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                rotationAngle = 90;
                Crashlytics.log(3, "ORIENTATION", "90");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Clears the old preview first, so if decoding fails below the view stays empty.
        photo.setImageBitmap(null);
        int targetW = 300;
        int targetH = 300;

        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        // The first pass reads only the image dimensions without allocating pixels, so
        // inSampleSize can be chosen for the 300x300 target before the real decode.
        bmOptions.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(this.photoPath, bmOptions);

        bmOptions.inSampleSize = MediaContentUtil.calculateInSampleSize(bmOptions, targetW, targetH);
        bmOptions.inJustDecodeBounds = false;

        Bitmap bitmap = BitmapFactory.decodeFile(this.photoPath, bmOptions);

        // A null bitmap means the file could not be decoded as an image; photoPath is cleared so
        // the request is sent without a file.
        if (bitmap == null) {
            ToastHelper.showInfoToast(getActivity(), R.string.incorrect_file);
            this.photoPath = null;
            return;
        }

        Matrix matrix = new Matrix();
        // Rotates the downsampled bitmap by the EXIF angle so the preview is upright; for
        // ROTATE_90 the preview turns 90 degrees and its width and height swap, while angle 0
        // gives an unrotated copy.
        matrix.postRotate(rotationAngle);
        photo.setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the root's XML layout parameters are not resolved
        // against the container.
        View view = inflater.inflate(R.layout.fragment_send_feedback, null);
        initActionBar();
        // Views must be injected before bindCategory runs, since it writes into them.
        ButterKnife.inject(this, view);

        Bundle params = getArguments();

        // Without arguments nothing is bound, and categoryId and deviceInfoJson stay null.
        if (params != null) {
            FeedbackCategory category;
            if (params.containsKey("category")) {
                category = params.getParcelable("category");
                categoryId = category.getName();
            } else {
                categoryId = params.getString("category_id");
                category = new FeedbackCategory();
                category.setName(categoryId);
                category.setDescription(getResources().getString(R.string.send_admin_advice_title));
                category.setColor(getResources().getString(R.string.send_admin_advice_text));
                category.setIconUrl("textarea");
            }

            loggedIn = !TextUtils.isEmpty(AppPreferences.getInstance().getLogin());

            deviceInfoJson = buildDeviceInfo();

            bindCategory(category);
        }

        return view;
    }

    /**
     * Converts a byte count to whole units, dividing by 1024 with truncation at most twice, then
     * adds comma grouping and a KB or MB suffix. Example: 5,368,709,120 bytes becomes 5,242,880
     * KB, then 5120 MB, giving "5,120MB"; 500 stays "500" with no suffix.
     */
    public String formatSize(long size) {
        String suffix = null;

        if (size >= 1024) {
            suffix = "KB";
            size /= 1024;
            if (size >= 1024) {
                suffix = "MB";
                size /= 1024;
            }
        }

        StringBuilder resultBuffer = new StringBuilder(Long.toString(size));

        // Inserts commas from the right every three digits: "1234567" gets a comma at offset 4 and
        // then at offset 1, giving "1,234,567".
        int commaOffset = resultBuffer.length() - 3;
        while (commaOffset > 0) {
            resultBuffer.insert(commaOffset, ',');
            commaOffset -= 3;
        }

        if (suffix != null) {
            resultBuffer.append(suffix);
        }
        return resultBuffer.toString();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Only successful results for the picker code are handled; everything else stops after the
        // superclass call.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_PICK_PHOTO:
                    Uri fileUri = data.getData();
                    if (fileUri == null) {
                        ToastHelper.showInfoToast(getActivity(), R.string.incorrect_file);
                        photoPath = null;
                    } else {
                        // When the URI has no filesystem path, its content is copied to a
                        // temporary file and that path is used; if both fail, the user is asked to
                        // pick another file.
                        String path = MediaContentUtil.getPath(getActivity(), fileUri);
                        if (TextUtils.isEmpty(path)) {
                            path = MediaContentUtil.copyToTempFile(getActivity(), fileUri);
                        }
                        if (!TextUtils.isEmpty(path)) {
                            loadPhoto(path);
                        } else {
                            ToastHelper.showErrorToast(getActivity(), R.string.incorrect_file_try_other);
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSION_PHOTO:
                // Granting the permission opens the picker at once, the same step the click
                // handler takes when requestPermissions returns true.
                if (PermissionUtils.allGranted(grantResults)) {
                    NavigationUtils.pickImage(this, REQUEST_PICK_PHOTO);
                } else {
                    ToastHelper.showInfoToast(getContext(), R.string.need_access_photos);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Replaces the action bar's home icon and title with a custom view that shows the help page
     * title.
     */
    public void setupActionBar(AppCompatActivity activity) {
        activity.getSupportActionBar().setDisplayShowHomeEnabled(false);
        activity.getSupportActionBar().setDisplayShowTitleEnabled(false);

        LayoutInflater inflater = LayoutInflater.from(activity);
        View customActionBarView = inflater.inflate(R.layout.action_bar_simple, null);

        TextView titleTextView = ((TextView) customActionBarView.findViewById(ru.quavinia.android.R.id.action_bar_title));
        titleTextView.setText(getString(R.string.page_help));

        activity.getSupportActionBar().setCustomView(customActionBarView);

        activity.getSupportActionBar().setDisplayShowCustomEnabled(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        photo.setOnClickListener(v -> {
            // When requestPermissions returns true the picker opens immediately; otherwise the
            // picker is opened later from onRequestPermissionsResult.
            if (PermissionUtils.requestPermissions(this, REQUEST_PERMISSION_PHOTO, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                NavigationUtils.pickImage(this, REQUEST_PICK_PHOTO);
            }
        });
    }

    public String getExternalStorageSize() {
        if (isExternalStorageMounted()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            // Block size and count are held as long before multiplying, so the product does not
            // overflow int; e.g. 4096 × 1,000,000 = 4,096,000,000 bytes, which formatSize gives as
            // "3,906MB".
            long blockSize = stat.getBlockSize();
            long totalBlocks = stat.getBlockCount();
            return formatSize(totalBlocks * blockSize);
        }
        return "";
    }

    public String getInternalStorageSize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        return formatSize(totalBlocks * blockSize);
    }

    /**
     * Инициализация Action Bar
     */
    public void initActionBar() {
        if (getActivity() instanceof AppCompatActivity) {
            AppCompatActivity activity = (AppCompatActivity) getActivity();
            setupActionBar(activity);
        }
    }

    /**
     * Checks the input in a fixed order and shows only the first failing message. Email present,
     * email valid and name present are checked only when not logged in; the message text is always
     * required.
     */
    public void submitFeedback() {
        final String email = this.email.getText().toString();
        final String login = this.login.getText().toString();
        final String message = this.message.getText().toString();

        if (TextUtils.isEmpty(email) && !loggedIn) {
            ToastHelper.showErrorToast(getActivity(), getResources().getString(R.string.input_email));
        } else if (!EmailUtils.isValidEmail(email) && !loggedIn) {
            ToastHelper.showErrorToast(getActivity(), getResources().getString(R.string.input_correct_email));
        } else if (TextUtils.isEmpty(login) && !loggedIn) {
            ToastHelper.showErrorToast(getActivity(), getResources().getString(R.string.input_your_name));
        } else if (TextUtils.isEmpty(message)) {
            ToastHelper.showErrorToast(getActivity(), getResources().getString(R.string.input_message_text));
        } else {

            Request request;
            // A chosen photo selects request type 604 with the file path; otherwise type 601 is
            // sent without a file.
            if (!TextUtils.isEmpty(photoPath)) {
                request = new Request(604);
                request.put("file", photoPath);
            } else {
                request = new Request(601);
            }

            // Logged-in users send no name or email.
            if (!loggedIn) {
                request.put("uname", login);
                request.put("email", email);
            }
            request.put("message", message);
            request.put("category_id", categoryId);
            request.put("json_info", deviceInfoJson);

            MyLoveRequestManager.getInstance(getActivity()).execute(request, new DefaultRequestListener(getActivity()) {
                @Override
                public void onRequestFinished(Request request, Bundle resultData) {
                    super.onRequestFinished(request, resultData);
                    FragmentActivity activity = SendFeedbackFragment.this.getActivity();
                    // The response can arrive after the screen is gone, so all UI work is skipped
                    // when getActivity() returns null.
                    if (activity != null) {
                        // Hides the keyboard only when some view has focus, because the window
                        // token is taken from that view.
                        InputMethodManager imm = (InputMethodManager) SendFeedbackFragment.this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (activity.getCurrentFocus() != null) {
                            imm.hideSoftInputFromWindow(SendFeedbackFragment.this.getActivity().getCurrentFocus().getWindowToken(), 0);
                        }
                        // Category id "77", compared case-insensitively, gets a different
                        // confirmation text from every other category.
                        ToastHelper.showInfoToast(SendFeedbackFragment.this.getActivity(), categoryId.equalsIgnoreCase("77") ? R.string.ready : R.string.feedback_was_sent);
                        // Finishes the host activity with RESULT_OK, so the screen that started it
                        // receives a success result.
                        activity.setResult(RESULT_OK);
                        activity.finish();
                    }
                }
            });
        }
    }

    /**
     * Only MEDIA_MOUNTED counts; storage mounted read-only returns false, and its size is then
     * reported as an empty string.
     */
    public boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
}
