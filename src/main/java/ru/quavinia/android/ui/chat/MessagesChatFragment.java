/*
 * Shows a one-to-one chat with a single contact. It loads the contact's profile, message history,
 * sticker set and a hidden-photo setting, renders each message's HTML body as a stack of text,
 * link, smile, sticker and image views, and sends new text or sticker messages. The contact
 * arrives either as a parcelled profile or as a login that must first be resolved over the
 * network; the toolbar, notices, data load and the typing and block subscriptions start only once
 * the profile is known. Every message, whatever its source, passes the adapter's duplicate check
 * on the shared loadedMessageIds set. Typing state flows from the edit field to the server, the
 * contact's typing, read and block changes arrive as broadcasts, and all receivers and
 * subscriptions are released in onDestroyView.
 */
package ru.quavinia.android.ui.chat;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.badoo.mobile.util.WeakHandler;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.crashlytics.android.Crashlytics;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.processors.PublishProcessor;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.reactivestreams.Publisher;
import org.reactivestreams.Subscriber;

import ru.quavinia.android.Application;
import ru.quavinia.android.activities.MessageEditActivity;
import ru.quavinia.android.activities.VideoChatActivity;
import ru.quavinia.android.glide.GlideApp;
import ru.quavinia.android.log.LogUtils;
import ru.quavinia.android.model.common.ResultEmpty;
import ru.quavinia.android.model.user.Uinfo;
import ru.quavinia.android.object.Message;
import ru.quavinia.android.object.StickerMessage;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.ui.common.BaseFragment;
import ru.quavinia.android.ui.stickers.StickersFragment;
import ru.quavinia.android.utils.AndroidUtils;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.DrawableUtils;
import ru.quavinia.android.utils.GlideHelper;
import ru.quavinia.android.utils.NavigationSource;
import ru.quavinia.android.utils.NavigationUtils;
import ru.quavinia.android.utils.NotificationHelper;
import ru.quavinia.android.utils.PermissionUtils;
import ru.quavinia.android.utils.PhotosUtils;
import ru.quavinia.android.utils.SmileUtils;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.utils.UserUtil;
import ru.quavinia.android.utils.broadcast.RxReceivers;
import ru.quavinia.android.utils.network.RequestUtil;
import ru.quavinia.android.views.HtmlTextView;
import ru.quavinia.android.views.TimeView;
import ru.quavinia.android.widget.AppEmojiconsFragment;
import ru.open24.android.R;

/**
 * Implements the emoji grid, backspace, sticker and emoji click callbacks so the child emoji and
 * sticker fragments can drive the message field and the panels. The smiles panel (smilesHolder)
 * and the stickers panel (stickersHolder) take the place of the soft keyboard, and stickerMode
 * decides which of them the emoji button opens.
 */
public class MessagesChatFragment extends BaseFragment implements EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener, StickersFragment.OnStickerClickListener, AppEmojiconsFragment.OnEmojiClickListener {

    private TextView notifyView;
    private Uinfo contactInfo;
    private View rootView;
    private String contactLogin;
    private RequestManager.RequestListener requestListener;
    private ProgressBar progressBar;
    private View inputContainer;
    /**
     * Ids of every message already in the adapter. It is a TreeSet of Long, recreated in each
     * onCreateView, and is shared by the adapter's duplicate check and by the history-page insert,
     * which adds ids to it itself.
     */
    private Set<Long> loadedMessageIds;
    private MessageArrayAdapter messageAdapter;
    private ListView messagesList;
    private View smilesHolder;
    private View stickersHolder;
    private ImageView sendButton;
    private ImageButton attachButton;
    private TextView typingView;
    private ImageButton showEmojiButton;
    private EmojiconEditText messageField;
    private ViewGroup inputView;
    private BroadcastReceiver newMessageReceiver;
    private String lastSentText;
    private BroadcastReceiver messageReadReceiver;
    private Runnable typingTimeoutRunnable;
    private WeakHandler handler;
    /**
     * Which panel the emoji button opens: true for stickers, false for smiles. Saved to
     * preferences in onPause and read back in onViewCreated, so the choice survives leaving the
     * chat.
     */
    private boolean stickerMode = false;
    private ImageView expandedImage;
    /**
     * True while either the smiles or the stickers panel stands in for the keyboard. The emoji
     * button reads it to choose between closing the open panel and opening one.
     */
    private boolean smilesPanelOpen = false;
    private StickersFragment stickersFragment;
    /**
     * Current hidden-photo permission for this contact. It means something only when
     * hasHiddenPhotoSetting is true; it is set from the 908 reply and flipped after a confirmed
     * change.
     */
    private boolean hiddenPhotoAllowed;
    /**
     * False when the 908 reply carried no watch value; the options dialog then leaves out the
     * hidden-photo entry and shifts the later indexes.
     */
    private boolean hasHiddenPhotoSetting;
    /**
     * Holds the typing, block and user-info subscriptions. onDestroyView calls clear rather than
     * dispose, so the same container can take the subscriptions of a newly created view.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Local typing states, 1 while the user edits and 0 once they stop. subscribeTypingEvents
     * turns only distinct changes into server calls.
     */
    private PublishProcessor<Integer> typingProcessor = PublishProcessor.create();
    /**
     * Sticker definitions from the 317 reply; getView looks up a sticker's image link in this list
     * by the element's title.
     */
    private ArrayList<StickerMessage> stickerMessages = new ArrayList<>();
    /**
     * Passes null so sendMessage reads and trims the text from the field, unlike sticker sends,
     * which pass a sticker key.
     */
    private View.OnClickListener sendClickListener = view -> sendMessage((String) null);

    long typingDelayMs = 3500L;      // таймаут для завершения набора текста
    /**
     * Wall-clock time of the last non-empty edit; typingStopRunnable compares the current time
     * against it.
     */
    long lastTypingTime = 0;
    WeakHandler typingHandler = new WeakHandler();
    /**
     * Emits 0 only when more than typingDelayMs has passed since the last edit. Example: last edit
     * at 10000 ms, runnable runs at 13600 ms; 13600 is greater than 13500, so the stop state is
     * emitted.
     */
    private Runnable typingStopRunnable = () -> {
        if (System.currentTimeMillis() > lastTypingTime + typingDelayMs) {
            typingProcessor.onNext(0);
        }
    };

    /**
     * @deprecated please use {@link #newInstanceForLogin} instead
     */
    @Deprecated
    public static MessagesChatFragment newInstance(Uinfo contactInfo) {
        // Stores the full profile under user_info. onCreate reads it back, and onCreateView then
        // starts the chat at once without requesting the profile.
        Bundle bndl = new Bundle();
        bndl.putParcelable("user_info", contactInfo);
        MessagesChatFragment fragment = new MessagesChatFragment();
        fragment.setArguments(bndl);
        return fragment;
    }

