/*
 * Backs a folder spinner: the closed spinner shows only the selected folder's title, while each
 * drop-down row shows one entry of folders with an unread dot and, for ids outside defaultFolders,
 * an edit button. Row clicks go to itemClickListener: the title calls onItemClickAt(folder,
 * position) and the edit button calls onItemClick(folder). selectedFolder is set from outside and
 * falls back to an inbox folder when unset.
 */
package ru.quavinia.android.ui.chat;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;

import java.util.ArrayList;
import java.util.List;

import ru.quavinia.android.adapters.viewholders.FolderViewHolder;
import ru.quavinia.android.model.chat.ChatFolder;
import ru.quavinia.android.utils.interfaces.OnArrayAdapterItemClick;
import ru.open24.android.R;

public class ChatFoldersAdapter extends ArrayAdapter<ChatFolder> implements SpinnerAdapter {

    /**
     * Ids of the built-in folders, which get no edit button; contains() uses equals(), so an id
     * must match exactly, case included.
     */
    private static final ArrayList<String> defaultFolders = new ArrayList<String>() {{
        add("inbox");
        add("favorites");
        add("trash");
        add("black");
    }};

    private List<ChatFolder> folders;

    private ChatFolder selectedFolder;

    private LayoutInflater inflater;

    private OnArrayAdapterItemClick<ChatFolder> itemClickListener;

    public ChatFoldersAdapter(Activity activity, int resource, List<ChatFolder> folders, OnArrayAdapterItemClick<ChatFolder> itemClickListener) {
        super(activity, resource, folders);
        this.folders = folders;
        this.itemClickListener = itemClickListener;
        inflater = activity.getLayoutInflater();
    }

    /**
     * Builds drop-down rows for getDropDownView, reusing convertView and its tagged
     * FolderViewHolder when one is given.
     */
    public View getItemView(int position, View convertView, ViewGroup parent) {
        FolderViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_folder_spinner, parent, false);
            holder = new FolderViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (FolderViewHolder) convertView.getTag();
        }

        final ChatFolder folder = folders.get(position);
        holder.folderName.setText(getFolderTitle(folder));
        // The dot shows only for a positive unread count; INVISIBLE rather than GONE keeps the
        // dot's space in the row.
        holder.messageIndicator.setVisibility(folder.getUnreadCount() > 0 ? View.VISIBLE : View.INVISIBLE);

        if (defaultFolders.contains(folder.getId())) {
            holder.folderEditButton.setVisibility(View.GONE);
        } else {
            holder.folderEditButton.setVisibility(View.VISIBLE);
        }

        // Listeners are set again on every bind, so a recycled row never reports the folder it
        // showed before; folder and position are captured here.
        holder.folderName.setOnClickListener(v ->
                itemClickListener.onItemClickAt(folder, position));

        holder.folderEditButton.setOnClickListener(v ->
                itemClickListener.onItemClick(folder));
        return convertView;
    }

    /**
     * Only inbox and black get localized titles, matched ignoring case; every other folder,
     * favorites and trash included, shows its own title.
     */
    public String getFolderTitle(ChatFolder folder) {
        if ("inbox".equalsIgnoreCase(folder.getId())) {
            return getContext().getString(R.string.folder_common);
        } else if ("black".equalsIgnoreCase(folder.getId())) {
            return getContext().getString(R.string.folder_black);
        } else {
            return folder.getTitle();
        }
    }

    /**
     * Lazily creates and caches an inbox folder, so repeated calls return the same object until
     * setSelectedFolder replaces it; setting null brings the default back on the next call.
     */
    public ChatFolder getSelectedFolder() {
        if (selectedFolder == null) {
            selectedFolder = new ChatFolder("inbox", getContext().getString(R.string.folder_common));
        }
        return selectedFolder;
    }

    public void setSelectedFolder(ChatFolder selectedFolder) {
        this.selectedFolder = selectedFolder;
    }

    @Override
    public int getCount() {
        return folders.size();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getItemView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FolderViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_folder_spinner, parent, false);
            holder = new FolderViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (FolderViewHolder) convertView.getTag();
        }

        holder.folderEditButton.setVisibility(View.GONE);
        holder.folderName.setText(getFolderTitle(getSelectedFolder()));
        holder.folderName.setGravity(4);

        holder.messageIndicator.setVisibility(View.GONE);
        return convertView;
    }

}
