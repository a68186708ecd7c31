/*
 * Shows a list of interest strings in a RecyclerView and lets each row ask for its own removal,
 * either by its delete button or by a long-press context menu. The adapter holds the list and
 * tells the RecyclerView about each add and remove so the rows stay in step. Each ViewHolder keeps
 * the string it last bound and passes that value to the listener set by setOnRemoveListener. The
 * listener decides what removal does, and the rows only report the request.
 */
package ru.quavinia.android.ui.profile.interests;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xenione.libs.swipemaker.SwipeLayout;

import java.util.List;

import ru.quavinia.android.firebase.AnalyticsUtils;
import ru.quavinia.android.firebase.Param;
import ru.quavinia.android.ui.common.OnClickListener;
import ru.open24.android.R;

public class InterestAdapter extends RecyclerView.Adapter<InterestAdapter.ViewHolder> {
    /**
     * The list passed in is used directly, so the caller and the adapter share it, and
     * getInterests returns that same list.
     */
    private List<String> interests;

    /**
     * Stays null until setOnRemoveListener is called, and while it is null, delete taps and menu
     * choices do nothing.
     */
    private OnClickListener<String> removeListener;

    public InterestAdapter(Context context, List<String> interests) {
        this.interests = interests;
    }

    @Override
    public InterestAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_interest, parent, false);
        return new InterestAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(InterestAdapter.ViewHolder holder, int position) {
        holder.bind(interests.get(position));
    }

    @Override
    public int getItemCount() {
        return interests.size();
    }

    public void addInterest(String interest) {
        // The new item goes at the end, so its index is the size before adding: with three items
        // it lands at index 3.
        int position = interests.size();
        interests.add(interest);
        notifyItemRangeInserted(position, 1);
    }

    public void removeInterest(String interest){
        // indexOf finds the first equal string, so with duplicates the first matching row is
        // removed; a string not in the list gives -1 and nothing changes.
        int position = interests.indexOf(interest);
        if (position >= 0) {
            interests.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void setOnRemoveListener(OnClickListener<String> removeListener) {
        this.removeListener = removeListener;
    }

    public List<String> getInterests() {
        return interests;
    }

    public class ViewHolder extends RecyclerView.ViewHolder
            implements MenuItem.OnMenuItemClickListener,
            View.OnClickListener,
            View.OnCreateContextMenuListener {

        private View deleteButton;
        private TextView textView;
        private SwipeLayout foregroundLayout;

        private String interest;

        public ViewHolder(View itemView) {
            super(itemView);

            foregroundLayout = itemView.findViewById(ru.quavinia.android.R.id.foregroundView);

            textView = itemView.findViewById(ru.quavinia.android.R.id.text);
            textView.setOnCreateContextMenuListener(this);
            // Opens the menu built in onCreateContextMenu, which offers the delete item.
            textView.setOnLongClickListener(v -> {
                v.showContextMenu();
                return true; //means we handle everything
            });
            deleteButton = itemView.findViewById(ru.quavinia.android.R.id.delete);
        }

        public void bind(String interest) {
            // Views are recycled, so every bind overwrites the stored string, the swipe layout
            // state, the text and the click listener left by the previous item.
            this.interest = interest;
            foregroundLayout.startWith(0);
            textView.setText(interest);
            deleteButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Both removal paths log the same event with a different source, SWIPE_MENU here and
            // CONTEXT_MENU in onMenuItemClick, and they log only when a listener exists.
            if (removeListener != null) {
                removeListener.onClick(interest);
                AnalyticsUtils.logEvent("interest_remove", Param.SWIPE_MENU);
            }
        }

        @Override
        public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
            // The id 1 must match case 1 in onMenuItemClick; change both together.
            int deleteInterest = 1;
            contextMenu.add(Menu.NONE, deleteInterest, Menu.NONE, R.string.delete)
                    .setOnMenuItemClickListener(this);
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                //remove interest
                case 1:
                    if (removeListener != null) {
                        removeListener.onClick(interest);
                        AnalyticsUtils.logEvent("interest_remove", Param.CONTEXT_MENU);
                    }
                    // Returns true for id 1 even with no listener, so the menu click still counts
                    // as handled.
                    return true;
                default:
                    return false;
            }
        }
    }
}
