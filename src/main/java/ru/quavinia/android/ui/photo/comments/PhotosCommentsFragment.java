/*
 * Shows the comments on one photo in a bottom sheet and lets the user post text or sticker
 * comments, reply to a comment, delete one or all comments, and restore a deleted one. onStart
 * starts the sticker and comment loads. LoadCommentsRequestListener flattens the server's comment
 * tree into a list and builds a new adapter on each load, and posting, deleting or restoring a
 * single comment reloads the list afterwards. The input area switches between the soft keyboard,
 * an emoji panel and a sticker panel, tracked by stickersMode and switchingInput. The comment
 * selected in the adapter serves as the reply parent and as the target of the toolbar delete
 * action.
 */
package ru.quavinia.android.ui.photo.comments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.foxykeep.datadroid.requestmanager.Request;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;

import java.util.ArrayList;

import ru.quavinia.android.object.Comment;
import ru.quavinia.android.object.StickerMessage;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.ui.common.PaddingDividerItemDecorator;
import ru.quavinia.android.ui.common.QuestionDialog;
import ru.quavinia.android.ui.stickers.StickersFragment;
import ru.quavinia.android.utils.AndroidUtils;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.widget.AppEmojiconsFragment;
import ru.open24.android.R;

/**
 * The emoji and sticker listener interfaces are how the child emoji and sticker fragments send
 * clicks back here, which then edit messageField or post a comment.
 */
