/*
 * Shows a bottom-sheet editor for one photo's description, comment and rating flags, album, avatar
 * status and deletion, and sends each change as a request through MyLoveRequestManager.
 * onCreateView reads the photo and login that newInstance stored, then bindViews fills the form,
 * starts the album request and wires the buttons. LoadAlbumsRequestListener later fills the
 * spinner and the parallel albumIds and albumTitles lists. Selecting an album writes its id and
 * title into the photo object, which saveChanges then reads. Results reach the host through the
 * optional PhotoListener before the sheet dismisses itself.
 */
package ru.quavinia.android.ui.photo.edit;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.foxykeep.datadroid.requestmanager.Request;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import ru.quavinia.android.database.contentprovider.UserInfoContentProvider;
import ru.quavinia.android.object.Album;
import ru.quavinia.android.object.Photo;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.ui.common.QuestionDialog;
import ru.quavinia.android.utils.PhotosUtils;
import ru.quavinia.android.utils.ToastHelper;
import ru.open24.android.R;

public class PhotoEditFragment extends BottomSheetDialogFragment {

    /**
     * onPhotoUpdated receives the photo after a successful save, with the new description and
     * flags already applied; onPhotoDeleted receives it after the delete request finishes.
     */
    public interface PhotoListener {
        void onPhotoUpdated(Photo photo);

        void onPhotoDeleted(Photo photo);
    }

    private CheckBox commentsCheckBox;
    private CheckBox denyEvaluateCheckBox;

    private EditText descriptionEditText;
    private Spinner albumSpinner;
    private Button setAsAvatarButton;

    private Photo photo;
    private String login;

    /**
     * Parallel to albumTitles: index i of each holds the id and raw title of the i-th returned
     * album, so one spinner position maps to both. Both are cleared in onCreateView before the
     * album reply appends to them.
     */
    private ArrayList<String> albumIds = new ArrayList<>();
    private ArrayList<String> albumTitles = new ArrayList<>();
    private PhotoListener photoListener;

