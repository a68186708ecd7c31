/*
 * Shows a paged list of chat contacts for one folder, with a toolbar spinner listing the folders,
 * and carries out folder and contact actions against the server. onActivityCreated builds the
 * spinner and the recycler, then loads folders, starts the contact pager and subscribes to
 * broadcasts, in that order. Contact pages flow through contactsProcessor: each ChatContact pushed
 * into it is a cursor, which is debounced, turned into a request, and whose result is appended to
 * the adapter while lastContact becomes the next cursor. Folder add, rename and delete, contact
 * moves and trash clearing all call the info model API, and most of them reload the folders
 * afterwards. The fields folder, filter, online, loading and selectedFolderIndex are shared by
 * these paths; onDestroyView releases references and subscriptions.
 */
package ru.quavinia.android.ui.chat;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.badoo.mobile.util.WeakHandler;
import com.crashlytics.android.Crashlytics;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.processors.PublishProcessor;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.reactivestreams.Publisher;

import q.rorbin.badgeview.Badge;

import ru.quavinia.android.Application;
import ru.quavinia.android.adapters.ListPaginator;
import ru.quavinia.android.model.chat.ChatContact;
import ru.quavinia.android.model.chat.ChatFolder;
import ru.quavinia.android.model.common.ResultEmpty;
import ru.quavinia.android.ui.common.GalleryFragment;
import ru.quavinia.android.ui.common.PaddingDividerItemDecorator;
import ru.quavinia.android.ui.common.QuestionDialog;
import ru.quavinia.android.utils.ArrayAdapterHelper;
import ru.quavinia.android.utils.NavigationUtils;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.utils.broadcast.RxReceivers;
import ru.quavinia.android.utils.interfaces.OnArrayAdapterItemClick;
import ru.quavinia.android.utils.network.ConnectionUtil;
import ru.quavinia.android.utils.network.RequestUtil;
import ru.quavinia.android.widget.BadgeView;
import ru.open24.android.R;

/**
 * Serves both as the listener for contact rows (open, favorite, archive, block) and as the
 * listener for folder rows in the spinner, so both adapters call back into this fragment.
 */
