/*
 * Shows the conversation list as a ListView, with a folder Spinner in the action bar and, under
 * each row's sliding foreground panel, buttons that move a contact to another folder. onCreate
 * picks the starting folder. onCreateView builds the list, calls setupActionBar, which creates
 * folderSpinner, foldersAdapter and the delete icon, and then starts loadFolders. The folder
 * listener refills the spinner and selects an index; onItemSelected then leads through
 * selectFolder to reloadContacts. Contacts arrive in pages: lastContact is the cursor, and
 * loadingContacts and endReached gate further loads, which the scroll listener triggers near the
 * list's end. A broadcast receiver reloads both folders and contacts.
 */
package ru.quavinia.android.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.crashlytics.android.Crashlytics;
import com.foxykeep.datadroid.requestmanager.Request;
import com.xenione.libs.swipemaker.SwipeLayout;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ru.quavinia.android.glide.GlideApp;
import ru.quavinia.android.message.ProgressManager;
import ru.quavinia.android.object.Contact;
import ru.quavinia.android.object.Folder;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.ui.chat.ChatActivity;
import ru.quavinia.android.ui.chat.ChatFilterActivity;
import ru.quavinia.android.utils.ArrayAdapterHelper;
import ru.quavinia.android.utils.NavigationSource;
import ru.quavinia.android.utils.NavigationUtils;
import ru.quavinia.android.utils.NumberUtil;
import ru.quavinia.android.utils.PhotosUtils;
import ru.quavinia.android.utils.PluralHelper;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.utils.UserUtil;
import ru.quavinia.android.views.OnlineView;
import ru.open24.android.R;

/**
 * список чатов
 */
@Deprecated
public class MessagesContactsFragment extends ru.quavinia.android.ui.common.ProgressFragment {

    /**
     * Backing list for foldersAdapter, which is built from it and keeps the same reference, so
     * adapter changes show up here. onCreate seeds it with only the starting folder, and the first
     * folder load replaces that.
     */
    ArrayList<Folder> folders;
    public Folder selectedFolder;
    /**
     * Spinner position last handled by onItemSelected. The value -1 makes the next selection count
     * as a change and makes the folder listener select position 0.
     */
    int selectedIndex;
    private View contentView;
    private BroadcastReceiver updateReceiver;
    /**
     * True while a contacts page request is in flight, so loadContacts and reloadContacts do
     * nothing until the listener clears it.
     */
    private boolean loadingContacts;
    /**
     * Set once a page comes back empty and cleared only by reloadContacts, so scrolling stops
     * asking for more pages.
     */
    private boolean endReached;
    private View allFilterView;
    private View onlineFilterView;
    /**
     * Set by the All and Online filter buttons. When true, each page request also carries
     * filter=online.
     */
    private boolean onlineOnly = false;
    private ListView contactsList;
    private ContactsArrayAdapter contactsAdapter;
    /**
     * Last contact of the most recent page, used as the paging cursor; null means the next request
     * is the first page.
     */
    private Contact lastContact;
    private View emptyView;
    private Spinner folderSpinner;
    private FoldersArrayAdapter foldersAdapter;
    private ImageView deleteImageView;
    private boolean loadingFolders;
    /**
     * Decides whether the delete-all icon is visible; recomputed on each reload from the selected
     * folder's name.
     */
    private boolean isTrashFolder;
    private ProgressBar progressBar;
    /**
     * Set while a move started from the move dialog is pending, so a second tap on Move sends
     * nothing.
     */
    private boolean movingContact = false;
    /**
     * Maps user id to the loaded Contact. Pages fill it and reloadContacts empties it, so
     * refreshContact can find the row to drop after a move.
     */
    private Map<String, Contact> contactsById = new HashMap<String, Contact>();

    /**
     * The dialog opens at once with the four system folders, minus the current one. A folder-list
     * request then appends the remaining folders asynchronously, again skipping the one being
     * viewed.
     */
    private void showMoveContactDialog(final Contact contact) {
        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());

        final Folder currentFolder = new Folder(selectedFolder);

        final ArrayList<Folder> folders = new ArrayList<Folder>();
        // Names are compared without case. Example: while viewing "Favorites", the spinner starts
        // with inbox, trash and black, in that order.
        if (!"inbox".equalsIgnoreCase(selectedFolder.getName())) {
            folders.add(new Folder("inbox", getString(R.string.folder_common)));
        }

        if (!"favorites".equalsIgnoreCase(selectedFolder.getName())) {
            folders.add(new Folder("favorites", getString(R.string.folder_favorites)));
        }

        if (!"trash".equalsIgnoreCase(selectedFolder.getName())) {
            folders.add(new Folder("trash", getString(R.string.folder_trash)));
        }

        if (!"black".equalsIgnoreCase(selectedFolder.getName())) {
            folders.add(new Folder("black", getString(R.string.folder_black)));
        }

        // The spinner is the dialog's whole content; the Move button reads its current selection.
        final Spinner spinner = new Spinner(getActivity());
        final ArrayAdapter<Folder> adapter = new ArrayAdapter<Folder>(getActivity(), R.layout.spinner_text_left_item, folders);
        adapter.setDropDownViewResource(R.layout.spinner_text_left_item);
        spinner.setAdapter(adapter);
        spinner.setPadding(10, 10, 10, 10);
        spinner.setGravity(Gravity.CENTER);
        adb.setView(spinner);

        adb.setCancelable(true);