    /**
     * Stores the photo as a Parcelable and the login under the keys onCreateView reads back, so
     * the fragment has to be created here for onCreateView to find its data.
     */
    public static PhotoEditFragment newInstance(Photo photo, String login) {
        Bundle arguments = new Bundle();
        arguments.putParcelable("photo", photo);
        arguments.putString("login", login);

        PhotoEditFragment fragment = new PhotoEditFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    class LoadAlbumsRequestListener extends DefaultRequestListener {

        public LoadAlbumsRequestListener(Context context) {
            super(context);
        }

        @Override
        public void onRequestFinished(Request request, Bundle data) {
            ArrayList<Album> albums = data.getParcelableArrayList("albums");
            // The albums are read first, but nothing touches views or resources once the fragment
            // has no activity.
            if (getActivity() == null) return;

            List<String> albumTitlesList = new LinkedList<>();
            for (Album album : albums) {
                albumIds.add(album.getId());
                String name = album.getTitle();
                // albumTitles keeps the raw title, possibly empty, while the spinner shows the
                // default album name in its place; the selection listener copies the raw one into
                // the photo.
                albumTitles.add(name);
                if (TextUtils.isEmpty(name)) {
                    name = PhotoEditFragment.this.getString(R.string.default_album_name);
                }
                albumTitlesList.add(name);
            }

            fillAlbumSpinner(albumSpinner, albumTitlesList);

            // A hidden photo selects the last entry. Otherwise the photo's album id is looked up:
            // with ids [a, b, c] and album b, position 1 is selected; an id not in the list gives
            // -1 and the spinner keeps its default selection.
            if (photo.isHidden()) {
                albumSpinner.setSelection(albumSpinner.getAdapter().getCount() - 1);
            } else {
                int position = albumIds.indexOf(photo.getAlbumId());
                if (position != -1) {
                    albumSpinner.setSelection(position);
                }
            }
        }
    }

    /**
     * Sends two requests as one batch, request type 230 carrying the spinner's album and then type
     * 229 carrying the description and flags. Only the 229 reply is acted on, so the photo is
     * updated and the sheet closed once that one finishes.
     */
    private void saveChanges() {
        Request request = new Request(229);
        request.put("login", login);
        request.put("photo_id", photo.getId());
        request.put("album_id", photo.getAlbumId());
        request.put("description", descriptionEditText.getText().toString());

        // Builds key=value pairs each ended by '&'; a checked box sends "on", an unchecked one an
        // empty value. With comments blocked and rating allowed this gives
        // "block_comments=on&block_rate=&strawberry=&".
        StringBuilder additional = new StringBuilder();
        {
            additional.append("block_comments")
                    .append("=")
                    .append(commentsCheckBox.isChecked() ? "on" : "")
                    .append("&");

            additional.append("block_rate")
                    .append("=")
                    .append(denyEvaluateCheckBox.isChecked() ? "on" : "")
                    .append("&");

            additional.append("strawberry=").append("&");
        }
        request.put("additional", additional.toString());

        Request moveToAlbum = new Request(230);
        moveToAlbum.put("login", login);
        moveToAlbum.put("photo_id", photo.getId());
        // The position is -1 while nothing is selected, as before the album reply fills the
        // spinner; the photo's stored album id is sent then.
        moveToAlbum.put("album_id", albumSpinner.getSelectedItemPosition() > -1 ? albumIds.get(albumSpinner.getSelectedItemPosition()) : photo.getAlbumId());

        MyLoveRequestManager.getInstance(getActivity()).sendRequestArray(new Request[]{moveToAlbum, request}, new DefaultRequestListener(getActivity(), false) {

            @Override
            public void onGeneralError() {
                super.onGeneralError();
            }

            @Override
            public void onRequestFinished(Request request, Bundle resultData) {
                // Replies can arrive after the sheet has closed; this check keeps the view reads
                // and dismiss below off a detached fragment.
                if (getActivity() == null || !isAdded()) return;

                if (request.getRequestType() == 229) {
                    ToastHelper.showToast(getActivity(), R.string.data_has_been_changed);
                    photo.setDescription(descriptionEditText.getText().toString());
                    // The checkboxes mean "block", so the enabled flags are stored negated,
                    // matching the inversion bindViews applies when filling them.
                    photo.setCommentsEnabled(!commentsCheckBox.isChecked());
                    photo.setRatingEnabled(!denyEvaluateCheckBox.isChecked());

                    if (photoListener != null) {
                        photoListener.onPhotoUpdated(photo);
                    }

                    dismiss();
                }
            }

            @Override
            public void onRequestCustomError(Request request, Bundle resultData) {
                super.onRequestCustomError(request, resultData);
            }
        });
    }

    /**
     * Success only shows a toast, without updating the photo or calling the listener; a custom
     * error shows the reply's error_message text.
     */
    private void setAsAvatar() {
        Request request = new Request(231);
        request.put("login", login);
        request.put("photo_id", photo.getId());

        MyLoveRequestManager.getInstance(getActivity()).sendRequest(request, new DefaultRequestListener(getActivity()) {

            @Override
            public void onRequestFinished(Request request,
                                      Bundle resultData) {
                ToastHelper.showToast(getActivity(), R.string.photo_was_set_as_avatar);
            }

            @Override
            public void onRequestCustomError(Request request,
                                       Bundle resultData) {
                super.onRequestCustomError(request, resultData);
                String message = resultData
                        .getString("error_message");
                ToastHelper.showErrorToast(getActivity(), message);
            }

        });
    }

    private void deletePhoto() {
        Request request = new Request(233);
        request.put("login", login);
        request.put("photo_id", photo.getId());

        MyLoveRequestManager.getInstance(getActivity()).sendRequest(request, new DefaultRequestListener(getActivity()) {
            @Override
            public void onRequestFinished(Request request, Bundle data) {
                if (getActivity() == null) return;

                ToastHelper.showToast(getActivity(), R.string.photo_was_deleted);
                Intent intent = new Intent();
                intent.putExtra("id", photo.getId());
                intent.putExtra("action", "delete");
                // A reply carrying new_avatar sets the value column of the avatar row (type =
                // "avatar") in UserInfoContentProvider to 1.
                if (data.containsKey("new_avatar")) {
                    ContentValues values = new ContentValues();
                    values.put("value", 1);
                    getActivity()
                            .getContentResolver()
                            .update(UserInfoContentProvider.contentUri, values, "type = ?", new String[]{"avatar"});
                }

                if (photoListener != null) {
                    photoListener.onPhotoDeleted(photo);
                }

                dismiss();
            }
        });
    }

    /**
     * Installs the sheet's toolbar as the activity's support action bar with a close icon as home
     * indicator, so the close press arrives in onOptionsItemSelected. The host has to be an
     * AppCompatActivity, or the cast throws ClassCastException.
     */
    private void setupToolbar(View areaDialog) {
        Toolbar toolbar = (Toolbar) areaDialog.findViewById(ru.quavinia.android.R.id.toolbar);
        TextView titleTextView = (TextView) toolbar.findViewById(ru.quavinia.android.R.id.toolbar_title);

        titleTextView.setText(R.string.action_settings);
        ViewCompat.setPaddingRelative(titleTextView, 0, 0, getResources().getDimensionPixelSize(R.dimen.base_16dp), 0);

        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setHomeAsUpIndicator(R.drawable.ic_close);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
    }


    private void bindViews(View areaDialog) {
        // descriptionEditText and albumSpinner must already be found, which onCreateView does
        // before calling this.
        descriptionEditText.setText(photo.getDescription());

        commentsCheckBox = (CheckBox) areaDialog.findViewById(ru.quavinia.android.R.id.comments_checkbox);
        commentsCheckBox.setChecked(!photo.isCommentsEnabled());

        denyEvaluateCheckBox = (CheckBox) areaDialog.findViewById(ru.quavinia.android.R.id.deny_evaluate_checkbox);
        denyEvaluateCheckBox.setChecked(!photo.isRatingEnabled());

        // The album reply fills albumSpinner asynchronously, so the spinner stays empty until
        // LoadAlbumsRequestListener runs.
        Request request = new Request(214);
        request.put("login", login);
        MyLoveRequestManager.getInstance(getActivity()).sendRequest(request, new LoadAlbumsRequestListener(getActivity()));

        setAsAvatarButton = (Button) areaDialog.findViewById(ru.quavinia.android.R.id.btn_photo_set_as_avatar);
        if (!photo.isAvatar() && !photo.isHidden() && PhotosUtils.hasVisibleAvatar(photo)) {
            setAsAvatarButton.setVisibility(View.VISIBLE);
            setAsAvatarButton.setOnClickListener(v -> {
                setAsAvatar();
            });
        } else {
            setAsAvatarButton.setVisibility(View.GONE);
        }

        View btnPhotoRemove = areaDialog.findViewById(ru.quavinia.android.R.id.btn_photo_remove);
        btnPhotoRemove.setOnClickListener(view -> {
            // The tag lookup keeps repeated taps from stacking confirmation dialogs; deletion
            // starts only from the OK button.
            if (this.getFragmentManager().findFragmentByTag("DELETE_DIALOG_TAG") == null) {
                QuestionDialog.newInstance().setMessageId(R.string.confirm_delete_photo)
                    .setPositiveButton(R.string.ok, dialog -> deletePhoto())
                    .setNegativeButton(R.string.cancel, null)
                    .show(this.getFragmentManager(), "DELETE_DIALOG_TAG");
            }
        });

        albumSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Every selection, including the one the album listener makes after loading,
                // overwrites the photo's album id and title, using the position as the index into
                // both lists.
                if (photo != null && albumIds != null && albumTitles != null) {
                    photo.setAlbumId(albumIds.get(position));
                    photo.setAlbumTitle(albumTitles.get(position));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View areaDialog = inflater.inflate(R.layout.fragment_profile_edit_photo, container, false);

        setupToolbar(areaDialog);

        // Needed for the apply menu and the home item to reach this fragment's menu callbacks.
        setHasOptionsMenu(true);

        // The arguments and the two views are read before bindViews, which needs photo, login,
        // descriptionEditText and albumSpinner.
        login = getArguments().getString("login");
        photo = getArguments().getParcelable("photo");
        albumIds.clear();
        albumTitles.clear();

        descriptionEditText = (EditText) areaDialog.findViewById(ru.quavinia.android.R.id.add_photo_description);
        albumSpinner = (Spinner) areaDialog.findViewById(ru.quavinia.android.R.id.add_photo_album);

        bindViews(areaDialog);

        return areaDialog;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.apply_menu, menu);
    }

    public void fillAlbumSpinner(Spinner spinner, List<String> albums) {
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(),
                R.layout.spinner_text_right_item,
                albums);
        spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_text_right_item);
        spinner.setAdapter(spinnerArrayAdapter);
    }


    public void setPhotoListener(PhotoListener photoListener) {
        this.photoListener = photoListener;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Apply saves; home closes the sheet without saving, discarding edits.
        switch (item.getItemId()) {
            case ru.quavinia.android.R.id.apply:
                saveChanges();
                return true;
            case android.R.id.home:
                dismiss();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }


}