public class ChatContactsActivityFragment extends GalleryFragment implements
        ChatContactsAdapter.ContactOnClickListener, OnArrayAdapterItemClick<ChatFolder> {

    private static final String TAG = "ChatContactsActivityFr";

    /**
     * Holds request and broadcast subscriptions. It is created in onActivityCreated, so any method
     * that adds to it must run after that, and it is cleared in onDestroyView.
     */
    private CompositeDisposable disposables;

    /**
     * radio buttons: all
     * online
     */
    private String filter;

    // inbox, trash, etc.
    private String folder;

    /**
     * WeakReference на View фрагмента.
     */
    private WeakReference<View> viewRef;

    /**
     * WeakReference на Activity, ассоциированную с Fragment.
     */
    private WeakReference<Activity> activityRef;

    /**
     * contactsDisposable is kept apart from disposables so that loadContacts can dispose and
     * replace the pager chain on every folder or filter change; broadcastDisposable is also added
     * to disposables.
     */
    private Disposable broadcastDisposable, contactsDisposable;
    /**
     * Used only to delay clearing dialogRef after the folder menu closes; onDestroyView removes
     * its pending callbacks.
     */
    private WeakHandler weakHandler;

    /**
     * Holds the all and online filter buttons; it is set by the view injector, so it is null
     * before inject and after reset.
     */
    View switcherHolder;

    /**
     * Пустой список при котором отображается сообщение.
     */
    TextView emptyListView;

    /**
     * Спиннер, отображаемый при обновлении.
     */
    ProgressBar progressView;

    /**
     * updateEmptyView shows or hides this opposite to emptyListView.
     */
    RecyclerView recyclerView;

    /**
     * Found in setupToolbar rather than injected; its clickability follows online.
     */
    private Spinner folderSpinner;
    /**
     * True from the moment requestContacts builds a page request until that page or its error
     * arrives; while it is true the paginator does not push a cursor.
     */
    private boolean loading = false;
    /**
     * Controls whether the clear menu item is visible; it is set when a folder whose sys name is
     * trash is clicked, and reset in onDestroyView.
     */
    private boolean trashSelected = false;
    /**
     * Starts true and is changed only by connectivity broadcasts; while false, spinner selections
     * and folder row clicks are ignored.
     */
    private boolean online = true;
    /**
     * Spinner position last handled by the selection listener. The value -1 is set after a folder
     * delete, and it makes loadFolders fall back to position 0.
     */
    private int selectedFolderIndex = 0;

    /**
     * Attached to the folder spinner; loadFolders gives it empty text when the folder message
     * counts add up to more than zero and hides it otherwise.
     */
    Badge badge;
    /**
     * Starts as the list given to ChatFoldersAdapter and is later set to each server result in
     * loadFolders; selectFolder reads it by spinner position, so its order must match the
     * adapter's.
     */
    private List<ChatFolder> folders;

    /**
     * Folder action menu; its dismiss listener clears this reference 200 ms after the menu closes.
     */
    private WeakReference<AlertDialog> dialogRef;

    /**
     * WeakReference на адаптер списка контактов {@link RecyclerView}.
     */
    private WeakReference<ChatContactsAdapter> contactsAdapterRef;
    /**
     * Created in setupFolderSpinner and cleared in onDestroyView.
     */
    private WeakReference<ChatFoldersAdapter> foldersAdapterRef;
    /**
     * Last contact of the newest non-empty page; the paginator pushes it as the cursor for the
     * next page.
     */
    private ChatContact lastContact;

    /**
     * Page trigger shared by the pager, the paginator and broadcast updates. A blank ChatContact,
     * which has no last message id, asks for the first page.
     */
    private PublishProcessor<ChatContact> contactsProcessor = PublishProcessor.create();

    public ChatContactsActivityFragment() {
    }

    /**
     * Clears focus first, then asks the input method to hide using the field's window token;
     * activityRef must still hold the activity.
     */
    private void hideKeyboard(EditText editText) {
        editText.clearFocus();
        InputMethodManager imm = (InputMethodManager) activityRef.get().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Sends folder-delete for sysName, with removeFate as fate_users; removeFate comes from the
     * confirm dialog checkbox that is labelled for moving contacts.
     */
    private void removeFolder(String sysName, boolean removeFate) {
        final Map<String, Object> data = new HashMap<>();
        data.put("sys_name", sysName);
        data.put("fate_users", removeFate);

        final String query = RequestUtil.buildRequest("messages/folders", "folder-delete", data);
        // doOnSuccess sits above subscribeOn, so loadFolders starts on the io thread as soon as
        // any response arrives, including one that carries a server error, and before the
        // main-thread consumer below runs.
        disposables.add(Application.getInfoModelApi().deleteFolder(query)
                .doOnSuccess(new Consumer<ResultEmpty>() {
                    @Override
                    public void accept(ResultEmpty resultEmpty) throws Exception {
                        loadFolders();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResultEmpty>() {
                    @Override
                    public void accept(ResultEmpty resultEmpty) {
                        // An empty result means the delete succeeded and selectedFolderIndex is
                        // set to -1; otherwise a toast is shown only when the result has an error
                        // object.
                        if (resultEmpty.isEmpty()) {
                            // Папка успешно удалена
                            selectedFolderIndex = -1;
                            Log.d(TAG, "folder was removed successfully");
                        } else {
                            // Произошла ошибка серверной части
                            if (resultEmpty.getError() != null) {
                                ToastHelper.showErrorToast(activityRef.get(), resultEmpty.getError().getMessage());
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        Crashlytics.log(Log.ERROR, TAG, "remove folder onError = " + throwable.getLocalizedMessage());
                    }
                }));
    }

    private void confirmClearFolder() {
        // Asks for confirmation only when the current list has rows; with zero rows it shows an
        // info toast and sends no request.
        if (contactsAdapterRef.get().getItemCount() > 0) {
            QuestionDialog.newInstance()
                    .setMessageId(R.string.confirm_clear_folder)
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The message id is set before showProgress so that the dialog shows
                            // the deleting text; clearTrash hides the progress on every outcome.
                            setProgressMessageId(R.string.deleting);
                            showProgress();
                            clearTrash();
                        }
                    })
                    .show(getFragmentManager(), TAG);
        } else {
            ToastHelper.showInfoToast(activityRef.get(), getString(R.string.empty_list));
        }
    }

    private void beginLoading() {
        // Called from requestContacts inside the pager's flatMap, so it runs on the thread on
        // which debounce emits, not on the main thread.
        loading = true;
    }

    private void endLoading() {
        loading = false;
    }

    /**
     * Подписка на Broadcast-сообщения, содержащие информацию об обновлении счетчиков непрочитанных сообщений.
     */
    private void subscribeBroadcasts() {
        // Each counters broadcast carries login, delta and folder extras; the adapter rows are
        // matched by login, ignoring case.
        broadcastDisposable = RxReceivers.fromIntentFilter(
                new IntentFilter("ru.quavinia.android.activities.ChatContactsActivityFragment.UPDATE_CONTACT_COUNTERS"),
                activityRef.get())
                .subscribe(new Consumer<Intent>() {
                    @Override
                    public void accept(final Intent intent) {
                        Crashlytics.log(Log.DEBUG, TAG, "receive counters");
                        // The adapter's list is searched and its unread counter adjusted on a new
                        // thread; only the row move or the reload is then sent to the UI thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Crashlytics.log(Log.DEBUG, TAG, "subscribeBroadcastNotifications. Thread. Fragment isAdded: " + isAdded());
                                    // Counts the rows passed before the match, e.g. with rows a,
                                    // b, c and login b it ends at 1; with no match it ends at the
                                    // list size and existingContact stays null, which
                                    // applyContactUpdate treats as a reason to reload.
                                    int existingInd = 0;
                                    ChatContact existingContact = null;
                                    String login = intent.getStringExtra("login");
                                    List<ChatContact> contacts =
                                            contactsAdapterRef.get().getContacts();
                                    int delta = intent.getIntExtra("delta", 0);
                                    for (ChatContact contact: contacts) {
                                        if (contact.getLogin().equalsIgnoreCase(login)) {
                                            contact.adjustCountUnread(delta);
                                            existingContact = contact;
                                            break;
                                        }
                                        existingInd++;
                                    }
                                    final String folderName = intent.getStringExtra("folder");
                                    // When getActivity returns null the UI step is skipped, so a
                                    // broadcast that arrives after the fragment detaches changes
                                    // only the counter on the contact object.
                                    final Activity activity = getActivity();
                                    if (activity != null) {
                                        // Copied into final locals so that the inner Runnable can
                                        // capture them.
                                        final ChatContact _existingContact = existingContact;
                                        final int _existingInd = existingInd;
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    Crashlytics.log(Log.DEBUG, TAG, "subscribeBroadcastNotifications.runOnUiThread");
                                                    applyContactUpdate(_existingContact, _existingInd, folderName);
                                                } catch (Exception e) {
                                                    Crashlytics.logException(e);
                                                }
                                            }
                                        });
                                    }
                                } catch (Exception x) {
                                    Crashlytics.logException(x);
                                }
                            }
                        }).start();
                    }
                });

        disposables.add(broadcastDisposable);

        IntentFilter noConnectionFilter = new IntentFilter();
        noConnectionFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        // Keeps online in step with connectivity broadcasts; the early returns ignore repeated
        // broadcasts for a state that is already recorded.
        Disposable disposable = RxReceivers.fromIntentFilter(new IntentFilter(noConnectionFilter), activityRef.get())
                .subscribe(new Consumer<Intent>() {
                    @Override
                    public void accept(Intent intent) {
                        final String netInfo = ConnectionUtil.getConnectionName(activityRef.get());

                        // A connection name equal to No, ignoring case, counts as offline; going
                        // offline also closes an open spinner popup.
                        if (netInfo.equalsIgnoreCase("No")) {
                            if (!online) return;
                            online = false;
                            dismissSpinnerPopup();
                        } else {
                            if (online) return;
                            online = true;
                        }

                        // Spinner clicks are enabled only while online is true.
                        folderSpinner.setClickable(online);
                    }
                });

        disposables.add(disposable);
    }

    private void loadContacts() {
        // Disposes the previous pager before subscribing again, so pages requested for an old
        // folder or filter are no longer delivered.
        if (contactsDisposable != null && !contactsDisposable.isDisposed()) {
            contactsDisposable.dispose();
        }
        // onBackpressureLatest keeps only the newest cursor when they pile up, and debounce waits
        // 500 ms of quiet, so several pushes within that window produce one request with the last
        // cursor.
        contactsDisposable = contactsProcessor.onBackpressureLatest()
                .debounce(500, TimeUnit.MILLISECONDS)
                .flatMap(new Function<ChatContact, Publisher<List<ChatContact>>>() {
                    @Override
                    public Publisher<List<ChatContact>> apply(ChatContact lastContact) {
                        Log.d(TAG, "load contacts last contact = " + ((lastContact.getLastMessageId() == null)?"empty":lastContact.getLogin()));
                        return requestContacts(lastContact);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<ChatContact>>() {
                    @Override
                    public void accept(List<ChatContact> contacts) {
                        // An empty page leaves lastContact unchanged, so further scrolling sends
                        // the same cursor again.
                        if (contacts.size() > 0) {
                            Log.d(TAG, "subscribe: contacts = " + contacts.size());
                            lastContact = contacts.get(contacts.size() - 1);
                        }
                        showContacts(contacts);
                        endLoading();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        endLoading();
                        Log.e(TAG, "load contacts onError = " + throwable.getLocalizedMessage());
                    }
                });
        // Pushes the first-page cursor only after subscribing, because a PublishProcessor does not
        // replay earlier items to new subscribers.
        contactsProcessor.onNext(new ChatContact());
    }

    private void loadFolders() {
        final Map<String, Object> data = new HashMap<>();
        data.put("with-empty-folders", true);

        final String query = RequestUtil.buildRequest("messages/folders", "get-messages-count", data);
        // The folders request is not added to disposables, so onDestroyView does not cancel it;
        // isAdded below decides whether its result is used.
        Application.getInfoModelApi().getFolders(query)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<ChatFolder>>() {
                    @Override
                    public void accept(List<ChatFolder> chatFolders){
                        // Skips the update when the fragment is no longer attached, since the
                        // handler touches the badge, the spinner and the adapter.
                        if (isAdded()) {
                            // Adds up the message counts of all folders, e.g. counts 0, 3 and 0
                            // give 3, so the badge gets empty text; when every count is zero it is
                            // hidden.
                            int total = 0;
                            for (ChatFolder chatFolder : chatFolders) {
                                total += chatFolder.getMessageCount();
                            }
                            if (total > 0) {
                                badge.setBadgeText("");
                            } else {
                                badge.hide(true);
                            }
                            // The field is set to the server list, and the adapter is then
                            // refilled from that same list, so selectFolder's positions match the
                            // adapter's rows.
                            folders = chatFolders;

                            foldersAdapterRef.get().clear();
                            ArrayAdapterHelper.addAll(foldersAdapterRef.get(), chatFolders);
                            foldersAdapterRef.get().notifyDataSetChanged();

                            // Selects again the position last handled, or position 0 when
                            // selectedFolderIndex is -1 after a delete.
                            int folderIndex = 0;
                            if (selectedFolderIndex > -1) {
                                folderIndex = selectedFolderIndex;
                            }
                            folderSpinner.setSelection(folderIndex);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        Crashlytics.log(Log.ERROR, TAG, "load folders onError = " + throwable.getLocalizedMessage());
                    }
                });
    }

    /**
     * Очистка папки "Удалённые"
     */
    private void clearTrash() {
        // Sends clear-trash with no data; when it succeeds the local rows are emptied directly,
        // without reloading contacts or folders.
        final String query = RequestUtil.buildRequest("messages/contact-list", "clear-trash", null);
        disposables.add(Application.getInfoModelApi().clearTrash(query)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResultEmpty>() {
                    @Override
                    public void accept(ResultEmpty resultEmpty) {
                        if (resultEmpty.isEmpty()) {
                            hideProgress();
                            contactsAdapterRef.get().clear();
                            updateEmptyView();
                        } else {
                            // Произошла ошибка в процессе удаления данных
                            hideProgress();
                            if (resultEmpty.getError() != null) {
                                ToastHelper.showErrorToast(activityRef.get(), resultEmpty.getError().getMessage());
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        Crashlytics.log(Log.ERROR, TAG, "disposable onError = " + throwable.getLocalizedMessage());
                        hideProgress();
                    }
                }));
    }

    /**
     * Обновить визуальное представление View, в случае если список контактов текущей папки пуст.
     */
    private void updateEmptyView() {
        // Does nothing while the adapter reference is empty; otherwise it shows either the list or
        // the empty message, choosing the icon by the current folder.
        if (contactsAdapterRef.get() != null) {
            if (contactsAdapterRef.get().getItemCount() == 0) {
                recyclerView.setVisibility(View.GONE);

                int icon = R.drawable.empty_inbox;
                // default falls through to the inbox case, so any folder name outside the four
                // listed shows the inbox icon. Switching on a String throws when it is null, so
                // folder must be set before this runs.
                switch (folder) {
                    default:
                    case "inbox":
                        icon = R.drawable.empty_inbox;
                        break;
                    case "favorites":
                        icon = R.drawable.empty_favorites;
                        break;
                    case "trash":
                        icon = R.drawable.empty_delete;
                        break;
                    case "black":
                        icon = R.drawable.empty_block;
                        break;
                }
                // Places the icon in the top slot, above the empty message text.
                TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(emptyListView, 0, icon, 0, 0);
                emptyListView.setVisibility(View.VISIBLE);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                emptyListView.setVisibility(View.GONE);
            }
        }
    }

    private void showAddFolderDialog() {
        // Closes the spinner popup before the dialog opens; on OK the trimmed name goes to
        // removeFromGallery, which sends the folder-add request, with no check for an empty name.
        dismissSpinnerPopup();
        final EditText folderName = new EditText(activityRef.get());
        AlertDialog.Builder builder = new AlertDialog.Builder(activityRef.get());
        builder.setTitle(R.string.add_folder);
        builder.setView(folderName);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String name = folderName.getText().toString().trim();
                removeFromGallery(name);
                hideKeyboard(folderName);
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    /**
     * Builds a page request from the current filter and folder. A cursor with a last message id
     * asks for the page after that message, with unread true only when its unread count is above
     * zero, e.g. 2 gives true and 0 gives false; a blank cursor always sends unread as true.
     */
    private Flowable<List<ChatContact>> requestContacts(ChatContact lastContact) {
        Log.d(TAG, "loadContactsList: lastContact = " + lastContact);
        beginLoading();
        final Map<String, Object> data = new HashMap<>();
        data.put("filter", filter);
        data.put("folder", folder);
        if (!TextUtils.isEmpty(lastContact.getLastMessageId())) {
            data.put("last_message_id", lastContact.getLastMessageId());
            data.put("unread", lastContact.getCountUnread() > 0);
        } else {
            data.put("unread", true);
        }

        final String query = RequestUtil.buildRequest("messages/contact-list", null, data);
        // subscribeOn io moves the network call off the debounce thread; loadContacts switches to
        // the main thread again after flatMap.
        return Application.getInfoModelApi().getContactList(query)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private void setupFolderSpinner(Activity activity) {
        folders = new ArrayList<>();
        foldersAdapterRef = new WeakReference<>(
                new ChatFoldersAdapter(activity, R.layout.list_item_folder_spinner, folders, this));
        folderSpinner.setAdapter(foldersAdapterRef.get());
        folderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Ignores selections while offline, and a repeat of the position already handled
                // unless the stored index is -1.
                if (!online) return;
                if (selectedFolderIndex == position && selectedFolderIndex != -1) return;
                foldersAdapterRef.get().notifyDataSetChanged();
                selectFolder(position);
                // Recorded after selectFolder runs, so the next event for the same position is
                // skipped.
                selectedFolderIndex = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Changes the visible rows only when the broadcast's folder is the one shown: a matched
     * contact moves to the top from its index, while an unmatched one clears the list and requests
     * the first page. Folder counts are reloaded in every case.
     */
    private void applyContactUpdate(ChatContact existingContact, int existingInd, String folderName) {
        if (this.folder.equalsIgnoreCase(folderName)) {
            if (existingContact != null) {
                contactsAdapterRef.get().moveContactToTop(existingInd, existingContact);
            } else {
                contactsAdapterRef.get().clear();
                contactsProcessor.onNext(new ChatContact());
            }
        }
        loadFolders();
    }

    /**
     * Вывод коллекции контактов {@code contacts} на View RecyclerView
     */
    private void showContacts(List<ChatContact> contacts) {
        // The initial progress spinner is hidden on every page, including an empty one, so an
        // empty folder ends with the empty message rather than the spinner.
        progressView.setVisibility(View.GONE);

        /* добавить контакты в адаптер */
        if (contactsAdapterRef.get() != null) {
            // Appends rather than replaces; callers that switch folder or filter clear the adapter
            // first.
            contactsAdapterRef.get().addContacts(contacts);
            updateEmptyView();
            if (contactsAdapterRef != null) {
                contactsAdapterRef.get().notifyDataSetChanged();
            }
        }
    }

    /**
     * Переместить контакт.
     *
     * @param contact Переносимый контакт.
     * @param pos Позиция {@code pos} на которой находится перемещаемый контакт
     *                               в текущей List-коллекции.
     * @param fromFolder Папка, в которую перемещаем контакт.
     */
    private void moveContact(final ChatContact contact, final int pos, String fromFolder) {
        // fromFolder is the destination and is sent as folder, with the contact's login wrapped in
        // a one-element JSON array; the progress dialog opens before the request is sent.
        setProgressMessageId(R.string.moving);
        showProgress();
        JSONArray contacts = new JSONArray();
        contacts.put(contact.getLogin());
        final Map<String, Object> data = new HashMap<>();
        data.put("contacts", contacts);
        data.put("folder", fromFolder);

        final String query = RequestUtil.buildRequest("messages/contact-list", "contact-move", data);

        // Here doOnSuccess sits below subscribeOn, so loadFolders also starts on the io thread,
        // for any successful response including one that carries a server error.
        disposables.add(Application.getInfoModelApi().moveContacts(query)
                .subscribeOn(Schedulers.io())
                .doOnSuccess(new Consumer<ResultEmpty>() {
                    @Override
                    public void accept(ResultEmpty resultEmpty) {
                        loadFolders();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResultEmpty>() {
                    @Override
                    public void accept(ResultEmpty resultEmpty) {
                        // Only an empty result removes the row at pos, so pos must still point at
                        // the same contact when the response arrives.
                        if (resultEmpty.isEmpty()) {
                            contactsAdapterRef.get().removeContact(pos);
                            hideProgress();
                            updateEmptyView();
                        } else {
                            if (resultEmpty.getError() != null) {
                                ToastHelper.showErrorToast(activityRef.get(), resultEmpty.getError().getMessage());
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        Crashlytics.log(Log.ERROR, TAG, "disposable onError = " + throwable.getLocalizedMessage());
                        hideProgress();
                    }
                }));
    }

    /**
     * Sends a folder-add request with the given name and reloads the folders as soon as any
     * response arrives.
     */
    private void removeFromGallery(String folder) {
        final Map<String, Object> data = new HashMap<>();
        data.put("folder_name", folder);

        final String query = RequestUtil.buildRequest("messages/folders", "folder-add", data);
        disposables.add(Application.getInfoModelApi().addFolder(query)
                .doOnSuccess(new Consumer<ChatFolder>() {
                    @Override
                    public void accept(ChatFolder chatFolder) throws Exception {
                        loadFolders();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ChatFolder>() {
                    @Override
                    public void accept(ChatFolder chatFolder) {
                        // isSuccess decides between logging and showing a toast; the toast appears
                        // only when the result has an error object.
                        if (chatFolder.isSuccess()) {
                            // Папка успешно добавлена
                            Log.d(TAG, "Folder added successfully");
                        } else {
                            // Произошла ошибка серверной части
                            if (chatFolder.getError() != null) {
                                ToastHelper.showErrorToast(activityRef.get(), chatFolder.getError().getMessage());
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        Crashlytics.log(Log.ERROR, TAG, "create folder onError = " + throwable.getLocalizedMessage());
                    }
                }));
    }

    private void setFilter(String newFilter) {
        // Clears the current rows before restarting the pager, so pages for the old filter are not
        // mixed with the new ones.
        filter = newFilter;
        if (contactsAdapterRef.get() != null) {
            contactsAdapterRef.get().clear();
        }
        loadContacts();
    }

    /**
     * The new name has already been written into chatFolder by the rename dialog; this request
     * sends its sys name together with that name.
     */
    private void renameFolder(ChatFolder chatFolder) {
        final Map<String, Object> data = new HashMap<>();
        data.put("sys_name", chatFolder.getSysName());
        data.put("folder_name", chatFolder.getName());

        final String query = RequestUtil.buildRequest("messages/folders", "folder-rename", data);
        disposables.add(Application.getInfoModelApi().renameFolder(query)
                .doOnSuccess(new Consumer<ChatFolder>() {
                    @Override
                    public void accept(ChatFolder chatFolder) throws Exception {
                        loadFolders();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ChatFolder>() {
                    @Override
                    public void accept(ChatFolder chatFolder) {
                        if (chatFolder.isSuccess()) {
                            // Папка успешно переименована
                            Log.d(TAG, "Folder added successfully");
                        } else {
                            // Произошла ошибка серверной части
                            if (chatFolder.getError() != null) {
                                ToastHelper.showErrorToast(activityRef.get(), chatFolder.getError().getMessage());
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        Crashlytics.log(Log.ERROR, TAG, "rename folder onError = " + throwable.getLocalizedMessage());
                    }
                }));
    }

    /**
     * Наполнение {@link RecyclerView}.
     */
    private void setupRecycler() {
        /* switcher radiobuttons */
        switcherHolder.findViewById(ru.quavinia.android.R.id.messages_filter_all).setOnClickListener(new View.OnClickListener() {
            // Both filter buttons go through setFilter, which clears the list and requests the
            // first page again.
            @Override
            public void onClick(View v) {
                setFilter("all");
            }
        });
        switcherHolder.findViewById(ru.quavinia.android.R.id.messages_filter_online).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFilter("online");
            }
        });

        // The adapter starts empty; showContacts fills it page by page.
        contactsAdapterRef = new WeakReference<>(new ChatContactsAdapter(new ArrayList<ChatContact>(), activityRef.get(), this));

        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(contactsAdapterRef.get());

        LinearLayoutManager layoutManager = new LinearLayoutManager(activityRef.get());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new PaddingDividerItemDecorator(getContext(), LinearLayoutManager.VERTICAL));

        // The paginator calls onLoadMore as scrolling nears the end of the list; the loading flag
        // stops a second cursor while a request is being built.
        recyclerView.addOnScrollListener(new ListPaginator(layoutManager) {
            @Override
            public void onLoadMore(int lastItemPosition, int currentItemsCount, View lastItemView) {
                if (!loading) {
                    // Falls back to a blank cursor, which asks for the first page, when no
                    // non-empty page has arrived yet.
                    contactsProcessor.onNext((lastContact != null) ? lastContact : new ChatContact());
                }
            }
        });
    }

    private void showFolderMenu(final ChatFolder folder) {
        CharSequence[] itemsArray = {getResources().getString(R.string.rename), getResources().getString(R.string.remove)};
        AlertDialog.Builder builder = new AlertDialog.Builder(activityRef.get());
        builder.setNegativeButton(R.string.cancel, null);
        builder.setItems(itemsArray, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                // The value of which follows itemsArray order: 0 is rename and 1 is remove.
                switch (which) {
                    case 0:// rename
                        final EditText folderNameEst = new EditText(activityRef.get());
                        folderNameEst.setText(folder.getName());
                        // Puts the cursor after the current name so that the user can edit its
                        // end.
                        folderNameEst.setSelection(folder.getName().length());

                        AlertDialog.Builder bNew = new AlertDialog.Builder(activityRef.get());
                        bNew.setView(folderNameEst);
                        bNew.setTitle(R.string.folder_rename);
                        bNew.setNegativeButton(R.string.cancel, null);
                        bNew.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The name is taken untrimmed and written into the folder object
                                // before renameFolder sends it.
                                String name = folderNameEst.getText().toString();
                                folder.setName(name);
                                hideKeyboard(folderNameEst);
                                renameFolder(folder);
                            }
                        });
                        bNew.show();
                        break;
                    case 1:// remove
                        LayoutInflater inflater = activityRef.get().getLayoutInflater();
                        View dialogRemove = inflater.inflate(R.layout.confirm_with_one_checkbox,
                                (ViewGroup) activityRef.get().findViewById(ru.quavinia.android.R.id.confirm_layout));
                        TextView confirmText = (TextView) ButterKnife.findById(dialogRemove, ru.quavinia.android.R.id.text);
                        CheckBox removeFate = (CheckBox) ButterKnife.findById(dialogRemove, ru.quavinia.android.R.id.checkbox);
                        // The prompt is the confirm text followed by the folder name and a closing
                        // quote.
                        confirmText.setText(activityRef.get().getResources().getString(R.string.confirm_delete_folder) + folder.getName() + "\"?");
                        removeFate.setText(activityRef.get().getResources().getString(R.string.move_contacts));
                        // Moving contacts starts checked; its state is sent as removeFate when
                        // Remove is pressed.
                        removeFate.setChecked(true);
                        AlertDialog.Builder dlg = new AlertDialog.Builder(activityRef.get());
                        dlg.setView(dialogRemove);
                        dlg.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface confirmDialog, int which) {
                                // dialog here is the outer menu dialog, so Cancel dismisses the
                                // menu as well.
                                dialog.dismiss();
                            }
                        });
                        dlg.setPositiveButton(R.string.remove, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                removeFolder(folder.getSysName(), removeFate.isChecked());
                            }
                        });
                        dlg.create().show();
                        break;
                }
            }
        });
        // The dismiss listener clears this reference 200 ms after the menu closes, through
        // weakHandler, whose callbacks onDestroyView removes.
        dialogRef = new WeakReference<>(builder.create());
        dialogRef.get().setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(final DialogInterface dialogInterface) {
                weakHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialogRef.clear();
                    }
                }, 200);
            }
        });
        dialogRef.get().show();
    }

    private Badge createBadge(View view) {
        // Builds a badge bound to the given view, with no shadow and the bg_badge background
        // colour; setupToolbar hides it right after creating it.
        return new BadgeView(view.getContext()).setBadgeGravity(8388659).setGravityOffset(0.0F, 12.0F, true).setBadgeTextSize(8.0F, true).setBadgePadding(4.0F, true)
                .setBadgeBackgroundColor(ContextCompat.getColor(view.getContext(), R.color.bg_badge)).setShowShadow(false).bindTarget(view);
    }

    private void dismissSpinnerPopup() {
        // Acts only while the spinner is on screen. It closes the popup by invoking Spinner's
        // protected onDetachedFromWindow through reflection, and any reflection failure is printed
        // and ignored.
        if (folderSpinner != null && folderSpinner.isShown()) {
            try {
                Method method = Spinner.class.getDeclaredMethod("onDetachedFromWindow");
                method.setAccessible(true);
                method.invoke(folderSpinner);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_chat_contacts, container, false);

        // The toolbar and spinner are set up before ButterKnife.inject; the injected views can be
        // used only after inject, and onActivityCreated, which runs later, depends on them.
        setupToolbar(view);

        setHasOptionsMenu(true);

        initViews(view);

        ButterKnife.inject(this, view);

        return view;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Shows the clear item only while trash is selected; invalidateOptionsMenu in
        // onItemClickAt makes this run again.
        menu.findItem(ru.quavinia.android.R.id.clear).setVisible(trashSelected);
    }

    /**
     * Инициализация {@link Menu}.
     *
     * @param menu {@link Menu} местоположение пунктов глобального меню.
     * @param inflater {@link MenuInflater}
     */
    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_contacts, menu);
    }

    /**
     * Переход к диалогу с выбранным контактом {@code contact} при клике на его пункт
     * в {@link RecyclerView}.
     *
     * @param chatContact контакт, на диалог с которым осуществляется переход.
     * @param position позиция контакта contact в {@link RecyclerView}.
     */
    @Override
    public void onContactClick(ChatContact chatContact, int position) {
        // Clicks are ignored once activityRef has been cleared in onDestroyView.
        if (activityRef.get() != null) {
            NavigationUtils.openChat(activityRef.get(), chatContact);
        }
    }

    @Override
    public void onItemClick(ChatFolder item) {
        Log.d(TAG, "edit folder = " + item.getName());
        // Offline, a folder row click only closes the popup; online, it opens the folder menu and
        // then closes the popup.
        if (!online) {
            dismissSpinnerPopup();
            return;
        }
        showFolderMenu(item);
        dismissSpinnerPopup();
    }

    @Override
    public void onItemClickAt(ChatFolder item, int position) {
        if (!online) {
            dismissSpinnerPopup();
            return;
        }
        String name = item.getSysName();
        // A click on the folder already shown only closes the popup, and the new_folder_action row
        // opens the add dialog instead of selecting a folder.
        if (name.equalsIgnoreCase(folder)) {
            dismissSpinnerPopup();
            return;
        }
        if (name.equalsIgnoreCase("new_folder_action")) {
            showAddFolderDialog();
        } else {
            Log.d(TAG, "click on folder = " + item.getName());
            // Other rows update the trash flag and the menu, then set the spinner selection, whose
            // listener loads the folder's contacts.
            trashSelected = "trash".equalsIgnoreCase(item.getSysName());
            Activity activity = getActivity();
            if (activity != null) {
                activity.invalidateOptionsMenu();
            }
            folderSpinner.setSelection(position);
        }
    }

    /**
     * Обработчик нажатий элементов глобального меню.
     *
     * @param item {@link MenuItem}
     *
     * @return {@code true} если нажатие обработано
     * {@code false} в противном случае.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == ru.quavinia.android.R.id.menu_filter) {
            // The filter item passes a new ChatFilterFragment to notifyFragment, and the clear
            // item asks before emptying trash; other items go to the superclass.
            notifyFragment(ChatFilterFragment.newInstance());
            return true;
        } else if (itemId == ru.quavinia.android.R.id.clear) {
            confirmClearFolder();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    public void setupToolbar(final View view) {
        // получить Toolbar фрагмента и сделать его основной панелью действий
        final Toolbar toolbar = (Toolbar) view.findViewById(ru.quavinia.android.R.id.toolbar);
        // The host must be an AppCompatActivity; its title is cleared and the folder spinner is
        // taken from this toolbar.
        final AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(toolbar);

        // заголовок
        activity.getSupportActionBar().setTitle((CharSequence) null);
        folderSpinner = (Spinner) toolbar.findViewById(ru.quavinia.android.R.id.spinner);
        badge = createBadge(folderSpinner);
        badge.hide(false);
    }

    /**
     * Добавить/убрать пользователя в/из избранное(ого).
     *
     * @param contact контакт,
     * @param pos     позиция контакта contact в списке {@link RecyclerView}, используется в случае удаления контакта.
     */
    @Override
    public void onFavoriteClick(ChatContact contact, int pos) {
        // Toggles between favorites and inbox; the toast is shown at once, before the server
        // answers.
        if (folder.equals("favorites")) {
            moveContact(contact, pos, "inbox");
            ToastHelper.showDeleteFromFavoritesToast(getContext(), contact.getName(), contact.getSex());
        } else {
            moveContact(contact, pos, "favorites");
            ToastHelper.showAddToFavoritesToast(getContext(), contact.getName(), contact.getSex());
        }
    }

    /**
     * Добавить/убрать пользователя в/из удалённых.
     *
     * @param contact контакт,
     * @param pos     позиция контакта contact в списке {@link RecyclerView}, используется в случае помещения в Trash.
     */
    @Override
    public void onArchiveClick(ChatContact contact, int pos) {
        // Toggles between trash and inbox; as with favorites, the toast is shown before the
        // request completes.
        if (folder.equals("trash")) {
            moveContact(contact, pos, "inbox");
            ToastHelper.showUserMovedToInboxToast(getContext(), contact.getName(), contact.getSex());
        } else {
            moveContact(contact, pos, "trash");
            ToastHelper.showUserDeletedToast(getContext(), contact.getName(), contact.getSex());
        }
    }

    public void selectFolder(int position) {
        // Ignores positions outside the adapter, e.g. position 5 with five folders does nothing. A
        // valid position marks the folder in the adapter, switches folder, clears the rows, sets
        // the adapter's filter and restarts the pager.
        if (foldersAdapterRef.get().getCount() > 0 && position < foldersAdapterRef.get().getCount()) {
            dismissSpinnerPopup();
            final ChatFolder folder1 = this.folders.get(position);
            foldersAdapterRef.get().setSelectedFolder(folder1);
            this.folder = folder1.getSysName();
            contactsAdapterRef.get().clear();
            contactsAdapterRef.get().setFilter(folder1.getSysName());
            loadContacts();
        }
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        // The order matters: activityRef and disposables must exist before the setup methods use
        // them, the contacts adapter must exist before loadContacts pushes its first cursor, and
        // broadcasts start last.
        super.onActivityCreated(savedInstanceState);
        this.weakHandler = new WeakHandler();
        viewRef = new WeakReference<>(getView());
        activityRef = new WeakReference<>(getActivity());
        disposables = new CompositeDisposable();
        emptyListView.setVisibility(View.GONE);
        filter = "all";
        Bundle args = getArguments();
        // Without arguments the fragment starts in inbox.
        folder = (args == null) ? "inbox" : args.getString("folder");

        setupFolderSpinner(activityRef.get());

        setupRecycler();

        // загрузить папки
        loadFolders();

        loadContacts();

        subscribeBroadcasts();
    }

    /**
     * Добавить/убрать пользователя в/из черного(го).
     *
     * @param contact контакт,
     * @param pos     позиция контакта contact в списке {@link RecyclerView}, используется в случае удаления контакта.
     */
    @Override
    public void onBlockClick(ChatContact contact, int pos) {
        if (folder.equals("black")) {
            moveContact(contact, pos, "inbox");
            ToastHelper.showDeleteFromBlockToast(getContext(), contact.getName(), contact.getSex());
        } else {
            moveContact(contact, pos, "black");
            ToastHelper.showAddToBlockToast(getContext(), contact.getName(), contact.getSex());
        }
    }

    @Override
    public void onDestroyView() {
        // Releases view bindings, weak references, delayed callbacks and subscriptions.
        // contactsDisposable is disposed separately because it is not in disposables; the
        // selection index and trash flag are reset so that a new view starts at position 0 without
        // the clear item.
        super.onDestroyView();

        /* Очистка ресурсов */
        ButterKnife.reset(this);

        viewRef.clear();
        activityRef.clear();
        contactsAdapterRef.clear();
        foldersAdapterRef.clear();
        weakHandler.removeCallbacksAndMessages(null);
        // clear disposes every member; onActivityCreated creates a new container in any case.
        disposables.clear();
        if (!contactsDisposable.isDisposed()) {
            contactsDisposable.dispose();
        }

        selectedFolderIndex = 0;
        trashSelected = false;

        /* end of очистка ресурсов */
    }
}
