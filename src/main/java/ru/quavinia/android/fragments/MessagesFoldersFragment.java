/*
 * Shows the user's message folders in a list with total and unread counters, and lets the user
 * open, add, rename and delete folders. Folder data comes from a request whose reply
 * FoldersLodedRequestListener turns into adapter items and entries in folderCounts, and
 * FoldersArrayAdapter draws each row from both. Between loads, a broadcast receiver adjusts
 * folderCounts by a signed delta per folder name, so counters change without a new request. Adding
 * a folder, renaming one, and coming back with RESULT_OK from a folder screen all end in
 * loadFolders(), while deleting removes the row locally. The adapter and receiver are created in
 * onViewCreated(...), so list work relies on that having run.
 */
package ru.quavinia.android.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ru.quavinia.android.activities.MessagesContactsActivity;
import ru.quavinia.android.object.Folder;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.ui.chat.ChatFilterActivity;
import ru.quavinia.android.ui.common.BaseFragment;
import ru.quavinia.android.utils.ArrayAdapterHelper;
import ru.quavinia.android.utils.NumberUtil;
import ru.open24.android.R;

/**
 * Hosts the folder list and also acts as its click and long-click listener. Rows come from
 * FoldersArrayAdapter, and their counters come from folderCounts.
 */
@Deprecated
public class MessagesFoldersFragment extends BaseFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private ListView listView;
    /**
     * Stays null until onViewCreated(...) creates it with an empty list.
     */
    private FoldersArrayAdapter adapter = null;
    // folder system name -> (total count, unread count)
    private Map<String, Pair<Integer, Integer>> folderCounts = new HashMap<>();
    /**
     * Built in onViewCreated(...) and set back to null in onDestroyView() after unregistering, so
     * each receiver instance is unregistered at most once.
     */
    private BroadcastReceiver folderCountReceiver;

    public static MessagesFoldersFragment newInstance() {
        return new MessagesFoldersFragment();
    }

    /**
     * Sends request 303 with no parameters. Its reply is handled by FoldersLodedRequestListener,
     * which replaces both the list contents and folderCounts. Called from onResume(),
     * onViewCreated(...), onActivityResult(...) and after an add or rename finishes.
     */
    private void loadFolders() {
        Request request = new Request(303);
        MyLoveRequestManager.getInstance(getActivity()).execute(request, new FoldersLodedRequestListener(getActivity()));

    }

    /**
     * Asks for a folder name in a plain text field. On OK the text is sent as is as folder_name in
     * request 304, with no check for an empty name. When that request finishes, the folder list is
     * reloaded so the new folder appears with its counters.
     */
    private void showAddFolderDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.add_folder);
        final EditText input = new EditText(getActivity());
        builder.setView(input);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String text = input.getText().toString();
                input.setText(text);

                Request request = new Request(304);
                request.put("folder_name", text);
                MyLoveRequestManager.getInstance(getActivity()).execute(request, new DefaultRequestListener(getActivity()) {
                    @Override
                    public void onRequestFinished(Request request, Bundle resultData) {
                        super.onRequestFinished(request, resultData);
                        loadFolders();
                    }

                });
            }
        });

        // A null listener just closes the dialog without sending anything.
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    /**
     * Reloads every time this runs, in addition to the load at the end of onViewCreated(View, Bundle).
     */
    @Override
    public void onResume() {
        super.onResume();
        loadFolders();
    }

    @Override
    public  View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)  {

        View result = inflater.inflate(R.layout.fragment_messages_folders, container, false);

        getActivity().registerReceiver(
                folderCountReceiver,
                new IntentFilter("com.dating.mylove.fragment.MessagesFoldersFragment.UPDATE_FOLDER_COUNTERS"));

        // The custom action bar, which holds the filter and add-folder icons, is only installed
        // when the host is an AppCompatActivity.
        if (getActivity() instanceof AppCompatActivity){
            setupActionBar(((AppCompatActivity) getActivity()));
        }

        setHasOptionsMenu(true);

        return result;
    }

    /**
     * Maps the four system folder names, compared ignoring case, to localized string resources;
     * any other folder keeps the title it already carries. For example a folder named "TRASH" gets
     * the folder_trash string, while a user folder titled "Work" returns "Work".
     */
    public String getFolderTitle(Folder folder) {
        int titleRes = 0;
        if ("inbox".equalsIgnoreCase(folder.getName())) {
            titleRes = R.string.folder_common;
        } else if ("favorites".equalsIgnoreCase(folder.getName())) {
            titleRes = R.string.folder_favorites;
        } else if ("trash".equalsIgnoreCase(folder.getName())) {
            titleRes = R.string.folder_trash;
        } else if ("black".equalsIgnoreCase(folder.getName())) {
            titleRes = R.string.folder_black;
        } else {
            return folder.getTitle();
        }
        return getString(titleRes);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed return leaves the list as it is.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // Request code 1 is the one onItemClick(...) uses for the folder contents screen; other
        // codes are ignored.
        switch (requestCode) {
            case 1:
                loadFolders();
                break;
        }
    }

    /**
     * Replaces the action bar's title and home icon with a custom layout holding a title and two
     * icons. The first icon opens ChatFilterActivity and the second opens the add-folder dialog.
     * Custom display is switched on only after the view has been set.
     */
    public void setupActionBar(AppCompatActivity activity) {
        activity.getSupportActionBar().setDisplayShowHomeEnabled(false);
        activity.getSupportActionBar().setDisplayShowTitleEnabled(false);

        View view = LayoutInflater.from(activity).inflate(R.layout.action_bar_with_images, null, false);
        TextView title = (TextView) view.findViewById(ru.quavinia.android.R.id.action_bar_title);
        title.setText(getString(R.string.my_folders));

        ImageView firstImage = (ImageView) view.findViewById(ru.quavinia.android.R.id.first_image);
        firstImage.setImageResource(R.drawable.ic_action_filter1);
        firstImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ChatFilterActivity.class));
            }
        });

        ImageView secondImage = (ImageView) view.findViewById(ru.quavinia.android.R.id.second_image);
        secondImage.setImageResource(R.drawable.ic_add);
        secondImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddFolderDialog();
            }
        });

        activity.getSupportActionBar().setCustomView(view);
        activity.getSupportActionBar().setDisplayShowCustomEnabled(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The list, its listeners and an empty adapter are all in place before the load at the end
        // of this method, so the first reply always has an adapter to fill.
        listView = (ListView) view.findViewById(ru.quavinia.android.R.id.folders);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        adapter = new FoldersArrayAdapter(getActivity(), new ArrayList<Folder>());
        listView.setAdapter(adapter);

        // Applies a counter change broadcast as a folder system name plus a signed delta, which is
        // 0 when the extra is missing. A positive delta raises both total and unread, e.g. (10, 3)
        // with delta 2 becomes (12, 5). Zero or a negative delta changes only unread, e.g. (10, 3)
        // with delta -1 becomes (10, 2). An unknown folder starts at (delta, delta) for a positive
        // delta and at (|delta|, 0) otherwise, so delta -2 gives (2, 0). The next loadFolders()
        // reply overwrites all these values.
        folderCountReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String folderName = intent.getStringExtra("folder");
                int delta = intent.getIntExtra("delta", 0);
                if (folderCounts != null) {
                    if (folderCounts.containsKey(folderName)) {
                        Pair<Integer, Integer> existingValue = folderCounts.get(folderName);
                        if (delta > 0) {
                            folderCounts.put(folderName, new Pair<>(existingValue.first + delta, existingValue.second + delta));
                        } else {
                            folderCounts.put(folderName, new Pair<>(existingValue.first, existingValue.second + delta));
                        }
                    } else {
                        if (delta > 0) {
                            folderCounts.put(folderName, new Pair<>(delta, delta));
                        } else {
                            folderCounts.put(folderName, new Pair<>(Math.abs(delta), 0));
                        }
                    }
                    // Rows read folderCounts only inside getView(...), so the list has to be told
                    // to redraw.
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        };

        // Listens for the counter action for as long as the view exists; onDestroyView() removes
        // it.
        getActivity().registerReceiver(
                folderCountReceiver,
                new IntentFilter("com.dating.mylove.fragment.MessagesFoldersFragment.UPDATE_FOLDER_COUNTERS"));

        loadFolders();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Any exception from unregistering is swallowed, for example the IllegalArgumentException
        // the platform throws for a receiver that is not registered, so view teardown carries on.
        try {
            if (folderCountReceiver != null) {
                getActivity().unregisterReceiver(folderCountReceiver);
                folderCountReceiver = null;
            }
        } catch (Exception e) { }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Folder folder = (Folder) adapterView.getItemAtPosition(i);
        final Intent intent = new Intent(getActivity(), MessagesContactsActivity.class);
        // The Folder travels as an extra. Request code 1 is matched in onActivityResult(int, int, Intent) to
        // reload on return.
        intent.putExtra("folder", folder);
        startActivityForResult(intent, 1);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
        final Folder folder = (Folder) adapterView.getItemAtPosition(i);
        // System folders are matched by exact, case-sensitive name and get no menu; returning
        // false leaves the press unconsumed. Any other folder gets a Rename/Remove chooser, whose
        // item index drives the switch below, and the press is consumed.
        if (folder.getName().equals("inbox")
                || folder.getName().equals("favorites")
                || folder.getName().equals("black")) {
            return false;
        } else if (folder.getName().equals("trash")) {
            return false;
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setItems(new CharSequence[]{
                            getString(R.string.rename),
                            getString(R.string.remove)},
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch(which){
                                // Rename: the field starts with the folder's current title. On OK,
                                // request 306 carries the folder's system name and the new title,
                                // followed by a full reload.
                                case 0:
                                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                    builder.setTitle(R.string.folder_rename);
                                    final EditText input = new EditText(getActivity());
                                    input.setText(folder.getTitle());
                                    builder.setView(input);
                                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            String text = input.getText().toString();
                                            input.setText(text);

                                            Request request = new Request(306);
                                            request.put("sys_name", folder.getName());
                                            request.put("folder_name", text);
                                            MyLoveRequestManager.getInstance(getActivity()).execute(request, new DefaultRequestListener(getActivity()) {
                                                @Override
                                                public void onRequestFinished(Request request, Bundle resultData) {
                                                    super.onRequestFinished(request, resultData);
                                                    loadFolders();
                                                }
                                            });
                                        }
                                    });

                                    builder.setNegativeButton(R.string.cancel, null);
                                    builder.show();
                                    break;

                                // Remove: a confirmation names the folder and shows a checkbox,
                                // checked by default. The checkbox state is sent as fate_users in
                                // request 305.
                                case 1:
                                    AlertDialog.Builder confirmBuilder = new AlertDialog.Builder(getActivity());
                                    LayoutInflater inflaterConf = getActivity().getLayoutInflater();
                                    View confirmView = inflaterConf.inflate(R.layout.confirm_with_one_checkbox, (ViewGroup) getActivity().findViewById(ru.quavinia.android.R.id.confirm_layout));
                                    TextView confirmText = (TextView) confirmView.findViewById(ru.quavinia.android.R.id.text);
                                    confirmText.setText(getString(R.string.confirm_delete_folder)
                                            + folder.getTitle() + "\"?");
                                    final CheckBox box = (CheckBox) confirmView.findViewById(ru.quavinia.android.R.id.checkbox);
                                    box.setText(R.string.move_contacts);
                                    box.setChecked(true);


                                    confirmBuilder.setView(confirmView);
                                    confirmBuilder.setPositiveButton(R.string.remove, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Request request = new Request(305);
                                            request.put("sys_name", folder.getName());
                                            request.put("fate_users", box.isChecked());
                                            // Unlike add and rename, success removes this Folder
                                            // object from the adapter instead of reloading, so its
                                            // entry stays in folderCounts until the next load. The
                                            // error callbacks change nothing on screen.
                                            MyLoveRequestManager.getInstance(getActivity()).execute(request, new RequestManager.RequestListener() {

                                                @Override
                                                public void onRequestDataError(Request request) {}

                                                @Override
                                                public void onRequestConnectionError(Request request, int responseCode) {}

                                                @Override
                                                public void onRequestFinished(Request request, Bundle resultData) {
                                                    adapter.remove(folder);
                                                }

                                                @Override
                                                public void onRequestCustomError(Request request, Bundle data) {
                                                    if (data != null) {
                                                        data.getString("error_message");
                                                    }
                                                }
                                            });
                                        }
                                    });

                                    confirmBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });

                                    confirmBuilder.create().show();
                                    break;
                            }
                        }
            });
            builder.setNegativeButton(R.string.cancel, null);
            builder.show();
        }
        return true;
    }

    /**
     * Caches one row's view lookups. It is stored as the row's tag, so recycled rows skip
     * findViewById.
     */
    private static class ViewHolder {
        public TextView folderName;
        public TextView totalCount;
        public TextView unreadCount;
        public LinearLayout countsLayout;
    }

    /**
     * Counters are not read from the Folder items. They are looked up in folderCounts by system
     * name at draw time, so receiver updates show up without touching the items.
     */
    public class FoldersArrayAdapter extends ArrayAdapter<Folder> {

        public FoldersArrayAdapter(Activity context, ArrayList<Folder> values) {
            super(context, R.layout.list_item_messages_folder, values);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A recycled row already carries its ViewHolder as its tag, so only a fresh row is
            // inflated and searched.
            if (convertView == null) {
                convertView =  getActivity().getLayoutInflater().inflate(R.layout.list_item_messages_folder, null);
                holder = new ViewHolder();
                holder.folderName = (TextView) convertView.findViewById(ru.quavinia.android.R.id.folder_name);
                holder.countsLayout = (LinearLayout) convertView.findViewById(ru.quavinia.android.R.id.counts);
                holder.totalCount = (TextView) convertView.findViewById(ru.quavinia.android.R.id.count_total);
                holder.unreadCount = (TextView) convertView.findViewById(ru.quavinia.android.R.id.count_unread);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Folder folder = getItem(position);
            holder.folderName.setText(getFolderTitle(folder));
            // With no entry for the folder, the whole counters block is hidden. With an entry, the
            // total shows only for a regular folder with a positive total, and the unread count
            // shows only when positive. For example, (5, 0) on a regular folder shows just "5", a
            // non-regular folder with (5, 2) shows only "2", and (0, 0) leaves the block visible
            // but empty.
            if (folderCounts.containsKey(folder.getName())) {
                Pair<Integer, Integer> counts = folderCounts.get(folder.getName());
                if (folder.isRegular() && counts.first > 0) {
                    holder.totalCount.setText(NumberUtil.format(counts.first));
                    holder.totalCount.setVisibility(View.VISIBLE);
                } else {
                    holder.totalCount.setVisibility(View.GONE);
                }
                if (counts.second > 0) {
                    holder.unreadCount.setText(NumberUtil.format(counts.second));
                    holder.unreadCount.setVisibility(View.VISIBLE);
                } else {
                    holder.unreadCount.setVisibility(View.GONE);
                }
                holder.countsLayout.setVisibility(View.VISIBLE);
            } else {
                holder.countsLayout.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    /**
     * Handles the folder-load reply. After the base listener has run, a null result leaves the
     * list and counters untouched; otherwise both are rebuilt from the parcelable list stored
     * under folderMessagesCount.
     */
    public class FoldersLodedRequestListener extends DefaultRequestListener {
        public FoldersLodedRequestListener(Context context) {
            super(context);
        }

        @Override
        public void onGeneralError() {
            super.onGeneralError();
        }

        @Override
        public void onRequestFinished(Request request, Bundle resultData) {
            super.onRequestFinished(request, resultData);

            if (resultData == null) {
                return;
            }
            ArrayList<Folder> result = resultData.getParcelableArrayList("folderMessagesCount");

            // Both stores are cleared before refilling, so folders missing from the reply leave
            // the list and lose their counters, including values the broadcast receiver changed.
            folderCounts.clear();
            adapter.clear();
            for (Folder folder : result) {
                // System folders end up holding their localized display name as their title;
                // getFolderTitle returns other folders' titles unchanged.
                folder.setTitle(getFolderTitle(folder));
                folderCounts.put(folder.getName(), new Pair<>(folder.getCount(), folder.getUnread()));
            }

            ArrayAdapterHelper.addAll(adapter, result);
            adapter.notifyDataSetChanged();
        }
    }

}