    /**
     * Ties the send/attach toggle and the typing processor to edits. Each change emits 1 and
     * cancels the pending stop check. A non-empty result posts a new check, so 0 follows only
     * after 3.5 s without edits, while an emptied field emits 0 at once.
     */
    private void setupTextWatcher() {
        messageField.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The send button shows only while the field holds text; an empty field brings the
                // attach button back in its place.
                if (!TextUtils.isEmpty(charSequence)) {
                    sendButton.setVisibility(View.VISIBLE);
                    attachButton.setVisibility(View.GONE);
                } else {
                    sendButton.setVisibility(View.GONE);
                    attachButton.setVisibility(View.VISIBLE);
                }
                // Repeated 1s are collapsed downstream by distinctUntilChanged, so only the first
                // keystroke after a stop reaches the server.
                typingProcessor.onNext(1);
                typingHandler.removeCallbacks(typingStopRunnable);
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String s = editable.toString();
                if (s.length() > 0) {
                    lastTypingTime = System.currentTimeMillis();
                    typingHandler.postDelayed(typingStopRunnable, typingDelayMs);
                } else {
                    // An emptied field reports the stop immediately. This includes the clear that
                    // follows a successful send.
                    typingProcessor.onNext(0);
                }
            }
        });
    }

    /**
     * Connects the typing processor to the server and then attaches the text watcher, so edits are
     * reported only once contact information exists. It is reached from either the
     * profile-in-arguments path or the loaded-profile path, once per created view.
     */
    private void subscribeTypingEvents() {
        Disposable disposable = typingProcessor.distinctUntilChanged()
                .flatMap((Function<Integer, Publisher<ResultEmpty>>) integer -> {
                    // A failed status call is replaced by a publisher that only completes, so one
                    // network error ends only that call and not the outer typing stream.
                    return sendTypingStatus(integer).onErrorResumeNext((Publisher<ResultEmpty>) Subscriber::onComplete);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Consumer<ResultEmpty>) resultEmpty -> {
                    // A reply that arrives but reports failure is logged to Crashlytics with its
                    // error message; success is only logged locally.
                    if (resultEmpty.isSuccess()) {
                        Log.d("MessagesChatFragment", "notify text change");
                    } else {
                        Crashlytics.log(6, "MessagesChatFragment", "Error " + resultEmpty.getError().getMessage());
                    }
                }, Throwable::printStackTrace);
        disposables.add(disposable);
        setupTextWatcher();
    }

    /**
     * Validates and sends one message, using typedMessage when given (sticker keys) and the
     * trimmed field text otherwise. Empty text, text equal to the last text the server echoed
     * back, or text longer than 4000 characters is refused with a toast, and the field keeps
     * focus. Example: sending "hi" twice in a row shows message_is_already_sent the second time.
     */
    public void sendMessage(String typedMessage) {
        // The sticker panel is closed first, whatever the outcome of the checks below.
        hideStickerKeyboard();
        String messageBody = typedMessage != null ? typedMessage : messageField.getText().toString().trim();

        if (messageBody.equals("")) {
            ToastHelper.showErrorToast(getActivity(), R.string.please_enter_message);
            messageField.requestFocus();
            return;
        } else if (messageBody.equals(lastSentText)) {
            ToastHelper.showErrorToast(getActivity(), R.string.message_is_already_sent);
            messageField.requestFocus();
            return;
        } else if (messageBody.length() > 4000) {
            ToastHelper.showErrorToast(getActivity(), R.string.message_is_too_long);
            messageField.requestFocus();
            return;
        }
        // Request 308 carries the contact login and the text; the reply's messages parcel is the
        // message as stored.
        Request request = new Request(308);
        request.put("contact", this.contactLogin);
        request.put("text", messageBody);
        try {
            MyLoveRequestManager.getInstance(getActivity()).execute(request, new DefaultRequestListener(getActivity()) {
                @Override
                public void onGeneralError() {
                    super.onGeneralError();
                    if (isAdded()) {
                        messageField.requestFocus();
                    }
                }

                @Override
                public void onRequestFinished(Request request, Bundle resultData) {
                    // Checks isAdded because the reply can arrive after the fragment has left its
                    // activity.
                    if (isAdded() && resultData != null) {
                        Message message = resultData.getParcelable("messages");
                        // Taken from the server copy, so the duplicate-send check compares against
                        // what was actually stored.
                        lastSentText = message.getText();
                        appendMessage(message);
                        // Clearing the field also fires the text watcher, which reports that
                        // typing stopped.
                        messageField.setText("");
                        messageField.requestFocus();
                    }
                }

                @Override
                public void onRequestCustomError(Request request, Bundle resultData) {
                    super.onRequestCustomError(request, resultData);
                    // Shows the server's error_message text as an error toast, after the default
                    // listener handling.
                    String errorMessage = resultData.getString("error_message");
                    showToast(errorMessage);
                }
            });
        } catch (Exception e) {
            // A failure to queue the request is only logged; the user sees no toast in this case.
            LogUtils.logExceptionWithString(e, "error", "network 2");
        }
    }

    public void showToast(String errorMessage) {
        ToastHelper.showErrorToast(getActivity(), errorMessage);
    }

    /**
     * Adds only messages whose id is not yet known. When one is added the list jumps to its end,
     * and addMessageIfNew also schedules a smooth scroll.
     */
    public void appendMessage(Message message) {
        if (messageAdapter.addMessageIfNew(message)) {
            messagesList.setSelection(messageAdapter.getCount());
        }
    }

    /**
     * Closes whichever panel stickerMode points to and marks no panel as open; the soft keyboard
     * is left as it is.
     */
    public void hidePanels() {
        if (stickerMode) {
            hideStickerKeyboard();
        } else {
            hideStickersPanel();
        }
        smilesPanelOpen = false;
    }

    /**
     * Walks from the newest message backwards and sets tmsRead as the attachment URL on each,
     * stopping at the first message that already has an attachment, then redraws. Example: with
     * five messages where only index 2 has one, indices 4 and 3 are updated and the loop stops at
     * 2.
     */
    public void updateReadState(String tmsRead) {

        for (int i = messageAdapter.getCount() - 1; i > -1; i--) {
            Message message = (Message) messageAdapter.getItem(i);
            if (message.hasAttachment()) {
                break;
            }
            message.setAttachmentUrl(tmsRead);
        }
        messageAdapter.notifyDataSetChanged();

    }

    /**
     * Restores the emoji button icon for the current mode, then focuses the field and shows the
     * soft keyboard.
     */
    public void showKeyboard() {
        showEmojiButton.setImageResource(stickerMode
                ? R.drawable.ic_sticker
                : R.drawable.ic_emoticon
        );
        messageField.requestFocus();
        AndroidUtils.showKeyboard(messageField);
    }

    public boolean isSmilesPanelOpen() {
        return smilesPanelOpen;
    }

    /**
     * Opens the smiles panel. It leaves sticker mode, marks a panel as open, hides the sticker
     * panel and the soft keyboard, and shows the keyboard icon so the next tap returns to typing.
     */
    public void showKeyboardHidePanel() {
        stickerMode = false;
        smilesPanelOpen = true;
        hideStickerKeyboard();
        AndroidUtils.hideKeyboard(messageField);
        showEmojiButton.setImageResource(R.drawable.ic_keyboard);
        smilesHolder.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the view, the shared request listener and the list with its history pager, and wires
     * the panels and input. It then either starts the chat with the profile from arguments or
     * loads the profile by login, and finally registers the new-message and message-read
     * receivers.
     */
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_chat, container, false);
        Crashlytics.log(3, "onCreateView", " -> MessagesChatFragment" + toString());

        // Fresh id set for this view, matching the adapter created below, which starts empty.
        loadedMessageIds = new TreeSet<>();
        handler = new WeakHandler();

        // Shared listener for the batch sent by loadChatData and the refresh in onResume; it
        // dispatches on the request type.
        requestListener = new DefaultRequestListener(getActivity()) {
            @Override
            public void onGeneralError() {
                super.onGeneralError();
                // A general error also clears the adapter's loadAllowed flag, so scrolling can
                // start a history page afterwards.
                messageAdapter.loadAllowed = false;
            }

            @Override
            public void onRequestFinished(Request request, Bundle resultData) {
                if (resultData != null && getActivity() != null && isAdded()) {
                    switch (request.getRequestType()) {
                        // Returned messages go through appendMessage, so a refresh adds only
                        // unseen ids. Clearing loadAllowed here is what first enables the scroll
                        // pager, because the adapter starts with the flag set.
                        case 307:
                            ArrayList<Message> newMessages = resultData.getParcelableArrayList("messages");
                            if (newMessages != null) {
                                for (Message message : newMessages) {
                                    appendMessage(message);
                                }
                            }
                            messageAdapter.loadAllowed = false;
                            break;
                        case 908:
                            // A missing watch value means the contact has no hidden-photo setting;
                            // otherwise its value is kept.
                            Boolean watchAllowed = (Boolean) resultData.getSerializable("watch");
                            hasHiddenPhotoSetting = watchAllowed != null;
                            if (watchAllowed != null) {
                                hiddenPhotoAllowed = watchAllowed;
                            }

                            break;
                        case 317:
                            // The sticker list replaces the current one, and a new
                            // StickersFragment goes into stickers_place. commitAllowingStateLoss
                            // lets the transaction run even when the reply arrives after state was
                            // saved.
                            stickerMessages = resultData.getParcelableArrayList("sticker_messages");
                            stickersFragment = StickersFragment.newInstance(stickerMessages);

                            getChildFragmentManager().beginTransaction()
                                    .replace(ru.quavinia.android.R.id.stickers_place, stickersFragment, "Stickers")
                                    .commitAllowingStateLoss();
                            break;
                    }

                }
            }
        };

        progressBar = (ProgressBar) rootView.findViewById(ru.quavinia.android.R.id.progress);

        notifyView = (TextView) ButterKnife.findById(rootView, ru.quavinia.android.R.id.notify);
        sendButton = (ImageView) ButterKnife.findById(rootView, ru.quavinia.android.R.id.send_button);
        sendButton.setOnClickListener(sendClickListener);

        messageField = (EmojiconEditText) ButterKnife.findById(rootView, ru.quavinia.android.R.id.message_field);
        inputView = (ViewGroup) ButterKnife.findById(rootView, ru.quavinia.android.R.id.show_input_view);
        typingView = (TextView) ButterKnife.findById(rootView, ru.quavinia.android.R.id.message_typing_view);
        inputContainer = ButterKnife.findById(rootView, ru.quavinia.android.R.id.container);
        // The container that holds the expanded image closes itself on tap.
        inputContainer.setOnClickListener(
                view -> hideInputContainer()
        );
        expandedImage = (ImageView) ButterKnife.findById(rootView, ru.quavinia.android.R.id.expanded_image);

        AppEmojiconsFragment smiles = AppEmojiconsFragment.newInstance(false);
        // Emoji grid child fragment inside the smiles panel; its clicks come back through the
        // listener methods of this class.
        getChildFragmentManager().beginTransaction().replace(ru.quavinia.android.R.id.smiles_place, smiles).commitAllowingStateLoss();

        messagesList = (ListView) ButterKnife.findById(rootView, ru.quavinia.android.R.id.messages_list);
        messagesList.setDivider(null);
        messagesList.setDividerHeight(0);

        // The adapter is built on an empty list; loadedMessageIds tracks what it holds from here
        // on.
        messageAdapter = new MessageArrayAdapter(getActivity(), new ArrayList<Message>());
        final ListView listView = messagesList;
        listView.setAdapter(messageAdapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                MessageArrayAdapter adapter = (MessageArrayAdapter) view.getAdapter();

                Log.d("MessagesChatFragment", " -> "
                        + "\n totalItemCount: " + totalItemCount
                        + ",\n visibleItemCount: " + visibleItemCount
                        + ",\n firstVisibleItem: " + firstVisibleItem
                        + ",\n Sum: " + (totalItemCount - visibleItemCount - firstVisibleItem)
                );
                // A page of older messages is requested once one of the top three rows is visible.
                boolean startLoadMoreMessages = firstVisibleItem < 3;

                // loadAllowed works here as an in-flight flag. It is set before the request and
                // cleared by every outcome, so fast scrolling cannot start two pages. reachedEnd
                // stops paging after an empty or missing reply, and an empty adapter has no anchor
                // message.
                if (!adapter.reachedEnd && !adapter.loadAllowed && startLoadMoreMessages && adapter.getCount() > 0) {
                    adapter.loadAllowed = true;
                    // The first adapter item is the oldest shown message; its getSender value is
                    // sent as last_tms to anchor the page.
                    final Message message = (Message) adapter.getItem(0);

                    Request request = new Request(307);
                    request.put("contact", contactLogin);
                    request.put("last_tms", message.getSender());

                    try {
                        MyLoveRequestManager.getInstance(getActivity()).execute(request, new RequestManager.RequestListener() {
                            @Override
                            public void onRequestDataError(Request request) {
                                messageAdapter.loadAllowed = false;
                                Log.d("MessagesChatFragment", "не загрузили: ");
                            }

                            @Override
                            public void onRequestConnectionError(Request request, int resultCode) {
                                messageAdapter.loadAllowed = false;
                                Log.d("MessagesChatFragment", "не загрузили: " + resultCode);
                            }

                            @Override
                            public void onRequestFinished(Request request, Bundle resultData) {
                                if (resultData != null) {
                                    final ArrayList<Message> newMessages = resultData.getParcelableArrayList("messages");
                                    if (newMessages != null) {
                                        // Change notifications are held back while the page is
                                        // inserted at the top.
                                        messageAdapter.setNotifyOnChange(false);
                                        int index = 0;
                                        int firstVisibleScrollItem = -1;
                                        if (isAdded()) {
                                            firstVisibleScrollItem = listView.getFirstVisiblePosition();
                                        }
                                        // Known ids are skipped and new ones are inserted at
                                        // positions counting up from 0, so the page keeps its own
                                        // order above the existing rows.
                                        for (Message message : newMessages) {
                                            if (!loadedMessageIds.contains(message.getId())) {
                                                loadedMessageIds.add(message.getId());
                                                messageAdapter.insert(message, index);
                                                index++;
                                            }
                                        }
                                        if (isAdded()) {
                                            // Moves the selection down by the number of rows
                                            // inserted, so the rows being read stay on screen.
                                            // Example: first visible row 1 and 20 new messages
                                            // give selection 23. When the fragment is not added,
                                            // the position is neither read nor applied.
                                            listView.setSelection(firstVisibleScrollItem + index + 2);
                                        }
                                        messageAdapter.setNotifyOnChange(true);

                                        // An empty page marks the end of history; any non-empty
                                        // page allows paging to continue.
                                        if (newMessages.isEmpty()) {
                                            messageAdapter.reachedEnd = true;
                                        } else {
                                            messageAdapter.reachedEnd = false;
                                        }
                                        Crashlytics.log(3, "ChatFragment selected", "" + index);
                                    }
                                } else {
                                    // A reply without data also stops further paging.
                                    messageAdapter.reachedEnd = true;
                                }
                                messageAdapter.loadAllowed = false;
                            }

                            @Override
                            public void onRequestCustomError(Request request, Bundle resultData) {
                                messageAdapter.loadAllowed = false;
                                Log.d("MessagesChatFragment", "не загрузили: " + resultData.toString());
                            }
                        });
                    } catch (Exception e) {
                        LogUtils.logExceptionWithString(e, "error", "network 3");
                    }
                    Log.d("MessagesChatFragment", "\n Подгружаем историю:"
                            + "\n id = " + message.getId()
                            + ",\n tms = " + message.getSender()
                            + ",\n text = " + message.getText()
                    );
                } else if (adapter.loadAllowed) {
                    Log.d("MessagesChatFragment", "Уже грузится");
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }
        });
        smilesHolder = ButterKnife.findById(rootView, ru.quavinia.android.R.id.smiles_holder);
        stickersHolder = ButterKnife.findById(rootView, ru.quavinia.android.R.id.stickers_holder);
        showEmojiButton = (ImageButton) ButterKnife.findById(inputView, ru.quavinia.android.R.id.show_emoju);
        attachButton = (ImageButton) ButterKnife.findById(inputView, ru.quavinia.android.R.id.attach_file);
        attachButton.setVisibility(View.VISIBLE);
        attachButton.setOnClickListener(
                view -> attachFile()
        );
        // The emoji button closes an open panel back to the keyboard, or otherwise opens the panel
        // for the current mode.
        showEmojiButton.setOnClickListener(
                view -> {
                    if (isSmilesPanelOpen()) {
                        hidePanels();
                        showKeyboard();
                    } else {
                        toggleEmojiPanel();
                    }
                }
        );
        messageField.clearFocus();
        // onViewCreated runs right after this method returns and replaces this listener, so the
        // tap action that takes effect is hidePanels.
        messageField.setOnClickListener(
                test -> hideStickerKeyboard()
        );
        // A profile from arguments starts the chat at once. With only a login, the same steps run
        // in loadUserInfo after the profile arrives. With neither, nothing is loaded.
        if (contactInfo != null) {
            contactLogin = contactInfo.getLogin();
            showBlockedNotice();
            if (getActivity() != null) {
                setupToolbar(rootView, ((AppCompatActivity) getActivity()));
            }
            loadChatData(contactLogin);
            subscribeBlockChanges();
            subscribeTypingEvents();
            subscribeTypingIndicator();
        } else if (!TextUtils.isEmpty(contactLogin)) {
            loadUserInfo(contactLogin);
        }
        // Gaining focus closes the panels and losing it hides the soft keyboard; in both cases the
        // list scrolls to the newest message.
        messageField.setOnFocusChangeListener(
                (view, hasFocus) -> {
                    if (hasFocus) {
                        hidePanels();
                    } else {
                        AndroidUtils.hideKeyboard(messageField);
                    }
                    scrollToBottom();
                }
        );
        newMessageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, final Intent intent) {
                // Every new-message broadcast clears the contact's typing indicator, even one from
                // another sender.
                NotificationHelper.setTypingState(getActivity(), typingView, 0);
                // goAsync keeps the broadcast alive while the AsyncTask runs, so
                // pendingResult.finish below has to be reached on every path.
                final PendingResult pendingResult = goAsync();

                AsyncTask<Void, Void, Message> asyncTask = new AsyncTask<Void, Void, Message>() {
                    protected Message loadMessage(Void... voids) {
                        Message result = null;
                        String senderId = intent.getStringExtra("sender");
                        // Only messages from this chat's contact, compared case-insensitively, and
                        // not from the own login are marked read and shown.
                        if (senderId.equalsIgnoreCase(contactLogin) &&
                                !senderId.equals(AppPreferences.getInstance().getLogin())) {
                            try {
                                // Sends request 312 from the background thread. A failure to queue
                                // it is logged, and the message is still built and shown.
                                setMessagesRead(senderId);

                            } catch (Exception e) {
                                LogUtils.logError("MessagesChatFragment", "setMessagesAsReaded failure!");
                                LogUtils.logExceptionWithString(e, "error", "network 4");
                            }
                            // Builds the message from the broadcast extras. A missing muid becomes
                            // 0, and the fifth argument records whether tms_read was present at
                            // all.
                            result = new Message(intent.getLongExtra("muid", 0),
                                    intent.getStringExtra("text"),
                                    intent.getStringExtra("tms_send"),
                                    intent.getStringExtra("tms_read"),
                                    intent.hasExtra("tms_read"), senderId.equalsIgnoreCase(AppPreferences.getInstance().getLogin()));
                            Log.d("MessagesChatFragment", "message add" + result.getText());
                        }
                        pendingResult.finish();
                        return result;
                    }

                    protected void showLoadedMessage(Message message) {
                        // Runs on the main thread from onPostExecute. The same duplicate check as
                        // every other source keeps a message that a reply already delivered from
                        // showing twice.
                        super.onPostExecute(message);
                        if (message != null) {
                            messageAdapter.addMessageIfNew(message);
                        }
                    }

                    @Override
                    protected Message doInBackground(Void[] objects) {
                        return loadMessage(objects);
                    }

                    @Override
                    protected void onPostExecute(Message message) {
                        showLoadedMessage(message);
                    }
                };
                asyncTask.execute(new Void[0]);
            }
        };

        // Registered here and again in onResume; onPause and onDestroyView unregister it.
        getActivity().registerReceiver(newMessageReceiver, new IntentFilter("ru.quavinia.android.fragments.MessagesChatFragment.NEW_MESSAGE"));
        messageReadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only read receipts for this chat's contact update the list.
                if (intent.getStringExtra("contact").equals(contactLogin)) {
                    updateReadState(intent.getStringExtra("tms"));
                    Crashlytics.log(3, "MessagesChatFragment", "message read");
                }
            }
        };
        getActivity().registerReceiver(messageReadReceiver, new IntentFilter("ru.quavinia.android.fragments.MessagesChatFragment.MESSAGE_READED"));
        setHasOptionsMenu(true);
        return rootView;
    }

    /**
     * Sends 198 when allow is false and 199 when it is true. Callers pass the current
     * hiddenPhotoAllowed, so the call toggles it. Example: with hiddenPhotoAllowed false, request
     * 198 is sent, allowed_photos_done is shown and the flag becomes true.
     */
    public void changeHiddenPhotoAccess(final boolean allow) {
        Request request;
        if (!allow) {
            request = new Request(198);
        } else {
            request = new Request(199);
        }
        request.put("login", contactLogin);
        try {
            MyLoveRequestManager.getInstance(getActivity()).execute(request, new DefaultRequestListener(getActivity()) {

                @Override
                public void onGeneralError() {
                    super.onGeneralError();
                }

                @Override
                public void onRequestFinished(Request request, Bundle resultData) {
                    super.onRequestFinished(request, resultData);
                    String message;
                    if (!allow) {
                        message = MessagesChatFragment.this.getString(R.string.allowed_photos_done);
                    } else {
                        message = MessagesChatFragment.this.getString(R.string.allowed_photos_stop);
                    }
                    // The flag changes only after the server confirms; error replies leave it as
                    // it was.
                    hiddenPhotoAllowed = !allow;
                    ToastHelper.showInfoToast(getActivity(), message);
                }

                @Override
                public void onRequestCustomError(Request request, Bundle resultData) {
                    super.onRequestCustomError(request, resultData);

                    String errorMessage = resultData.getString("error_message");

                    Crashlytics.log(6, "HiddenContacts", "Change user state failed");
                    ToastHelper.showErrorToast(getActivity(), errorMessage);
                }
            });
        } catch (Exception e) {
            LogUtils.logExceptionWithString(e, "error", "network 7");
        }
    }

    @Override
    public void onEmoticonClick(View view) {
        showKeyboardHidePanel();
    }

    /**
     * Runs after 200 ms and reads the adapter count at that moment, so rows added in the meantime
     * are included in the scroll.
     */
    private void scrollToBottom() {
        messagesList.postDelayed(
                () -> messagesList.smoothScrollToPosition(messageAdapter.getCount() - 1),
                200
        );
    }

    /**
     * In sticker mode the sticker panel opens; otherwise the smiles panel does.
     */
    private void toggleEmojiPanel() {
        if (stickerMode) {
            showStickersPanel();
        } else {
            showKeyboardHidePanel();
        }
    }

    /**
     * First applies the blocked flag to the input bar, then checks admin, banned, anonymous and
     * deleted states in that order. Admin, banned and permanently deleted contacts get a banner
     * that hides the input. Anonymous and non-permanently deleted contacts get only a toast. Any
     * other contact keeps the state set by the first line.
     */
    private void showBlockedNotice() {
        String notice;
        showNotice(getString(R.string.notify_blocked), contactInfo.isBlocked());
        if (contactInfo.isAdmin()) {
            notice = getString(R.string.notify_admin);
        } else if (contactInfo.isBanned()) {
            notice = getString(R.string.notify_banned);
        } else if (contactInfo.isAnonymous()) {
            notice = getString(R.string.notify_anonimous);
            showToast(notice);
            return;
        } else if (!contactInfo.isDeleted()) {
            return;
        } else if (contactInfo.isDeletedPermanently()) {
            notice = getString(R.string.notify_deleted);
        } else {
            notice = getString(R.string.notify_deleted);
            showToast(notice);
            return;
        }
        showNotice(notice, true);
    }

    /**
     * True only when a profile is loaded and its rights pass UserUtil.hasAdminRights.
     */
    private boolean hasAdminRights() {
        return contactInfo != null && UserUtil.hasAdminRights(contactInfo.getRights());
    }

    /**
     * Builds the avatar menu. System logins and contacts without those rights get only the
     * clear-chat list, where any item opens the clear confirmation. Otherwise the menu lists
     * profile, attach, an optional hidden-photo toggle and clear history. A video call entry is
     * added when the contact allows calls and a WebView is available.
     */
    private void showChatOptionsDialog() {
        if (getActivity() == null) {
            return;
        }
        final boolean hasAdminRights = hasAdminRights();
        final boolean allowVideoChat = UserUtil.isVideoChatAllowed(contactInfo.getVideoChatAccess())
                && Application.fromActivity(getActivity()).isWebViewAvailable();
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setNegativeButton(R.string.cancel, null);
        if (UserUtil.isSystemUser(contactLogin) || !hasAdminRights) {
            alert.setItems(UserUtil.getClearChatOptions(getActivity()), (dialog, which) -> showClearChatDialog());
        } else {
            if (hasHiddenPhotoSetting) {

                CharSequence[] options;

                Context ctx = getActivity();

                // The switch below must match this array: with the hidden-photo entry, clear
                // history sits at index 3 and video call at index 4.
                options = new CharSequence[allowVideoChat ? 5 : 4];

                options[0] = ctx.getString(R.string.move_to_user_page);
                options[1] = ctx.getString(R.string.attach_file);
                options[2] = ctx.getString(hiddenPhotoAllowed
                        ? R.string.disallow_to_watch_hidden_photo
                        : R.string.allow_to_watch_hidden_photo);
                options[3] = ctx.getString(R.string.delete_messages_history);
                if (allowVideoChat) {
                    options[4] = ctx.getString(R.string.video_call);
                }
                alert.setItems(options, (dialog, item) -> {
                    switch (item) {
                        case 0:
                            NavigationUtils.openUserProfile(getActivity(), contactLogin, NavigationSource.chat);
                            break;
                        case 1:
                            attachFile();
                            break;
                        case 2:
                            // Passing the current value makes changeHiddenPhotoAccess flip it.
                            changeHiddenPhotoAccess(hiddenPhotoAllowed);
                            break;
                        case 3:
                            showClearChatDialog();
                            break;
                        case 4:
                            startVideoChat(allowVideoChat);
                            break;
                    }
                });
            } else {
                CharSequence[] options;

                Context ctx = getActivity();

                // Without the hidden-photo entry every later index moves up by one: clear history
                // is 2 and video call is 3.
                options = new CharSequence[allowVideoChat ? 4 : 3];

                options[0] = ctx.getString(R.string.move_to_user_page);
                options[1] = ctx.getString(R.string.attach_file);
                options[2] = ctx.getString(R.string.delete_messages_history);
                if (allowVideoChat) {
                    options[3] = ctx.getString(R.string.video_call);
                }
                alert.setItems(options, (dialog, item) -> {
                    switch (item) {

                        case 0:
                            NavigationUtils.openUserProfile(getActivity(), contactLogin, NavigationSource.chat);
                            break;
                        case 1:
                            attachFile();
                            break;
                        case 2:
                            showClearChatDialog();
                            break;
                        case 3:
                            startVideoChat(allowVideoChat);
                            break;
                    }
                });
            }
        }
        alert.show();
    }

    @Override
    public void onStickerClick(View view) {
        hideStickersPanel();
        showStickersPanel();
    }

    /**
     * Watches block broadcasts while the view lives. A matching login, compared
     * case-insensitively, updates the profile's blocked flag and reruns showBlockedNotice so the
     * input bar follows.
     */
    private void subscribeBlockChanges() {
        Disposable disposable = RxReceivers
                .observe(new IntentFilter("ru.quavinia.android.fragments.MessagesChatFragment.BLOCK_CONTACT_ACTION"), getActivity())
                .subscribe((Consumer<Intent>) intent -> {
                    Crashlytics.log(6, "MessagesChatFragment", "Block state change");
                    if (intent.getStringExtra("userLogin").equalsIgnoreCase(contactLogin)) {
                        contactInfo.setBlocked(intent.getBooleanExtra("isBlocked", false));
                        showBlockedNotice();
                    }
                });
        disposables.add(disposable);
    }

    /**
     * Fills the typing label with the contact's name once, then applies each typing broadcast for
     * this contact. Every event also schedules a reset to state 0 after 6000 ms, so the label is
     * cleared even if no stop event arrives.
     */
    private void subscribeTypingIndicator() {
        String format = getString(R.string.user_typing_message, contactInfo.getName());
        typingView.setText(format);
        Disposable disposable = RxReceivers
                .observe(new IntentFilter("ru.quavinia.android.fragments.MessagesChatFragment.CONTACT_IS_TYPING_STATE"), getActivity())
                .subscribe((Consumer<Intent>) intent -> {
                    Crashlytics.log(6, "MessagesChatFragment", "contact is tying state change");
                    if (intent.getStringExtra("userLogin").equalsIgnoreCase(contactLogin)) {
                        // A missing typing_state extra becomes -1, which is passed on unchanged.
                        int state = intent.getIntExtra("typing_state", -1);
                        NotificationHelper.setTypingState(getActivity(), typingView, state);
                        typingTimeoutRunnable = () -> {
                            NotificationHelper.setTypingState(getActivity(), typingView, 0);
                            handler.removeCallbacks(typingTimeoutRunnable);
                        };
                        handler.postDelayed(typingTimeoutRunnable, 6000);
                    }
                });
        disposables.add(disposable);
    }

    /**
     * Asks for confirmation, then sends 313 for this contact and empties the adapter once the
     * server confirms.
     */
    private void showClearChatDialog() {
        if (getActivity() != null) {
            new android.app.AlertDialog.Builder(getActivity())
                    .setTitle(R.string.confirm_clear_chat)
                    .setPositiveButton(R.string.clear, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Request request = new Request(313);
                            request.put("contact", contactLogin);
                            try {
                                MyLoveRequestManager.getInstance(getActivity()).execute(request, new DefaultRequestListener(getActivity()) {
                                    @Override
                                    public void onGeneralError() {
                                        super.onGeneralError();
                                    }

                                    @Override
                                    public void onRequestFinished(Request request, Bundle resultData) {
                                        super.onRequestFinished(request, resultData);
                                        if (messageAdapter != null) {
                                            messageAdapter.clear();
                                            messageAdapter.notifyDataSetChanged();
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                LogUtils.logExceptionWithString(e, "error", "network 9");
                            }
                        }
                    }).setNegativeButton(R.string.cancel, null).show();
        }
    }

    /**
     * Opens the video chat screen for the contact with request code 1, or shows a fixed error
     * toast when calls are not allowed.
     */
    private void startVideoChat(boolean allowVideoChat1) {
        if (allowVideoChat1) {
            startActivityForResult(new Intent(getActivity(), VideoChatActivity.class)
                    .putExtra("contact", contactLogin), 1);
        } else {
            ToastHelper.showErrorToast(getActivity(), "Пользователь запретил принимать видео-звонки");
        }

    }

    /**
     * Preferred factory: only the login is stored, and the profile is loaded in onCreateView
     * through loadUserInfo.
     */
    public static MessagesChatFragment newInstanceForLogin(String login) {
        Bundle bndl = new Bundle();
        bndl.putString("login", login);
        MessagesChatFragment fragment = new MessagesChatFragment();
        fragment.setArguments(bndl);
        return fragment;
    }

    /**
     * Builds the message-typing call for this contact with status 1 or 0. The network work runs on
     * the io scheduler and the result is delivered on the main thread.
     */
    private Flowable<ResultEmpty> sendTypingStatus(int state) {
        Map<String, Object> params = new HashMap<>();
        params.put("contact", contactInfo.getLogin());
        params.put("status", state);
        String request = RequestUtil.buildRequest("messages/chat", "message-typing", params);
        return Application.getInfoModelApi().messageTyping(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Requests the profile for a login with my set to false. On success it repeats the start-up
     * steps of onCreateView with the loaded profile. An unsuccessful reply shows its error and
     * finishes the activity, and a thrown error is only logged.
     */
    private void loadUserInfo(String contactLogin) {
        Map<String, Object> params = new HashMap<>();
        params.put("login", contactLogin);
        params.put("my", false);

        String request = RequestUtil.buildRequest("user/info", null, params);
        Disposable disposable = Application.getUserModelApi().getUserInfo(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        resultObject -> {
                            AppCompatActivity activity = (AppCompatActivity) this.getActivity();
                            if (activity != null) {
                                // The reply is ignored when the fragment was detached while the
                                // request was running.
                                if (!isAdded()) return;
                                if (resultObject.isSuccess()) {
                                    contactInfo = resultObject.getData();
                                    this.contactLogin = contactInfo.getLogin();
                                    setupToolbar(rootView, activity);
                                    showBlockedNotice();
                                    loadChatData(this.contactLogin);
                                    subscribeBlockChanges();
                                    subscribeTypingEvents();
                                    subscribeTypingIndicator();
                                } else {
                                    ToastHelper.showErrorToast(getActivity(), resultObject.getError().getMessage());
                                    activity.finish();
                                }
                            }

                        },
                        throwable -> {
                            Crashlytics.log(6, "MessageChatFragment", "disposable onError = " + throwable.getLocalizedMessage());
                        });
        disposables.add(disposable);
    }

    /**
     * Sends the sticker list (317), the first page of messages (307) and the hidden-photo setting
     * (908) as one batch; all three replies land in requestListener.
     */
    private void loadChatData(String contactLogin) {
        List<Request> requests = new ArrayList<>();
        Request stickersRequest = new Request(317);
        requests.add(stickersRequest);
        Request request = new Request(307);
        request.put("contact", contactLogin);
        requests.add(request);
        Request hiddenPhotoSetting = new Request(908);
        hiddenPhotoSetting.put("login", contactLogin);
        requests.add(hiddenPhotoSetting);
        try {
            MyLoveRequestManager.getInstance(getActivity()).sendRequests(requests, requestListener);
        } catch (Exception e) {
            LogUtils.logExceptionWithString(e, "error", "network 5");
        }
    }

    /**
     * Sends 312 for the contact; only custom errors are shown, as a toast with the server's text.
     */
    private void setMessagesRead(String contact) {
        Request request = new Request(312);
        request.put("contact", contact);
        try {
            MyLoveRequestManager.getInstance(getActivity()).execute(request, new DefaultRequestListener(getActivity(), false) {
                @Override
                public void onGeneralError() {
                    super.onGeneralError();
                }

                @Override
                public void onRequestCustomError(Request request, Bundle resultData) {
                    String errorMessage = resultData.getString("error_message");
                    ToastHelper.showErrorToast(getActivity(), errorMessage);
                }
            });
        } catch (Exception e) {
            LogUtils.logExceptionWithString(e, "error", "network 6");
        }
    }

    /**
     * Re-registers the receivers that onPause removed. Once a login is known it also asks for
     * messages again through requestListener, and appendMessage drops those already shown.
     */
    public void onResume() {
        super.onResume();
        if (newMessageReceiver != null) {
            getActivity().registerReceiver(newMessageReceiver, new IntentFilter("ru.quavinia.android.fragments.MessagesChatFragment.NEW_MESSAGE"));
        }
        if (messageReadReceiver != null) {
            getActivity().registerReceiver(messageReadReceiver, new IntentFilter("ru.quavinia.android.fragments.MessagesChatFragment.MESSAGE_READED"));
        }
        if (this.contactLogin != null) {
            Request request = new Request(307);
            request.put("contact", this.contactLogin);
            try {
                MyLoveRequestManager.getInstance(getActivity()).execute(request, requestListener);
            } catch (Exception e) {
                LogUtils.logExceptionWithString(e, "error", "network 1");
            }
        }
    }

    /**
     * Stores the current panel mode and unregisters both receivers. Errors from unregistering are
     * ignored.
     */
    public void onPause() {
        super.onPause();
        AppPreferences.getInstance().setLastUsedStickers(stickerMode);
        if (this.newMessageReceiver != null) {
            try {
                getActivity().unregisterReceiver(this.newMessageReceiver);
            } catch (Exception ignore) {
            }
        }
        if (this.messageReadReceiver != null) {
            try {
                getActivity().unregisterReceiver(this.messageReadReceiver);
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Fills the toolbar from the loaded profile, so contactInfo must be set before this runs. The
     * title is the plain name when no last visit is known, otherwise the online status text.
     * Tapping the avatar opens the chat options.
     */
    public void setupToolbar(View rootView, AppCompatActivity activity) {
        Toolbar toolbar = (Toolbar) rootView.findViewById(ru.quavinia.android.R.id.toolbar);
        TextView tvTitle = ((TextView) toolbar.findViewById(ru.quavinia.android.R.id.action_bar_title));
        tvTitle.setText(TextUtils.isEmpty(contactInfo.getLastVisit()) ? contactInfo.getName() : UserUtil.createOnlineStatusText(tvTitle.getContext(), contactInfo.getName(), contactInfo.getOnlineStatus()));

        ImageView avaUrl = (ImageView) toolbar.findViewById(ru.quavinia.android.R.id.contact_avatar);
        // Clears any earlier avatar before the new one loads.
        avaUrl.setImageDrawable(null);
        String url = contactInfo.getAvatarUrl();
        avaUrl.setOnClickListener(view -> showChatOptionsDialog());
        // The avatar is loaded as a cross-faded circle only when it has a URL and counts as
        // visible; otherwise a drawable chosen by avatar type is shown.
        if (!TextUtils.isEmpty(url) && PhotosUtils.hasVisibleAvatar(contactInfo)) {
            // Loading is skipped when GlideHelper reports that the view's context is not usable.
            if (GlideHelper.isContextValid(avaUrl.getContext())) {
                GlideApp.with(avaUrl.getContext())
                        .asBitmap()
                        .apply(RequestOptions.circleCropTransform())
                        .transition(BitmapTransitionOptions.withCrossFade())
                        .load(url)
                        .placeholder(R.drawable.ph_avatar_small)
                        .into(avaUrl);
            }
        } else {
            avaUrl.setImageResource(UserUtil.getAvatarDrawable(contactInfo.getAvatarType()));
        }

        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setHomeButtonEnabled(true);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem itemAbs) {
        // The toolbar's up button finishes the host activity; other items get the default
        // handling.
        return (itemAbs.getItemId() == android.R.id.home) ? exitFromChat() : super.onOptionsItemSelected(itemAbs);
    }

    private boolean exitFromChat() {
        getActivity().finish();
        return true;
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    /**
     * Restores the panel mode saved in onPause and sets the emoji button icon to match. The click
     * listener set here replaces the one set in onCreateView.
     */
    public void onViewCreated(View view, Bundle bndl) {
        super.onViewCreated(view, bndl);
        stickerMode = AppPreferences.getInstance().isLastUsedStickers();
        showEmojiButton.setImageResource(stickerMode ? R.drawable.ic_sticker : R.drawable.ic_emoticon);

        messageField.setOnClickListener(
                test -> {
                    hidePanels();
                }
        );
    }

    public boolean isInputContainerVisible() {
        return inputContainer.getVisibility() == View.VISIBLE;
    }

    /**
     * Closes the expanded-image overlay and sets its image to ic_timer_sand, which stays shown
     * until the next image finishes loading.
     */
    public void hideInputContainer() {
        if (inputContainer.getVisibility() == View.VISIBLE) {
            inputContainer.setVisibility(View.GONE);
            expandedImage.setImageResource(R.drawable.ic_timer_sand);
        }
    }


    @Override
    public void onStickerClick(String stickerCode) {
        if (stickersFragment != null) {
            sendMessage(stickersFragment.findStickerKey(stickerCode));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The progress bar is hidden on every start.
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Reads both factory forms: login from newInstanceForLogin and user_info from the deprecated
     * newInstance. Either may be null.
     */
    public void onCreate(Bundle bndl) {
        super.onCreate(bndl);
        Bundle bundle = getArguments();
        if (bundle != null) {
            this.contactLogin = bundle.getString("login");
            this.contactInfo = bundle.getParcelable("user_info");
        }
    }

    /**
     * Handles only RESULT_OK (-1). Code 1 looks up the edited message by id from the newest end
     * and replaces its text. Code 2 appends the message returned by the attach screen.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == -1) {
            String text;
            long messageId;
            Message message;
            switch (requestCode) {
                case 1:
                    // A missing id extra becomes 0, and the list is redrawn even when no message
                    // matched.
                    messageId = data.getLongExtra("id", 0);
                    text = data.getStringExtra("text");
                    for (int i = messageAdapter.getCount() - 1; i > -1; i--) {
                        message = (Message) messageAdapter.getItem(i);
                        if (message.getId() == messageId) {
                            message.setText(text);
                            break;
                        }
                    }
                    messageAdapter.notifyDataSetChanged();
                    break;
                case 2:
                    if (data != null) {
                        message = data.getParcelableExtra("message");
                        appendMessage(message);
                    }
                    break;
            }
        }
    }

    /**
     * Code 3 is the storage permission asked for by attachFile. When every result is granted, the
     * attach screen opens with result code 2.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 3:
                if (PermissionUtils.allGranted(grantResults)) {
                    ChatAttachFileActivity.startAttach(this, contactLogin, 2);
                } else {
                    ToastHelper.showInfoToast(getContext(), R.string.need_access_photos);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Opens the attach screen at once when the permission call returns true. Otherwise the outcome
     * arrives in onRequestPermissionsResult under code 3.
     */
    public void attachFile() {
        if (getActivity() != null && PermissionUtils.requestPermissions(this, 3, "android.permission.READ_EXTERNAL_STORAGE")) {
            ChatAttachFileActivity.startAttach(this, contactLogin, 2);
        }
    }

    /**
     * Acts on smilesHolder: hides it and restores the mode icon.
     */
    public void hideStickersPanel() {
        showEmojiButton.setImageResource(stickerMode ? R.drawable.ic_sticker : R.drawable.ic_emoticon);
        smilesHolder.setVisibility(View.GONE);
    }

    /**
     * Opens the sticker panel. It switches to sticker mode, hides the smiles panel and the soft
     * keyboard, and shows the keyboard icon.
     */
    public void showStickersPanel() {
        stickerMode = true;
        smilesPanelOpen = true;
        hideStickersPanel();
        AndroidUtils.hideKeyboard(messageField);
        showEmojiButton.setImageResource(R.drawable.ic_keyboard);
        stickersHolder.setVisibility(View.VISIBLE);
    }

    /**
     * Acts on stickersHolder: hides it and restores the mode icon.
     */
    public void hideStickerKeyboard() {
        showEmojiButton.setImageResource(stickerMode ? R.drawable.ic_sticker : R.drawable.ic_emoticon);
        stickersHolder.setVisibility(View.GONE);
    }

    /**
     * Inserts the chosen emoji into the message field through the emoji library.
     */
    public void onEmojiconClicked(Emojicon emojicon) {
        EmojiconsFragment.input(messageField, emojicon);
    }

    public void onEmojiconBackspaceClicked(View v) {
        EmojiconsFragment.backspace(messageField);
    }

    /**
     * Empties the adapter, unregisters both receivers and clears all subscriptions. Each receiver
     * field is nulled only after it unregisters without error, which also stops onResume from
     * registering it again.
     */
    public void onDestroyView() {
        this.messageAdapter.clear();
        if (this.newMessageReceiver != null) {
            try {
                this.getActivity().unregisterReceiver(this.newMessageReceiver);
                this.newMessageReceiver = null;
            } catch (Exception ignore) {
            }
        }
        if (this.messageReadReceiver != null) {
            try {
                this.getActivity().unregisterReceiver(this.messageReadReceiver);
                this.messageReadReceiver = null;
            } catch (Exception ignore) {
            }
        }
        disposables.clear();
        super.onDestroyView();
    }

    /**
     * With block true, the input bar is swapped for the notice text. With false, the notice is
     * emptied and hidden and the input is shown again.
     */
    public void showNotice(String message, boolean block) {
        if (block) {
            inputView.setVisibility(View.GONE);
            notifyView.setVisibility(View.VISIBLE);
            notifyView.setText(message);
        } else {
            notifyView.setText("");
            notifyView.setVisibility(View.GONE);
            inputView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Popup for a message's edit button. The isMine flag picks the items: true gives only remove,
     * false gives edit and remove. getView passes whether the message contains an image.
     */
    private class MessageEditLongClickListener implements View.OnClickListener {

        private Message message;
        private ListView listView;
        private MessageArrayAdapter adapter;
        private Context context;
        private boolean isMine;

        private MessageEditLongClickListener(Message message,
                                             ListView listView,
                                             MessageArrayAdapter adapter,
                                             Context context,
                                             boolean isMine) {
            this.message = message;
            this.listView = listView;
            this.adapter = adapter;
            this.context = context;
            this.isMine = isMine;
        }

        @TargetApi(12)
        public void onClick(View view) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
            builder.setItems(this.isMine ? new CharSequence[]{getString(R.string.remove)}
                            : new CharSequence[]{getString(R.string.edit), getString(R.string.remove)},
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                // When isMine is true, case 0 falls through to case 1, because
                                // remove is then the only item, at index 0. Example: with two
                                // items, 0 edits and 1 deletes; with one item, 0 deletes.
                                case 0:
                                    if (!MessageEditLongClickListener.this.isMine) {
                                        startEdit();
                                        return;
                                    }
                                case 1:
                                    showDeleteConfirm();
                                    return;
                                default:
                                    return;
                            }
                        }

                        // Opens the editor with request code 1; onActivityResult applies the
                        // edited text.
                        private void startEdit() {
                            Intent intent = new Intent(MessagesChatFragment.this.getActivity(), MessageEditActivity.class);
                            intent.putExtra("message", message);
                            startActivityForResult(intent, 1);
                        }

                        private void showDeleteConfirm() {
                            AlertDialog.Builder alert = new AlertDialog.Builder(MessagesChatFragment.this.getActivity());
                            alert.setMessage(R.string.confirm_delete_message);
                            alert.setCancelable(true);
                            alert.setPositiveButton(R.string.remove, (dialog, which) -> {
                                // Sends 311 with the message id once the user confirms.
                                Request request = new Request(311);
                                request.put("muid", message.getId());
                                try {
                                    MyLoveRequestManager.getInstance(getActivity()).execute(request, new DefaultRequestListener(getActivity()) {
                                        @Override
                                        public void onRequestFinished(Request request, Bundle resultData) {
                                            // No tms_read in the reply means the message was
                                            // deleted, so it is removed from the adapter.
                                            // Otherwise the value becomes its attachment URL, the
                                            // list is invalidated and a cannot-delete toast is
                                            // shown.
                                            String tmsRead = resultData.getString("tms_read");
                                            int messageId = tmsRead == null
                                                    ? R.string.message_was_deleted
                                                    : R.string.message_cannot_delete;
                                            if (tmsRead == null) {
                                                adapter.remove(message);
                                            } else {
                                                message.setAttachmentUrl(tmsRead);
                                                listView.invalidate();
                                            }
                                            ToastHelper.showInfoToast(getActivity(), messageId);
                                        }
                                    });
                                } catch (Exception e) {
                                    LogUtils.logExceptionWithString(e, "error", "network 8");
                                }
                            });
                            alert.setNegativeButton(R.string.cancel, null);
                            alert.show();
                        }
                    });
            builder.setNegativeButton(R.string.cancel, null);
            builder.show();
        }
    }

    /**
     * Caches a row's subviews. isMine records which layout was inflated, so getView reuses a row
     * only for a message of the same kind.
     */
    private static class ViewHolder {
        HtmlTextView contentView;
        TimeView readStateView;
        View editButton;
        boolean isMine;
        RelativeLayout messageView;
        LinearLayout backPanel;

        private ViewHolder() {
        }
    }

    /**
     * List adapter that keeps messages unique by id through loadedMessageIds and renders each one
     * by parsing its HTML text. loadAllowed is set while a history page is in flight and starts
     * true, so paging waits for the first load. reachedEnd stops paging.
     */
    public class MessageArrayAdapter extends ArrayAdapter {
        public boolean loadAllowed = true;
        public boolean reachedEnd = false;
        private Activity activity = null;

        public MessageArrayAdapter(Activity activity, ArrayList<Message> messageArrayList) {
            super(activity, R.layout.list_item_message_me, messageArrayList);
            this.activity = activity;
        }

        private boolean isAlreadyAdded(Message message) {
            return loadedMessageIds.contains(message.getId());
        }

        public void addMessage(Message message) {
            addMessageIfNew(message);
        }

        /**
         * Smile markup is recognised by a class name of exactly two characters or one starting
         * with sm_.
         */
        boolean isSmileElement(Element element) {
            String key = element.className();
            return key.length() == 2 || key.startsWith("sm_");
        }

        /**
         * Routes ArrayAdapter.add through the duplicate check, so no caller can add a known id
         * this way.
         */
        public void add(Object message) {
            addMessage((Message) message);
        }

        /**
         * Returns true and records the id only for an unseen message; a new message also triggers
         * the delayed scroll to the bottom.
         */
        public boolean addMessageIfNew(Message message) {
            boolean isAdded = !isAlreadyAdded(message);
            if (isAdded) {
                loadedMessageIds.add(message.getId());
                super.add(message);
                Log.d("MessagesChatFragment", "message = " + message.getText() + " was added!");
                scrollToBottom();
            }
            return isAdded;
        }


        /**
         * Picks the my or me layout from message.isRead and reuses the recycled row only if it was
         * built for the same kind. The back panel is then rebuilt from the parsed body, and the
         * time, edit button and background are set.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            Message message = (Message) getItem(position);
            boolean mine = message.isRead();

            ViewHolder holder;
            View view;
            if (convertView == null || ((ViewHolder) convertView.getTag()).isMine != mine) {
                view = View.inflate(getContext(), mine ? R.layout.list_item_message_my : R.layout.list_item_message_me, null);
                holder = new ViewHolder();
                holder.isMine = mine;
                holder.contentView = (HtmlTextView) view.findViewById(ru.quavinia.android.R.id.text);
                holder.readStateView = (TimeView) view.findViewById(ru.quavinia.android.R.id.massage_read_state);
                holder.messageView = (RelativeLayout) view.findViewById(ru.quavinia.android.R.id.message_field);
                holder.editButton = view.findViewById(ru.quavinia.android.R.id.message_edit);
                holder.backPanel = (LinearLayout) view.findViewById(ru.quavinia.android.R.id.message_back_panel);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                view = convertView;
            }
            // When the fragment is not added, the row is returned without binding.
            if (isAdded()) {
                // Recycled rows still hold their old child views, so the panel is emptied before
                // rebuilding.
                holder.backPanel.removeAllViews();
                LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
                childParams.gravity = Gravity.CENTER;
                childParams.topMargin = activity.getResources().getDimensionPixelSize(R.dimen.base_4dp);
                int stickerSize = activity.getResources().getDimensionPixelSize(R.dimen.sticker_size);
                int previewSize = activity.getResources().getDimensionPixelSize(R.dimen.desired_preview_size);
                int textColor = ContextCompat.getColor(holder.backPanel.getContext(), mine ? R.color.white : R.color.black);
                final int padding = view.getResources().getDimensionPixelSize(R.dimen.base_5dp);
                // The plain content view is hidden; all content is drawn as children of backPanel.
                holder.contentView.setVisibility(View.GONE);
                // set once the first image or sticker has been added
                boolean fillView = false;
                boolean hasImage = false;

                // Jsoup wraps the text in a full document, so body is always present and its
                // direct children are walked in order.
                Document doc = Jsoup.parse(message.getText());
                for (Node n : doc.selectFirst("body").childNodes()) {
                    // Text nodes that are only whitespace are dropped; every other one becomes its
                    // own text view.
                    if (n instanceof TextNode) {
                        String t = ((TextNode) n).text().trim();
                        if (!TextUtils.isEmpty(t)) {
                            HtmlTextView text = new HtmlTextView(holder.backPanel.getContext());
                            TextViewCompat.setTextAppearance(text, R.style.AppTextAppearance_Subtitle2);
                            text.setTextColor(textColor);
                            text.setLinkTextColor(ContextCompat.getColor(getContext(),
                                    mine ? R.color.message_link_my : R.color.nav_blue));
                            text.setText(t);
                            text.setPadding(padding, 0, padding, 0);
                            holder.backPanel.addView(text);
                        }
                    }
                    if (n instanceof Element) {
                        Element e = (Element) n;
                        // Image blocks take their URL from the first img child. A tap shows the
                        // full image in the overlay unless the overlay is already open.
                        if (e.className().equalsIgnoreCase("image")) {
                            final String imageUrl = e.selectFirst("img").attr("src");
                            ImageView image = new ImageView(activity);
                            image.setMinimumHeight(image.getResources()
                                    .getDimensionPixelSize(R.dimen.base_72dp));
                            image.setMinimumWidth(image.getResources()
                                    .getDimensionPixelSize(R.dimen.base_72dp));

                            image.setMaxHeight(previewSize);
                            image.setMaxWidth(previewSize);
                            image.setOnClickListener(
                                    view1 -> {
                                        if (inputContainer.getVisibility() == View.GONE) {
                                            inputContainer.setVisibility(View.VISIBLE);
                                            GlideApp.with(expandedImage.getContext())
                                                    .load(imageUrl)
                                                    .into(expandedImage);
                                        }
                                    }
                            );
                            // The first image or sticker uses the panel's default parameters;
                            // later ones are centered with a top margin.
                            if (fillView) {
                                holder.backPanel.addView(image, childParams);
                            } else {
                                holder.backPanel.addView(image);
                                fillView = true;
                            }

                            // The preview is decoded at previewSize and shown as a rounded
                            // drawable. An empty URL leaves the empty view at its minimum size.
                            if (!TextUtils.isEmpty(imageUrl))
                                GlideApp.with(image.getContext())
                                        .asBitmap()
                                        .load(imageUrl)
                                        .placeholder(R.drawable.ph_avatar_small)
                                        .into(new SimpleTarget<Bitmap>(previewSize, previewSize) {
                                            @Override
                                            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                                Drawable output =
                                                        DrawableUtils.createRoundedDrawable(
                                                                image.getResources(),
                                                                bitmap,
                                                                R.dimen.base_7dp
                                                        );
                                                image.setImageDrawable(output);
                                            }
                                        });
                            // hasImage later decides which edit menu the message gets.
                            hasImage = true;
                        } else {
                            // Stickers are drawn only once the sticker fragment exists, that is
                            // after the 317 reply, and the image link is looked up by the
                            // element's title.
                            if (e.className().contains("sticker")) {
                                if (stickersFragment != null) {
                                    ImageView image = new ImageView(activity);
                                    image.setMinimumHeight(stickerSize);
                                    image.setMinimumWidth(stickerSize);
                                    String imgLink = StickerMessage.findTranslation(stickerMessages, e.attr("title"));
                                    if (!TextUtils.isEmpty(imgLink))
                                        GlideApp.with(getActivity()).load(imgLink).override(stickerSize, stickerSize).centerCrop().into(image);
                                    if (fillView) {
                                        holder.backPanel.addView(image, childParams);
                                    } else {
                                        holder.backPanel.addView(image);
                                        fillView = true;
                                    }
                                }
                            } else if (isSmileElement(e)) {
                                // Known smiles are shown as italic 16 sp text; an unknown title
                                // adds nothing.
                                String alt = e.attr("title").trim();
                                String smileText = SmileUtils.getSmileText(alt);
                                if (!TextUtils.isEmpty(smileText)) {
                                    HtmlTextView text = new HtmlTextView(holder.backPanel.getContext());
                                    text.setTextColor(textColor);
                                    text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                                    text.setText(smileText);
                                    text.setTypeface(text.getTypeface(), Typeface.ITALIC);
                                    holder.backPanel.addView(text);
                                }
                            } else if (e.tagName().equalsIgnoreCase("a")) {
                                // A clone is edited so the parsed document stays as it was.
                                // Relative hrefs get a fixed host prefix, and the link is shown as
                                // clickable HTML.
                                Element link = e.clone();
                                String href = link.attr("href");
                                if (href.startsWith("/")) {
                                    link.attr("href", Uri.parse("https://chat-app.example" + href).toString());
                                }
                                String linkHtml = link.toString();
                                if (!TextUtils.isEmpty(linkHtml)) {
                                    TextView text = new TextView(holder.backPanel.getContext());
                                    TextViewCompat.setTextAppearance(text, R.style.AppTextAppearance_Subtitle2);
                                    text.setTextColor(textColor);
                                    text.setLinkTextColor(ContextCompat.getColor(getContext(),
                                            mine ? R.color.message_link_my : R.color.nav_blue));
                                    text.setLinksClickable(true);
                                    text.setMovementMethod(LinkMovementMethod.getInstance());
                                    text.setText(Html.fromHtml(linkHtml));
                                    text.setPadding(padding, 0, padding, 0);
                                    holder.backPanel.addView(text);
                                }
                            } else if (e.className().contains("message_videochat") || e.className().contains("message_videochat_complited")) {
                                if (!TextUtils.isEmpty(e.text())) {
                                    TextView text = new TextView(holder.backPanel.getContext());
                                    text.setTextColor(textColor);
                                    text.setLinkTextColor(ContextCompat.getColor(getContext(),
                                            mine ? R.color.message_link_my : R.color.nav_blue));
                                    text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                                    text.setText(e.text());
                                    text.setPadding(padding, 0, padding, 0);
                                    holder.backPanel.addView(text);
                                }
                            } else {
                                // Any other element except br is reported to Crashlytics with its
                                // markup, and nothing is shown for it.
                                if (!e.tagName().equalsIgnoreCase("br")) {
                                    Crashlytics.setString("element", e.toString());
                                    Crashlytics.logException(new Throwable("Not processed element"));
                                }
                            }
                        }
                    }
                }
                // The time view displays the value returned by getSender.
                holder.readStateView.setTime(message.getSender());
                // Own messages without an attachment get the edit button and the unread
                // background. With an attachment the button is removed and the background is made
                // transparent.
                if (mine) {
                    if (!message.hasAttachment()) {
                        holder.editButton.setOnClickListener(new MessageEditLongClickListener(message, messagesList, this, getActivity(), hasImage));
                        holder.editButton.setVisibility(View.VISIBLE);
                        holder.messageView.setBackgroundResource(R.drawable.unread_message_bkgcolor);
                    } else {
                        holder.editButton.setOnClickListener(null);
                        holder.editButton.setVisibility(View.GONE);
                        if (getActivity() != null && isAdded()) {
                            holder.messageView.setBackgroundColor(activity.getResources().getColor(R.color.transparent));
                            return view;
                        }
                    }
                }
            }
            return view;
        }
    }

}