        adb.setPositiveButton(R.string.move, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                // Drops repeated taps; the flag is cleared again on error or on success while the
                // fragment is still attached.
                if (movingContact)
                    return;

                movingContact = true;
                // Without any change by the user, this is the first entry, which was the first
                // system folder not skipped above.
                Folder folder = (Folder) spinner.getSelectedItem();
                Request request = new Request(301);
                request.put("folder", folder.getName());
                // The server expects the ids as a string array nested in a Bundle under
                // "bundle_contacts"; here it holds only the one contact's user id.
                String[] ids = new String[1];
                ids[0] = contact.getUser().getId();
                Bundle selectedContactBundle = new Bundle();
                selectedContactBundle.putStringArray("contacts", ids);
                request.put("bundle_contacts", selectedContactBundle);

                MyLoveRequestManager.getInstance(getActivity()).execute(request, new DefaultRequestListener(getActivity()) {

                    @Override
                    public void onGeneralError() {
                        super.onGeneralError();
                        // Clearing the flag on error lets the user try the move again. The
                        // progress overlay is hidden too.
                        movingContact = false;
                        ProgressManager.getInstance(MessagesContactsFragment.this.getActivity()).hide();
                    }

                    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
                    @Override
                    public void onRequestFinished(Request request, Bundle resultData) {
                        // When getActivity() is null, the list and folder refresh is skipped entirely.
                        if (MessagesContactsFragment.this.getActivity() != null) {
                            // The moved contact's row is removed locally rather than reloading the
                            // page. loadingFolders is forced false so that loadFolders is not
                            // skipped by a load still marked as running.
                            movingContact = false;
                            refreshContact(contact.getUser().getId());
                            loadingFolders = false;
                            loadFolders();
                        }
                    }
                });
            }
        });
        adb.setNegativeButton(R.string.cancel, null);
        final AlertDialog ad = adb.create();
        ad.show();

        // Runs right after the dialog is shown, so folders from the result appear in the open
        // spinner once the request finishes.
        Request request = new Request(302);
        MyLoveRequestManager.getInstance(getActivity()).execute(request, new DefaultRequestListener(getActivity()) {
            @Override
            public void onRequestFinished(Request request, Bundle resultData) {
                ArrayList<Folder> folders = resultData
                    .getParcelableArrayList("folders");
                // Entries are matched against currentFolder by name, case ignored, so the folder
                // being viewed is not offered as a target.
                for (Folder s : folders) {
                    if (s.getName().equalsIgnoreCase(currentFolder.getName()))
                        continue;

                    adapter.add(s);
                }
            }
        });
    }

    /**
     * The spinner, its adapter and the delete icon are created only on this path, and later code
     * uses all three.
     */
    private void setupActionBarIfAppCompat() {
        if (getActivity() instanceof AppCompatActivity) {
            setupActionBar((AppCompatActivity) getActivity());
        }
    }

    /**
     * Hides the content while the first data is on its way; hideLoading reverses it from the
     * contacts listener and from the folder error path.
     */
    private void showLoading() {
        contentView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        contentView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Inflated with no parent. It becomes the ListView's header, so the ListView's item count in
     * onScroll is one more than the adapter's.
     */
    private View createListHeader() {
        return ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_header_seporator, null);
    }

    /**
     * Only one folder request runs at a time. FoldersLoadedRequestListener clears the flag on
     * success and on a general error.
     */
    private void loadFolders() {
        if (!loadingFolders) {
            loadingFolders = true;
            Request request = new Request(303);
            MyLoveRequestManager.getInstance(getActivity()).execute(request, new FoldersLoadedRequestListener(getActivity()));
        }
    }

    /**
     * Reached only from the delete icon, which is visible only in the trash folder. After the user
     * confirms, one request with no parameters is sent.
     */
    private void confirmClearFolder() {
        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
        adb.setMessage(R.string.confirm_clear_folder);
        adb.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                setProgressMessageId(R.string.deleting);
                showProgress();
                Request request = new Request(314);
                MyLoveRequestManager.getInstance(getActivity()).execute(request, new DefaultRequestListener(getActivity()) {
                    @Override
                    public void onGeneralError() {
                        super.onGeneralError();
                        hideProgress();
                    }

                    @Override
                    public void onRequestFinished(Request request, Bundle resultData) {
                        super.onRequestFinished(request, resultData);

                        // Clears only the local rows. lastContact, endReached and contactsById
                        // stay as they were until the next reload.
                        contactsAdapter.clear();
                        contactsAdapter.notifyDataSetChanged();
                        updateEmptyView();
                        hideProgress();
                    }
                });
            }
        });
        adb.setNegativeButton(R.string.cancel, null);
        adb.show();
    }

    /**
     * Any exception from the reflective call is caught and only printed, so a failure leaves the
     * dropdown open without breaking the click.
     */
    private void dismissSpinnerDropdown() {
        // Closes the open dropdown by calling Spinner.onDetachedFromWindow via reflection
        if (folderSpinner != null) {
            try {
                Method method = Spinner.class.getDeclaredMethod("onDetachedFromWindow");
                method.setAccessible(true);
                method.invoke(folderSpinner);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Attached by getFolderView to the "new_folder_action" pseudo row in place of the normal
     * selection click.
     */
    View.OnClickListener newFolderClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismissSpinnerDropdown();
            showAddFolderDialog();
        }

    };
    /**
     * Attached to the "filter_folder_action" pseudo row; it closes the dropdown and opens the chat
     * filter screen.
     */
    View.OnClickListener filterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismissSpinnerDropdown();
            Intent intent = new Intent(getActivity(), ChatFilterActivity.class);
            startActivity(intent);
        }
    };

    /**
     * Whatever text was entered, empty included, is sent as folder_name. The server's single
     * Folder, read from the "folders" key, goes to applyFolderAction as a one-element list.
     */
    private void showAddFolderDialog() {
        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
        adb.setTitle(R.string.add_folder);
        final EditText input = new EditText(getActivity());
        adb.setView(input);
        adb.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String value = input.getText().toString();

                input.setText(value);
                Request request = new Request(304);
                request.put("folder_name", value);
                MyLoveRequestManager.getInstance(getActivity()).execute(request, new DefaultRequestListener(getActivity()) {
                    @Override
                    public void onRequestFinished(Request request, Bundle resultData) {
                        super.onRequestFinished(request, resultData);
                        Folder folder = resultData
                            .getParcelable("folders");
                        ArrayList<Folder> results = new ArrayList<Folder>();
                        results.add(folder);
                        applyFolderAction(results, FolderAction.add);
                    }
                });
            }
        });
        adb.setNegativeButton(R.string.cancel, null);
        adb.show();
    }

    /**
     * Does nothing before onCreateView has created the adapter. Otherwise it appends the page to
     * the rows and updates the empty notice.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void addContacts(ArrayList<Contact> contacts) {
        if (contactsAdapter == null)
            return;

        contactsAdapter.addAll(contacts);
        contactsAdapter.notifyDataSetChanged();
        updateEmptyView();
    }

    /**
     * Sends the same request shape as the move dialog with the target fixed to "trash". It is not
     * guarded by movingContact, so each tap sends a request.
     */
    private void moveContactToTrash(final Contact contact) {
        Request request = new Request(301);
        request.put("folder", "trash");
        String[] ids = new String[1];
        ids[0] = contact.getUser().getId();
        Bundle selectedContactBundle = new Bundle();
        selectedContactBundle.putStringArray("contacts", ids);
        request.put("bundle_contacts", selectedContactBundle);
        MyLoveRequestManager.getInstance(getActivity()).execute(request, new DefaultRequestListener(getActivity()) {
            @Override
            public void onGeneralError() {
                super.onGeneralError();
                ProgressManager.getInstance(MessagesContactsFragment.this.getActivity()).hide();
            }

            @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
            @Override
            public void onRequestFinished(Request request, Bundle resultData) {
                if (MessagesContactsFragment.this.getActivity() != null) {
                    refreshContact(contact.getUser().getId());
                    loadingFolders = false;
                    loadFolders();
                }
            }
        });
    }

    /**
     * If the id is not in contactsById, remove receives null and no row is removed. The empty
     * notice is still updated.
     */
    private void refreshContact(String id) {
        Contact contact = contactsById.get(id);
        contactsAdapter.removeContact(contact);
        contactsAdapter.notifyDataSetChanged();
        updateEmptyView();
    }

    /**
     * Offers two items, rename and remove; their index in the items array is what the switch below
     * tests.
     */
    private void showFolderMenu(final Folder folder) {
        dismissSpinnerDropdown();
        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
        CharSequence items[] = new CharSequence[] {getString(R.string.rename),
            getString(R.string.remove)};
        adb.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                switch (arg1) {
                    case 0:
                        AlertDialog.Builder adb= new AlertDialog.Builder(getActivity());
                        adb.setTitle(R.string.folder_rename);
                        final EditText text = new EditText(getActivity());
                        // The rename box starts with the current title and the cursor placed after
                        // its last character.
                        text.setText(folder.getTitle());
                        text.setSelection(folder.getTitle().length());
                        adb.setView(text);
                        adb.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String value = text.getText().toString();

                                text.setText(value);
                                // The folder is identified by its system name under sys_name; the
                                // new title goes under folder_name.
                                Request request = new Request(306);
                                request.put("sys_name", folder.getName());
                                request.put("folder_name", value);
                                MyLoveRequestManager.getInstance(getActivity()).execute(request, new DefaultRequestListener(getActivity()) {

                                    @Override
                                    public void onRequestFinished(Request request, Bundle resultData) {
                                        super.onRequestFinished(request, resultData);

                                        Folder folder1 = resultData.getParcelable("folders");

                                        // The order matters: applyFolderAction reads the old
                                        // folder at index 0 and the server's renamed folder at
                                        // index 1.
                                        ArrayList<Folder> results = new ArrayList<>();
                                        results.add(folder);
                                        results.add(folder1);
                                        applyFolderAction(results, FolderAction.rename);
                                    }
                                });
                            }
                        });
                        adb.setNegativeButton(R.string.cancel, null);
                        adb.show();
                        return;
                    case 1:
                        AlertDialog.Builder adbRemove = new AlertDialog.Builder(getActivity());
                        LayoutInflater inflater = getActivity().getLayoutInflater();
                        View layout = inflater.inflate(
                            R.layout.confirm_with_one_checkbox,
                            (ViewGroup) getActivity().findViewById(ru.quavinia.android.R.id.confirm_layout));

                        TextView text1 = (TextView) layout.findViewById(ru.quavinia.android.R.id.text);
                        // The folder title is placed between the prompt string and a closing quote
                        // and question mark.
                        text1.setText(getString(R.string.confirm_delete_folder) + folder.getTitle() + "\"?");
                        final CheckBox moveContactsBox = (CheckBox) layout
                            .findViewById(ru.quavinia.android.R.id.checkbox);
                        moveContactsBox.setText(R.string.move_contacts);
                        // Checked by default. Its state is sent as fate_users when the removal is
                        // confirmed.
                        moveContactsBox.setChecked(true);

                        adbRemove.setView(layout);
                        adbRemove.setPositiveButton(R.string.remove, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Request request = new Request(305);
                                request.put("sys_name", folder.getName());
                                request.put("fate_users", moveContactsBox.isChecked());
                                MyLoveRequestManager.getInstance(getActivity()).execute(request, new DefaultRequestListener(getActivity()) {
                                    @Override
                                    public void onRequestFinished(Request request, Bundle resultData) {
                                        // Resetting to -1 makes the folder listener select
                                        // position 0. It also lets onItemSelected handle that
                                        // position even if it equals the old one.
                                        selectedIndex = -1;
                                        loadFolders();
                                    }
                                });

                            }
                        });
                        adbRemove.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });


                        final AlertDialog alertRemove = adbRemove.create();
                        alertRemove.show();
                        return;
                }
            }
        });
        adb.setNegativeButton(R.string.cancel, null);
        adb.show();
    }

    /**
     * Tells applyFolderAction which list layout it received: add passes one folder, rename passes
     * old and new.
     */
    enum FolderAction {
        add, rename
    }

    /**
     * Known system names are mapped to local strings, case ignored; any other folder shows its
     * server title. Example: name "TRASH" gives the folder_trash string, while a user folder shows
     * getTitle().
     */
    public String getFolderTitle(Folder folder) {
        int name = 0;
        if ("inbox".equalsIgnoreCase(folder.getName())) {
            name = R.string.folder_common;
        } else if ("favorites".equalsIgnoreCase(folder.getName())) {
            name = R.string.folder_favorites;
        } else if ("trash".equalsIgnoreCase(folder.getName())) {
            name = R.string.folder_trash;
        } else if ("black".equalsIgnoreCase(folder.getName())) {
            name = R.string.folder_black;
        } else if ("new_folder_action".equalsIgnoreCase(folder.getName())) {
            name = R.string.add_folder;
        } else if ("filter_folder_action".equalsIgnoreCase(folder.getName())) {
            name = R.string.chat_filter;
        }

        return name != 0 ? getString(name) : folder.getTitle();
    }

    private static final ArrayList<String> systemFolderNames = new ArrayList<String>() {
        {
            add("inbox");
            add("favorites");
            add("trash");
            add("black");
            add("new_folder_action");
            add("filter_folder_action");
        }
    };

    /**
     * Appends two pseudo entries to the end of the server list. Their unread count of 0 keeps the
     * unread dot hidden, and getFolderView gives them their own click actions.
     */
    public void addSystemFolders(ArrayList<Folder> folders) {
        Folder newFolderAction = new Folder();
        newFolderAction.setName("new_folder_action");
        newFolderAction.setTitle(getString(R.string.add_folder));
        newFolderAction.setUnread(0);
        newFolderAction.setCount(0);

        Folder filterFolderAction = new Folder();
        filterFolderAction.setName("filter_folder_action");
        filterFolderAction.setTitle(getString(R.string.chat_filter));
        filterFolderAction.setUnread(0);
        filterFolderAction.setCount(0);

        folders.add(newFolderAction);
        folders.add(filterFolderAction);
    }

    /**
     * Both actions finish by notifying the adapter and calling loadFolders, whose result then
     * replaces the adapter's whole content.
     */
    public void applyFolderAction(final ArrayList<Folder> folders, FolderAction folderAction) {
        switch (folderAction) {
            case add:
                // The folder is added only when contains, which relies on Folder.equals, finds no
                // match.
                Folder folderToAdd = folders.get(0);

                if (!this.folders.contains(folderToAdd)) {
                    this.folders.add(folderToAdd);
                    foldersAdapter.add(folderToAdd);
                }

                break;

            case rename:
                // When the renamed folder sits at the selected position, selectedFolder is
                // replaced, so the collapsed spinner, which shows selectedFolder's title, shows
                // the new name.
                int selectedIndex = this.folders.indexOf(folders.get(0));
                if (selectedIndex == this.selectedIndex) {
                    selectedFolder = folders.get(1);
                }
        }

        foldersAdapter.notifyDataSetChanged();

        loadFolders();
    }

    /**
     * Holds one folder row's views, bound by ButterKnife when the holder is built for a freshly
     * inflated row.
     */
    static class FolderHolder {
        TextView folderName;
        View messageIndicator;
        ImageView editButton;

        public FolderHolder(View view) {
            ButterKnife.inject(this, view);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * The folder is stored as a new Folder built from the chosen one before the contact list is
     * reloaded for it.
     */
    public void selectFolder(Folder folder) {
        dismissSpinnerDropdown();
        selectedFolder = new Folder(folder);
        reloadContacts();
    }

    /**
     * Ignores an empty adapter and positions at or beyond its count.
     */
    public void onFolderSelected(int position) {
        if (foldersAdapter.getCount() <= 0 || position >= foldersAdapter.getCount())
            return;

        Folder folder = foldersAdapter.getItem(position);
        selectFolder(folder);
    }

    /**
     * Builds one row per contact with recycled views and binds every per-row listener anew on each
     * call.
     */
    private class ContactsArrayAdapter extends ArrayAdapter<Contact> {
        LayoutInflater inflater;

        public ContactsArrayAdapter(Activity activity, ArrayList<Contact> contacts) {
            super(activity, R.layout.list_item_contact, contacts);

            inflater = activity.getLayoutInflater();
        }

        /**
         * Both remove paths end in ArrayAdapter.remove, so callers may use either.
         */
        @Override
        public void remove(Contact contact) {
            removeContact(contact);
        }

        public void removeContact(Contact contact) {
            super.remove(contact);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            ViewHolder holder;
            // A new row gets a ViewHolder stored as its tag; a recycled row reuses the holder from
            // that tag.
            if (rowView == null) {
                rowView = inflater.inflate(R.layout.list_item_contact, parent, false);
                holder = new ViewHolder(rowView);
                rowView.setTag(holder);
            } else {
                holder = (ViewHolder) rowView.getTag();
            }

            final Contact contact = getItem(position);
            // Holds the result of isNotDeletedOrBanned. When true, the name is drawn plain, the
            // avatar may load and it opens the profile; when false, the name is struck through and
            // no avatar click is set.
            final boolean deleted = UserUtil.isNotDeletedOrBanned(contact.getUserStatus());

            List<String> nameAgeArray = new LinkedList<String>();
            nameAgeArray.add(contact.getUser().getName());
            // The text is the user's name and the age plural string joined by a comma and a space.
            nameAgeArray.add(PluralHelper.getQuantityString2(getActivity(), R.plurals.ages, contact.getUser().getAge()));
            holder.nameAge.setText(TextUtils.join(", ", nameAgeArray));

            // Both branches set the strike-through flag and the color, because a recycled row
            // keeps whatever the previous contact left there.
            if (deleted) {
                holder.nameAge.setPaintFlags(holder.nameAge.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                holder.nameAge.setTextColor(getResources().getColor(R.color.list_user_name));
            } else {
                holder.nameAge.setPaintFlags(holder.nameAge.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                holder.nameAge.setTextColor(getResources().getColor(R.color.list_user_deleted));
            }

            // Online users show only the indicator. Otherwise the last-seen view is shown and
            // given the sex, the online state and the last-seen text.
            if (contact.getUser().isOnline()) {
                holder.onlineIndicator.setVisibility(View.VISIBLE);
                holder.lastSeen.setVisibility(View.GONE);
            } else {
                holder.onlineIndicator.setVisibility(View.GONE);
                holder.lastSeen.setVisibility(View.VISIBLE);
                holder.lastSeen.setSex(contact.getUser().getSex());
                holder.lastSeen.setOnline(contact.getUser().isOnline());
                holder.lastSeen.setText(contact.getUser().getLastSeen());
            }

            int unreadCount = contact.getUnreadCount();
            // INVISIBLE rather than GONE keeps the badge's space, so the row layout does not shift
            // when counts change.
            if (unreadCount > 0) {
                holder.countUnread.setText(NumberUtil.formatCount(unreadCount));
                holder.countUnread.setVisibility(View.VISIBLE);
            } else {
                holder.countUnread.setVisibility(View.INVISIBLE);
            }

            // The image is reloaded unless the avatar view's tag equals this contact's URL.
            Object tag = holder.avatar.getTag();
            String imageURL = contact.getUser().getAvatarUrl();
            if ((tag == null || !tag.equals(imageURL))) {
                // The round network avatar is used only when the flag is true, the URL is
                // non-empty and PhotosUtils reports a visible avatar.
                if (deleted && !TextUtils.isEmpty(imageURL) && PhotosUtils.hasVisibleAvatar(contact.getUser())) {
                    GlideApp.with(holder.avatar.getContext())
                            .asBitmap()
                            .apply(RequestOptions.circleCropTransform())
                            .transition(BitmapTransitionOptions.withCrossFade())
                            .load(imageURL)
                            .placeholder(R.drawable.ph_avatar_small)
                            .into(holder.avatar);
                } else {
                    // Clearing first stops an earlier request from a recycled row from drawing
                    // over the sex-based default image.
                    GlideApp.with(holder.avatar.getContext())
                            .clear(holder.avatar);
                    holder.avatar.setImageResource(UserUtil.getAvatarDrawable(contact.getUser().getSex()));
                }
            }
            // Listeners are rebound on every call so they capture this row's contact. startWith(0)
            // returns the panel to rest before the action runs.
            holder.favoriteAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.foregroundPanel.startWith(0);
                    showMoveContactDialog(contact);
                }
            });
            holder.blockedAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.foregroundPanel.startWith(0);
                    moveContactToTrash(contact);
                }
            });
            // A null listener in the false case removes one left by a previous contact on a
            // recycled row.
            holder.avatar.setOnClickListener(deleted ? new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NavigationUtils.openProfileWithSource(getContext(), contact.getUser().getId(), NavigationSource.chat);
                }
            } : null);
            // A recycled row that was left slid open is returned to rest before it is shown.
            if (holder.foregroundPanel.getTranslationX() != 0) {
                holder.foregroundPanel.startWith(0);
            }

            holder.foregroundPanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The unread count is zeroed on the local object only; the list is not redrawn
                    // here.
                    contact.setUnreadCount(0);

                    // The "banned" extra is true only while the black folder is selected; request
                    // code 3 is the one onActivityResult checks.
                    Intent intent = new Intent(getActivity(), ChatActivity.class)
                            .putExtra("contact", contact)
                            .putExtra("videochat_enabled", contact.isVideochatEnabled())
                            .putExtra("banned", "black".equalsIgnoreCase(selectedFolder.getName()));

                    startActivityForResult(intent, 3);
                }
            });

            return rowView;
        }
    }


    /**
     * The order matters: progressBar and contentView must exist before showLoading, and
     * setupActionBar must create folderSpinner before the setSelection call below. Contacts are
     * first requested through the spinner's selection, not directly here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_messages_contacts, container, false);
        Crashlytics.log(Log.DEBUG, "onCreateView", " -> MessagesContactsFragment" + this.toString());
        progressBar = (ProgressBar) v.findViewById(ru.quavinia.android.R.id.progress);
        contentView = v.findViewById(ru.quavinia.android.R.id.content);
        emptyView = v.findViewById(ru.quavinia.android.R.id.empty_notify);

        showLoading();

        // ActionBar
        setupActionBarIfAppCompat();

        allFilterView = v.findViewById(ru.quavinia.android.R.id.messages_filter_all);
        onlineFilterView = v.findViewById(ru.quavinia.android.R.id.messages_filter_online);

        allFilterView.setOnClickListener(new FilterButtonOnClickListener(false));
        onlineFilterView.setOnClickListener(new FilterButtonOnClickListener(true));

        contactsList = (ListView) v.findViewById(ru.quavinia.android.R.id.contacts);

        // The header is added before setAdapter.
        contactsList.addHeaderView(createListHeader());
        contactsList.setVisibility(View.VISIBLE);
        contactsList.setOnScrollListener(new ContactsScrollChangeListener(false));
        contactsAdapter = new ContactsArrayAdapter(getActivity(), new ArrayList<Contact>());
        contactsList.setAdapter(contactsAdapter);

        // The folder result later replaces the spinner entries and selects the remembered index.
        loadFolders();

        // selectedIndex is 0 here after onCreate, so the single seeded folder is selected.
        folderSpinner.setSelection(selectedIndex);

        // A counters-update broadcast reloads both the contacts and the folders. onDestroyView
        // unregisters the receiver.
        updateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                reloadContacts();
                loadFolders();
            }
        };
        getActivity()
            .registerReceiver(
                updateReceiver,
                new IntentFilter(
                    "com.dating.mylove.fragment.MessagesContactsFragment.UPDATE_CONTACT_COUNTERS"));
        setHasOptionsMenu(true);
        return v;
    }

    /**
     * The starting folder comes from the "folder" argument, else from the "folderName" argument,
     * else from the activity intent's "folderName" extra, and falls back to inbox. If arguments
     * exist without either key, selectedFolder stays null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            if (getArguments().containsKey("folder")) {
                selectedFolder = getArguments().getParcelable("folder");
            } else if (getArguments().containsKey("folderName")) {
                selectedFolder = new Folder();
                selectedFolder.setName(getArguments().getString("folderName"));
                // The title is always the common-folder string. getFolderTitle still shows system
                // folders by name, so only a user folder would show this title.
                selectedFolder.setTitle(getString(R.string.folder_common));
            }
        } else if (getActivity().getIntent() == null || !getActivity().getIntent().hasExtra("folderName")) {
            selectedFolder = new Folder();
            selectedFolder.setName("inbox");
            selectedFolder.setTitle(getString(R.string.folder_common));
        } else {

            final Intent intent = getActivity().getIntent();
            if (intent != null && intent.hasExtra("folderName")) {
                selectedFolder = new Folder();
                selectedFolder.setName(intent.getStringExtra("folderName"));
                selectedFolder.setTitle(getString(R.string.folder_common));
            }
        }
        // Seeds the list with the starting folder so the spinner has one entry until the first
        // folder load returns.
        folders = new ArrayList<>();
        folders.add(selectedFolder);
        selectedIndex = 0;

        // Only computed when a folder was found; otherwise isTrashFolder keeps its default false.
        if (selectedFolder != null) {
            isTrashFolder = "trash".equalsIgnoreCase(selectedFolder.getName());
        }
    }

    /**
     * Hides the home icon and title and installs a custom view holding the folder spinner and the
     * delete icon. The icon is visible only when the starting folder is trash.
     */
    public void setupActionBar(AppCompatActivity sherlockActivity) {
        sherlockActivity.getSupportActionBar().setDisplayShowHomeEnabled(false);
        sherlockActivity.getSupportActionBar().setDisplayShowTitleEnabled(false);

        LayoutInflater inflater = LayoutInflater.from(sherlockActivity);
        View spinerLayout = inflater.inflate(R.layout.action_bar_spinner, null);

        folderSpinner = (Spinner) spinerLayout.findViewById(ru.quavinia.android.R.id.action_bar_spinner_view);
        deleteImageView = (ImageView) spinerLayout.findViewById(ru.quavinia.android.R.id.action_image_view);
        deleteImageView.setImageResource(R.drawable.ic_delete);
        deleteImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmClearFolder();
            }
        });
        deleteImageView.setVisibility(isTrashFolder ? View.VISIBLE : View.GONE);

        foldersAdapter = new FoldersArrayAdapter(getActivity(), R.layout.list_item_folder_spinner, folders);
        folderSpinner.setAdapter(foldersAdapter);

        // A position is handled only when it differs from selectedIndex or after a reset to -1.
        // Example: with 2 selected, choosing 2 again does nothing, and after folder removal
        // position 0 is handled.
        folderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The adapter is notified before onFolderSelected, and selectedIndex is updated
                // only after it, so onFolderSelected runs while the old index is still stored.
                if (selectedIndex != position || selectedIndex == -1) {
                    foldersAdapter.notifyDataSetChanged();
                    onFolderSelected(position);
                    selectedIndex = position;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        sherlockActivity.getSupportActionBar().setCustomView(spinerLayout);
        sherlockActivity.getSupportActionBar().setDisplayShowCustomEnabled(true);
    }

    /**
     * A successful return from the chat screen, request code 3, needs no handling; every other
     * result goes to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && requestCode == 3) {
            // successful result of the chat screen needs no handling here
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

    }

    /**
     * Serves the folder spinner. The collapsed view always shows selectedFolder's title, while
     * dropdown rows come from getFolderView.
     */
    public class FoldersArrayAdapter extends ArrayAdapter<Folder> implements SpinnerAdapter {

        LayoutInflater inflater;
        /**
         * The same list object as the fragment's folders field; getCount and getFolderView read it
         * directly.
         */
        ArrayList<Folder> folders;

        public FoldersArrayAdapter(Activity activity, int resource, ArrayList<Folder> folders) {
            super(activity, resource, folders);

            inflater = activity.getLayoutInflater();
            this.folders = folders;
        }

        /**
         * Each dropdown row shows an unread dot and the title. Clicking a different folder selects
         * its position, while clicking the current folder only closes the dropdown.
         */
        public View getFolderView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            FolderHolder holder;
            if (rowView == null) {
                rowView = inflater.inflate(R.layout.list_item_folder_spinner, parent, false);
                holder = new FolderHolder(rowView);
                rowView.setTag(holder);
            } else {
                holder = (FolderHolder) rowView.getTag();
            }

            final Folder folder = folders.get(position);
            holder.messageIndicator.setVisibility(folder.getUnread() > 0 ? View.VISIBLE : View.GONE);
            holder.folderName.setText(getFolderTitle(folder));

            // Set before the type checks, because the pseudo rows below replace this listener with
            // their own.
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!folder.getName().equalsIgnoreCase(selectedFolder.getName())) {
                        folderSpinner.setSelection(position);
                    } else {
                        dismissSpinnerDropdown();
                    }
                }
            });

            // The four system folders cannot be edited, so their edit button is hidden.
            if ("inbox".equalsIgnoreCase(folder.getName())
                || "favorites".equalsIgnoreCase(folder.getName())
                || "trash".equalsIgnoreCase(folder.getName())
                || "black".equalsIgnoreCase(folder.getName())) {
                holder.editButton.setVisibility(View.GONE);
            } else if ("new_folder_action".equalsIgnoreCase(folder.getName())) {
                holder.editButton.setVisibility(View.GONE);
                rowView.setOnClickListener(newFolderClickListener);
            } else if ("filter_folder_action".equalsIgnoreCase(folder.getName())) {
                holder.editButton.setVisibility(View.GONE);
                rowView.setOnClickListener(filterClickListener);
            } else {
                holder.editButton.setVisibility(View.VISIBLE);
            }

            // Bound on every row, but the button is visible only for user folders, the last branch
            // above.
            holder.editButton.setOnClickListener(view -> {
                showFolderMenu(folder);
            });

            return rowView;
        }

        @Override
        public int getCount() {
            return folders.size();
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return getFolderView(position, convertView, parent);
        }

        /**
         * The collapsed spinner ignores position and always shows selectedFolder's title, without
         * the edit button or the unread dot.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            FolderHolder holder;
            if (rowView == null) {
                rowView = inflater.inflate(R.layout.list_item_folder_spinner, parent, false);
                holder = new FolderHolder(rowView);
                rowView.setTag(holder);
            } else {
                holder = (FolderHolder) rowView.getTag();
            }

            holder.editButton.setVisibility(View.GONE);
            holder.folderName.setText(getFolderTitle(selectedFolder));
            holder.folderName.setGravity(4);
            holder.messageIndicator.setVisibility(View.GONE);

            return rowView;
        }
    }

    /**
     * The All button is built with false and the Online button with true. A click stores the flag
     * and restarts the list from the first page.
     */
    class FilterButtonOnClickListener implements View.OnClickListener {
        private boolean online;

        FilterButtonOnClickListener(boolean online) {
            this.online = online;
        }

        @Override
        public void onClick(View v) {
            onlineOnly = online;
            reloadContacts();
        }
    }

    /**
     * Used only to request the next page when the list nears its end; scroll state changes are
     * ignored.
     */
    class ContactsScrollChangeListener implements AbsListView.OnScrollListener {
        boolean enabled;

        ContactsScrollChangeListener(boolean enabled) {
            this.enabled = enabled;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemsCount) {

            if (view == null)
                return;

            // The last visible position counts the header row, as totalItemsCount does.
            int lastVisibleItem = view.getLastVisiblePosition();

            // Example: 30 contacts plus the header give 31 items, so any last visible position
            // above 21 asks for another page. The guards in loadContacts absorb the repeated calls
            // this makes.
            if (lastVisibleItem > totalItemsCount - 10) {
                loadContacts();
            }
        }
    }

    /**
     * Builds a page request for the selected folder, with the online filter when set and the
     * cursor from lastContact. Nothing is sent while a page is loading or after the end was
     * reached.
     */
    public void loadContacts() {
        if (loadingContacts || endReached)
            return;

        loadingContacts = true;
        Request request = new Request(300);
        request.put("folder", selectedFolder.getName());
        if (onlineOnly)
            request.put("filter", "online");

        // The first page has no cursor; later pages continue after the last message id of the
        // previous page's last contact.
        if (lastContact != null) {
            request.put("last_message_id", lastContact.getLastMessageId());
        }
        // Sends true for the first page; after that it sends whether the previous page's last
        // contact had unread messages. Example: a last contact with 2 unread gives true.
        request.put("unread", lastContact == null ? true : lastContact.getUnreadCount() > 0);

        MyLoveRequestManager.getInstance(getActivity()).execute(request, new ContactsRequestListener(getActivity()));
    }

    /**
     * A reload asked for while a page is in flight is dropped, not queued.
     */
    public void reloadContacts() {
        // Clears the cursor, the map, the rows and the end flag, and updates the trash icon for
        // the selected folder before asking for page one.
        if (!loadingContacts) {
            contactsById.clear();
            lastContact = null;
            contactsAdapter.clear();
            endReached = false;
            isTrashFolder = "trash".equalsIgnoreCase(selectedFolder.getName());
            deleteImageView.setVisibility(isTrashFolder ? View.VISIBLE : View.GONE);

            loadContacts();
        }
    }

    /**
     * Appends each page to the rows and records every contact by user id. The loading flag is
     * cleared whether the request succeeds or fails.
     */
    private class ContactsRequestListener extends DefaultRequestListener {
        public ContactsRequestListener(Context context) {
            super(context);
        }

        @Override
        public void onRequestFinished(Request request, Bundle resultData) {
            hideLoading();
            if (resultData != null) {

                // Every contact in the page goes into contactsById, so the map grows with the
                // loaded rows.
                ArrayList<Contact> contacts = resultData.getParcelableArrayList("contacts");

                for (Contact c : contacts) {
                    contactsById.put(c.getUser().getId(), c);
                }

                // The last contact of a non-empty page becomes the cursor for the next request.
                if (contacts.size() > 0) {
                    lastContact = contacts.get(contacts.size() - 1);
                    endReached = contacts.isEmpty();

                    addContacts(contacts);
                } else {
                    // An empty page sets endReached, which stops paging until the next reload.
                    lastContact = null;
                    endReached = true;
                    // An empty list is still passed so updateEmptyView runs and shows the empty
                    // notice.
                    addContacts(new ArrayList<Contact>());
                }
            }
            // Cleared even when resultData is null, so later scrolls can request again.
            loadingContacts = false;
        }

        /**
         * Shows the server's error_message text as a toast after the default handling.
         */
        @Override
        public void onRequestCustomError(Request request, Bundle resultData) {
            hideLoading();
            loadingContacts = false;
            super.onRequestCustomError(request, resultData);
            String error = resultData.getString("error_message");
            ToastHelper.showErrorToast(MessagesContactsFragment.this.getActivity(), error);
        }

        @Override
        public void onGeneralError() {
            super.onGeneralError();
            loadingContacts = false;
        }

    }

    /**
     * Replaces the spinner's entries with the server folders followed by the two pseudo entries,
     * then selects the remembered position.
     */
    private class FoldersLoadedRequestListener extends DefaultRequestListener {
        public FoldersLoadedRequestListener(Context context) {
            super(context);
        }

        @Override
        public void onGeneralError() {
            super.onGeneralError();
            hideLoading();
            loadingFolders = false;
        }

        @Override
        public void onRequestFinished(Request request, Bundle resultData) {
            super.onRequestFinished(request, resultData);
            // On this early return loadingFolders stays true; the move callbacks clear it
            // themselves before calling loadFolders.
            if (MessagesContactsFragment.this.getActivity() == null || resultData == null)
                return;

            final ArrayList<Folder> folders = resultData.getParcelableArrayList("folderMessagesCount");

            // The pseudo entries are added to the received list before it enters the adapter, so
            // they always come last.
            addSystemFolders(folders);

            // selectedIndex -1, set after a folder removal, becomes 0, the first server folder.
            int index = selectedIndex > -1 ? selectedIndex : 0;

            // The adapter's list is the fragment's folders field, so clearing and refilling the
            // adapter replaces that list too.
            foldersAdapter.clear();
            ArrayAdapterHelper.addAll(foldersAdapter, folders);
            foldersAdapter.notifyDataSetChanged();
            folderSpinner.setSelection(index);

            loadingFolders = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Registers the receiver again whenever it exists and the fragment is attached.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (updateReceiver != null && getActivity() != null) {
            getActivity().registerReceiver(updateReceiver, new IntentFilter("com.dating.mylove.fragment.MessagesContactsFragment.UPDATE_CONTACT_COUNTERS"));
        }
    }

    /**
     * Nulling the receiver after unregistering also stops onResume from registering it again. Any
     * exception from unregistering is ignored.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            if (updateReceiver != null) {
                getActivity().unregisterReceiver(updateReceiver);
                updateReceiver = null;
            }
        } catch (Exception e) {

        }
    }

    /**
     * Shows exactly one of the two: the list when the adapter has rows, and the empty notice when
     * it has none or does not exist yet.
     */
    private void updateEmptyView() {
        if (contactsAdapter == null || contactsAdapter.isEmpty()) {
            contactsList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            contactsList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Holds one contact row's views, bound by ButterKnife when built. foregroundPanel is the
     * sliding layer over the action buttons.
     */
    static class ViewHolder {
        ImageView avatar;
        CheckBox checkbox;
        TextView nameAge;
        OnlineView lastSeen;
        SwipeLayout foregroundPanel;
        ImageView onlineIndicator;
        TextView countUnread;
        ImageButton blockedAction;
        ImageButton favoriteAction;

        public ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }

    }

}