public class PhotosCommentsFragment extends BottomSheetDialogFragment implements EmojiconGridFragment.OnEmojiconClickedListener,
        EmojiconsFragment.OnEmojiconBackspaceClickedListener, StickersFragment.OnStickerClickListener, AppEmojiconsFragment.OnEmojiClickListener {
    private View rootView;
    private TextView toolbarTitle;

    private View progressView;

    /**
     * photoId and ownerLogin come from the arguments written by newInstance, under the keys "id"
     * and "login".
     */
    private long photoId;
    private String ownerLogin;
    /**
     * The login of the current user, read from AppPreferences in onCreateView. Comparing it with
     * ownerLogin decides who can see the delete action and which comment actions are offered.
     */
    private String userLogin;
    private RecyclerView commentsList;
    private LinearLayoutManager layoutManager;
    /**
     * Holds the current load request, so the error callbacks can tell whether a failure belongs to
     * it before they release the commentsLoading gate.
     */
    private Request commentsRequest;

    /**
     * Stays null until the first comment load finishes with data, so every method that touches it
     * checks for null first.
     */
    private PhotoCommentsAdapter adapter = null;
    private ArrayList<Comment> comments;
    /**
     * The server's comment bundle. Key "0" holds the top-level comments, and each comment id
     * written as a string holds that comment's replies; addCommentTree reads it while the list is
     * rebuilt.
     */
    private Bundle commentsBundle;
    /**
     * Stays null until the sticker load finishes. An adapter built before that gets null here,
     * because the value is passed only when the adapter is created.
     */
    private ArrayList<StickerMessage> stickerMessages = null;
    private StickersFragment stickersFragment;

    private View smilesHolder;
    private View stickersHolder;
    private ImageButton emojiButton;
    private EditText messageField;
    private View sendButton;

    /**
     * stickersMode picks which panel the emoji button opens, and onViewCreated and onPause keep it
     * in AppPreferences. switchingInput is true while a panel is showing in place of the keyboard.
     * commentsLoading stops a second comment load from starting while one is running.
     */
    private boolean stickersMode = false;
    private boolean switchingInput = false;
    private boolean commentsLoading = false;

    /**
     * Stores the photo id and owner login in the arguments, so they are read back in onCreateView
     * after the fragment is recreated.
     */
    public static PhotosCommentsFragment newInstance(long id, String login){
        Bundle args = new Bundle();
        args.putLong("id", id);
        args.putString("login", login);
        PhotosCommentsFragment commentsFragment = new PhotosCommentsFragment();
        commentsFragment.setArguments(args);
        return commentsFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_photo_comments, container, false);
        setupToolbar(rootView);
        userLogin = AppPreferences.getInstance().getLogin();
        progressView = rootView.findViewById(R.id.progress);

        photoId = getArguments().getLong("id");
        ownerLogin = getArguments().getString("login");

        commentsList = (RecyclerView) rootView.findViewById(R.id.comments);

        smilesHolder = rootView.findViewById(R.id.smiles_holder);
        emojiButton = (ImageButton) rootView.findViewById(R.id.show_emoju);
        // When a panel is open, the button closes it and brings back the keyboard. Otherwise it
        // opens the panel for the current mode.
        emojiButton.setOnClickListener(view -> {
            if (isInputSwitching()) {
                hidePanels();
                focusMessageField();
            } else {
                toggleEmojiPanel();
            }
        });

        // smiles
        AppEmojiconsFragment emojiconsFragment = AppEmojiconsFragment.newInstance(false);
        getChildFragmentManager().beginTransaction().replace(R.id.smiles_place, emojiconsFragment).commit();

        stickersHolder = rootView.findViewById(R.id.stickers_holder);

        View messageBlock = rootView.findViewById(R.id.message_input);
        messageBlock.setBackgroundResource(R.color.color9);

        messageField = (EditText) rootView.findViewById(R.id.message_field);
        // Focusing or tapping the text field closes any open panel, so a panel and the keyboard do
        // not show at the same time.
        messageField.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                hidePanels();
            }
        });
        messageField.setOnClickListener(view -> hidePanels());

        // hide attachment field
        rootView.findViewById(R.id.attach_file).setVisibility(View.GONE);

        sendButton = rootView.findViewById(R.id.send_button);
        // Posts whatever text the field holds. The TextWatcher added in onViewCreated hides this
        // button while the field is empty.
        sendButton.setOnClickListener(view -> {
            sendComment();
        });


        return rootView;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Only the photo owner sees the delete item. The title gets 16dp of end padding when the
        // icon is shown and 64dp when it is not.
        boolean isOwner = userLogin.equals(ownerLogin);
        MenuItem deleteAction = menu.findItem(R.id.delete);
        deleteAction.setVisible(isOwner);

        int paddingRightRes = isOwner ? R.dimen.base_16dp : R.dimen.base_64dp;
        ViewCompat.setPaddingRelative(toolbarTitle, 0, 0, getResources().getDimensionPixelSize(paddingRightRes), 0);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The delete icon is wrapped before tinting, so the tint is applied through
        // DrawableCompat.
        inflater.inflate(R.menu.deletion_menu, menu);
        Drawable removeDrawable = menu.findItem(R.id.delete).getIcon();
        removeDrawable = DrawableCompat.wrap(removeDrawable);
        DrawableCompat.setTint(removeDrawable, ContextCompat.getColor(getContext(), R.color.color1));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The last used mode is restored here and saved again in onPause(). The button icon has to
        // match it from the start.
        stickersMode = AppPreferences.getInstance().isLastUsedStickers();
        emojiButton.setImageResource(stickersMode ? R.drawable.ic_sticker : R.drawable.ic_emoticon);

        layoutManager = new LinearLayoutManager(getContext());
        commentsList.setLayoutManager(layoutManager);
        commentsList.addItemDecoration(new PaddingDividerItemDecorator(getContext(), LinearLayoutManager.VERTICAL));

        messageField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // For example, the setText(null) in sendComment empties the field, so this hides
                // the send button again.
                sendButton.setVisibility(TextUtils.isEmpty(charSequence) ? View.GONE : View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        EmojiconsFragment.input(messageField, emojicon);
    }

    @Override
    public void onEmojiconBackspaceClicked(View view) {
        EmojiconsFragment.backspace(messageField);
    }

    /**
     * Despite its name, showKeyboard opens the emoji panel and hides the soft keyboard, so this
     * switches to the emoji panel.
     */
    @Override
    public void onEmoticonClick(View view) {
        showKeyboard();
    }

    @Override
    public void onStickerClick(View view) {
        showStickerPanel();
    }

    /**
     * Turns the sticker's display text into its key through stickersFragment and posts it at once
     * as a comment. Nothing is posted if the sticker panel has not been built yet.
     */
    @Override
    public void onStickerClick(String text) {
        if (stickersFragment != null) {
            postComment(stickersFragment.findStickerKey(text));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // With a comment selected, only that comment is deleted. With no selection, the user is
        // asked to confirm deleting all comments.
        if (item.getItemId() == R.id.delete) {
            boolean selectedComment = adapter != null && adapter.getSelectedComment() != null;
            if (selectedComment) {
                showDeleteCommentDialog(adapter.getSelectedComment());
            } else {
                confirmDeleteAllComments();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        // Both loads run on every start. loadComments does nothing if a comment load is still in
        // progress.
        super.onStart();
        loadStickers();
        loadComments();
    }

    @Override
    public void onPause() {
        super.onPause();
        AppPreferences.getInstance().setLastUsedStickers(stickersMode);
    }

    /**
     * Makes the sheet's toolbar the action bar of the host activity, which must be an
     * AppCompatActivity. setHasOptionsMenu is needed so that onCreateOptionsMenu and
     * onPrepareOptionsMenu are called.
     */
    private void setupToolbar(View rootView) {
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        toolbarTitle.setText(R.string.comments);
        int secondGap = rootView.getResources().getDimensionPixelSize(R.dimen.base_16dp);
        ViewCompat.setPaddingRelative(toolbarTitle, 0, 0, secondGap, 0);

        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
        ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        setHasOptionsMenu(true);
    }

    /**
     * Resets the button icon for the current mode and brings the keyboard up on the text field.
     */
    private void focusMessageField() {
        emojiButton.setImageResource(stickersMode ? R.drawable.ic_sticker : R.drawable.ic_emoticon);
        messageField.requestFocus();
        AndroidUtils.showKeyboard(messageField);
    }

    /**
     * Hides only the panel that matches the current mode, then clears switchingInput so the next
     * button press opens a panel again.
     */
    public void hidePanels() {
        if (stickersMode) {
            hideStickerPanel();
        } else {
            hideEmojiPanel();
        }
        switchingInput = false;
    }

    public boolean isInputSwitching() {
        return switchingInput;
    }

    /**
     * Opens the panel of the last used mode. showKeyboard opens the emoji panel, not the keyboard.
     */
    private void toggleEmojiPanel() {
        if (stickersMode) {
            showStickerPanel();
        } else {
            showKeyboard();
        }
    }

    /**
     * Invalidating the menu makes onPrepareOptionsMenu run again and pick up the new selection.
     * The isAdded check covers calls from request callbacks that finish after the fragment is
     * detached.
     */
    private void refreshOptionsMenu() {
        if (isAdded()) {
            getActivity().invalidateOptionsMenu();
        }
    }

    private void confirmDeleteAllComments() {
        QuestionDialog.newInstance().setMessageId(R.string.confirm_delete_photos_comments)
                .setPositiveButton(R.string.ok, view -> deleteAllComments())
                .setNegativeButton(R.string.cancel, null)
                .show(getFragmentManager(), "PhotosCommentsFragment");
    }

    @Deprecated
    private void showCommentActions(final Comment comment, final int position){
        boolean isOwner = userLogin.equals(ownerLogin);
        boolean isDeleted = comment.isDeleted();
        if (!isOwner || !isDeleted) {
            new AlertDialog.Builder(getActivity()).setItems(isOwner ? R.array.comments_actions : R.array.comments_reply_actions, (dialog, which) -> {
                switch (which){
                    case 0:{
                        if(adapter != null){
                            adapter.setSelectedComment(comment, position);
                            refreshOptionsMenu();
                        }
                        break;
                    }
                    case 1:{
                        showDeleteCommentDialog(comment);
                        break;
                    }
                }
            }).setNeutralButton(R.string.cancel, null).show();
        } else {
            new AlertDialog.Builder(getActivity()).setItems(R.array.comments_restore, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0: {
                            // After the user confirms, this sends request 811 with the photo id,
                            // comment id and object type "p", then reloads the comments when the
                            // request finishes.
                            new AlertDialog.Builder(getActivity()).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Request request = new Request(811);
                                    request.put("object_id", photoId);
                                    request.put("comment_id", comment.getId());
                                    request.put("object_type", "p");
                                    MyLoveRequestManager.getInstance(getActivity()).execute(request, new DefaultRequestListener(getActivity()) {
                                        @Override
                                        public void onRequestFinished(Request request, Bundle resultData) {
                                            super.onRequestFinished(request, resultData);
                                            loadComments();
                                        }
                                    });
                                }
                            }).setNegativeButton(R.string.cancel, null).setMessage(R.string.restore_comment_confirm).show();
                            break;
                        }
                    }
                }
            }).setNeutralButton(R.string.cancel, null).show();
        }
    }

    private void showDeleteCommentDialog(Comment comment) {
        // Sends request 810 for this comment and reloads when it finishes. The selection is
        // cleared right after sending, without waiting for the result.
        new QuestionDialog().setMessageId(R.string.delete_comment_confirm)
                .setPositiveButton(R.string.ok, view -> {
                    Request request = new Request(810);
                    request.put("object_id", photoId);
                    request.put("comment_id", comment.getId());
                    request.put("object_type", "p");
                    MyLoveRequestManager.getInstance(getActivity()).execute(request, new DefaultRequestListener(getActivity()){
                        @Override
                        public void onRequestFinished(Request request, Bundle resultData) {
                            super.onRequestFinished(request, resultData);
                            loadComments();
                        }
                    });
                    if (adapter != null) {
                        adapter.clearSelection();
                        refreshOptionsMenu();
                    }
                }).setNegativeButton(R.string.cancel, null).show(getFragmentManager(), "PhotosCommentsFragment");
    }

    /**
     * Gives the host activity an OK result carrying the adapter's item count. It does nothing
     * before the first load has built an adapter.
     */
    public void setResultCount() {
        if (getActivity() != null && adapter != null) {
            getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("arg_message_count", adapter.getItemCount()));
        }
    }

    /**
     * Reads the count stored by setResultCount, and returns 0 when the extra is missing.
     */
    public static int getMessageCount(Intent data) {
        return data.getIntExtra("arg_message_count", 0);
    }

    // loads the sticker set from the server
    private void loadStickers() {
        Request stickersRequest = new Request(317);
        MyLoveRequestManager.getInstance(getActivity()).execute(stickersRequest, new LoadStickersRequestListener(getActivity()));
    }

    class LoadStickersRequestListener extends DefaultRequestListener {
        LoadStickersRequestListener(Context context) {
            super(context);
        }

        @Override
        public void onRequestFinished(Request request, Bundle resultData) {
            // The sticker panel is added only when a result arrived and getActivity() and isAdded() both hold.
            // stickerMessages is kept for later adapters.
            if (resultData != null && getActivity() != null && isAdded()) {
                stickerMessages = resultData.getParcelableArrayList("sticker_messages");
                stickersFragment = StickersFragment.newInstance(stickerMessages);
                // commitAllowingStateLoss avoids the exception a plain commit throws when the
                // result arrives after the fragment's state has been saved.
                getChildFragmentManager().beginTransaction().replace(R.id.stickers_place, stickersFragment, "Stickers").commitAllowingStateLoss();
            }
        }

        @Override
        public void onRequestCustomError(Request request, Bundle resultData) {
            if (getActivity() != null) {
                // A custom error on the sticker request shows the photo_not_found error toast.
                ToastHelper.showErrorToast(getActivity(), PhotosCommentsFragment.this.getString(R.string.photo_not_found));
            }
        }
    }

    /**
     * The gate is set before the request is sent and cleared by the listener, so repeated starts
     * or reloads cannot stack up parallel loads.
     */
    private void loadComments(){
        if (!commentsLoading) {
            commentsLoading = true;
            commentsRequest = new Request(400);
            commentsRequest.put("object_type", 'p');
            commentsRequest.put("object_id", photoId);
            MyLoveRequestManager.getInstance(getActivity()).execute(commentsRequest, new LoadCommentsRequestListener(getActivity()));
        }
    }

    /**
     * The typed error callbacks release the gate only when the failing request is commentsRequest,
     * while onGeneralError releases it in every case.
     */
    class LoadCommentsRequestListener extends DefaultRequestListener {

        LoadCommentsRequestListener(Context context) {
            super(context);
        }

        @Override
        public void onGeneralError() {
            super.onGeneralError();
            commentsLoading = false;
        }

        @Override
        public void onRequestCustomError(Request request, Bundle resultData) {
            if (request.equals(commentsRequest)) {
                commentsLoading = false;
            }
        }

        @Override
        public void onRequestDataError(Request request) {
            if (request.equals(commentsRequest)) {
                commentsLoading = false;
            }
        }

        @Override
        public void onRequestConnectionError(Request request, int countChanging) {
            if (request.equals(commentsRequest)) {
                commentsLoading = false;
            }
        }

        /**
         * Each finished load rebuilds the list from scratch and creates a new adapter, so any
         * selected comment is lost. The gate is released at the end even when resultData is null.
         */
        @Override
        public void onRequestFinished(Request request, Bundle resultData) {
            super.onRequestFinished(request, resultData);

            if (isAdded()) {
                progressView.setVisibility(View.GONE);
            }
            if (resultData != null) {
                comments = new ArrayList<>();
                //Go deep in the tree
                commentsBundle = resultData.getParcelable("comment");

                if (commentsBundle != null) {
                    // The top-level comments are walked in order and each one pulls in its replies
                    // depth-first. For example, top-level [A(id 5), B(id 9)] with key "5" holding
                    // [C] gives A, C, B, and C gets A's level plus 1.
                    ArrayList<Comment> commentList = commentsBundle.getParcelableArrayList("0");
                    if (commentList != null) {
                        for (int i = 0; i < commentList.size(); i++) {
                            addCommentTree(commentList.get(i));
                        }
                    }
                }

                // context comes from DefaultRequestListener. When it is null, the new list is
                // built but never shown.
                if (context != null) {
                    adapter = new PhotoCommentsAdapter(comments, ownerLogin, userLogin, stickerMessages, null);
                    adapter.setCommentOnClickListener(new PhotoCommentsAdapter.CommentOnClickListener() {
                        @Override
                        public void onUnselectClick(int position) {
                            adapter.clearSelection();
                            refreshOptionsMenu();
                        }

                        @Override
                        public boolean onCommentLongClick(Comment comment, int position) {
                            // A long press on the comment that is already selected, matched by id,
                            // clears the selection. A long press on any other comment selects it.
                            // notifyItemChanged redraws that row, and the menu refresh shows or
                            // hides the single-delete target.
                            Comment selectedComment = adapter.getSelectedComment();
                            if (selectedComment != null && selectedComment.getId() == comment.getId()) {
                                adapter.clearSelection();
                            } else {
                                adapter.setSelectedComment(comment, position);
                            }
                            adapter.notifyItemChanged(position);
                            refreshOptionsMenu();
                            return true;
                        }

                        @Override
                        public void onActionsClick(Comment comment, int position) {
                            showCommentActions(comment, position);
                        }

                        // Replying selects the comment so that the next send includes its id as
                        // parent_id, then moves focus and the keyboard to the text field.
                        @Override
                        public void onReplyClick(Comment comment, int position) {
                            adapter.setSelectedComment(comment, position);
                            messageField.requestFocus();
                            AndroidUtils.showKeyboard(messageField);
                            refreshOptionsMenu();
                        }
                    });
                    commentsList.setAdapter(adapter);
                }
            }
            commentsLoading = false;

        }
    }

    /**
     * Sends the sticker key as the comment text. It closes the sticker panel and clears the field,
     * and otherwise follows the same path as sendComment.
     */
    private void postComment(String stickerText) {
        hideStickerPanel();
        Request request = new Request(227);
        request.put("object_id", photoId);
        request.put("object_type", "p");
        request.put("text", stickerText);
        // A selected comment turns the post into a reply by adding its id as parent_id.
        if (adapter != null && adapter.getSelectedComment() != null) {
            request.put("parent_id", adapter.getSelectedComment().getId());
        }
        messageField.setText(null);
        MyLoveRequestManager.getInstance(getActivity()).execute(request, new DefaultRequestListener(getActivity()) {
            @Override
            public void onRequestFinished(Request request, Bundle resultData) {
                if (adapter != null) {
                    adapter.clearSelection();
                    refreshOptionsMenu();
                }
                loadComments();
            }

            @Override
            public void onRequestCustomError(Request request, Bundle resultData) {
                super.onRequestCustomError(request, resultData);
                // Shows the server's error_message value in an error toast.
                String message = resultData.getString("error_message");
                ToastHelper.showErrorToast(getActivity(), message);
            }
        });
    }

    private void sendComment() {
        Request request = new Request(227);
        request.put("object_id", photoId);
        request.put("object_type", "p");
        // The field is read here and then cleared before the request is sent, so a failed post
        // does not put the text back.
        request.put("text", messageField.getText().toString());
        if (adapter != null && adapter.getSelectedComment() != null) {
            request.put("parent_id", adapter.getSelectedComment().getId());
        }
        messageField.setText(null);
        MyLoveRequestManager.getInstance(getActivity()).execute(request, new DefaultRequestListener(getActivity()){
            @Override
            public void onRequestFinished(Request request, Bundle resultData) {
                if (adapter != null) {
                    adapter.clearSelection();
                    refreshOptionsMenu();
                }
                loadComments();
            }

            @Override
            public void onRequestCustomError(Request request, Bundle resultData) {
                super.onRequestCustomError(request, resultData);
                String message = resultData.getString("error_message");
                ToastHelper.showErrorToast(getActivity(), message);
            }
        });
    }

    /**
     * Sends request 232 with the user's login and the photo id. When it finishes, it shows a
     * toast, clears the adapter, reports the new count to the activity and closes it. Those last
     * three steps happen only if an adapter exists and the activity is still there.
     */
    private void deleteAllComments() {
        Request request = new Request(232);
        request.put("login", userLogin);
        request.put("photo_id", photoId);
        MyLoveRequestManager.getInstance(getActivity()).execute(request, new DefaultRequestListener(getActivity()){
            @Override
            public void onRequestFinished(Request request, Bundle resultData) {
                ToastHelper.showToast(getActivity(), R.string.comments_was_deleted);
                Activity activity = getActivity();
                if (activity != null && adapter != null) {
                    adapter.clearComments();
                    setResultCount();
                    activity.finish();
                }
            }
        });
    }

    /**
     * Turns emoji mode on by setting stickersMode to false, closes the sticker panel, and asks the
     * input method to hide the keyboard. If the call returns false, the emoji panel is shown at
     * once. Otherwise the receiver shows it 200 ms after the input method reports back, which
     * leaves time for the keyboard to close.
     */
    private void showKeyboard() {
        stickersMode = false;
        switchingInput = true;
        hideStickerPanel();

        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        boolean showing = inputMethodManager.hideSoftInputFromWindow(rootView.getWindowToken(), 0, new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                super.onReceiveResult(resultCode, resultData);
                rootView.postDelayed(() -> {
                    emojiButton.setImageResource(R.drawable.ic_keyboard);
                    smilesHolder.setVisibility(View.VISIBLE);
                }, 200L);

            }
        });
        if (!showing) {
            emojiButton.setImageResource(R.drawable.ic_keyboard);
            smilesHolder.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The button icon goes back to the icon for the current mode, sticker or emoticon.
     */
    private void hideEmojiPanel() {
        emojiButton.setImageResource(stickersMode ? R.drawable.ic_sticker : R.drawable.ic_emoticon);
        smilesHolder.setVisibility(View.GONE);
    }

    /**
     * Works like showKeyboard but for stickers. stickersMode is set first, so hideEmojiPanel shows
     * the sticker icon until the keyboard icon replaces it.
     */
    private void showStickerPanel() {
        stickersMode = true;
        switchingInput = true;
        hideEmojiPanel();

        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        boolean showing = inputMethodManager.hideSoftInputFromWindow(rootView.getWindowToken(), 0, new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                super.onReceiveResult(resultCode, resultData);
                rootView.postDelayed(() -> {
                    emojiButton.setImageResource(R.drawable.ic_keyboard);
                    stickersHolder.setVisibility(View.VISIBLE);
                }, 200L);
            }
        });
        if (!showing) {
            emojiButton.setImageResource(R.drawable.ic_keyboard);
            stickersHolder.setVisibility(View.VISIBLE);
        }
    }

    private void hideStickerPanel() {
        emojiButton.setImageResource(stickersMode ? R.drawable.ic_sticker : R.drawable.ic_emoticon);
        stickersHolder.setVisibility(View.GONE);
    }

    /**
     * Adds the comment, then recursively adds its replies, found in commentsBundle under the
     * comment's id as a string. Each reply's level is set to its parent's level plus 1, and
     * top-level comments keep the level the server sent. The recursion goes as deep as the reply
     * tree.
     */
    private void addCommentTree(Comment comment){
        comments.add(comment);

        ArrayList<Comment> child =
                commentsBundle.getParcelableArrayList(Long.toString(comment.getId()));
        if (child != null && child.size() > 0) {
            int level = comment.getLevel() + 1;
            for (int i = 0; i < child.size(); i++) {
                Comment commentChild = child.get(i);
                commentChild.setLevel(level);
                addCommentTree(commentChild);
            }
        }
    }

}
