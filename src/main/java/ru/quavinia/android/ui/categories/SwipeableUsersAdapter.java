/*
 * A RecyclerView adapter for user rows that can be swiped to reveal a delete action and
 * long-pressed to open a one-item context menu. Both paths call the same delete listener. They log
 * the same analytics event but tag it SWIPE_MENU or CONTEXT_MENU. Row content is bound by a
 * UsersAdapter.ViewHolder wrapped around the same item view. Recycled rows are reset to the closed
 * swipe position.
 */
package ru.quavinia.android.ui.categories;

import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.xenione.libs.swipemaker.SwipeLayout;

import java.util.ArrayList;
import java.util.List;

import ru.quavinia.android.firebase.AnalyticsUtils;
import ru.quavinia.android.firebase.Param;
import ru.quavinia.android.object.BaseUserInfo;
import ru.quavinia.android.ui.common.OnClickListener;
import ru.quavinia.android.ui.common.UsersAdapter;
import ru.open24.android.R;

/**
 * Адаптер для списка свайпаемых пользователей
 */

public class SwipeableUsersAdapter<T extends BaseUserInfo> extends RecyclerView.Adapter<SwipeableUsersAdapter<T>.ViewHolder> {
    /**
     * The list passed to the constructor is kept as is, so every add, remove and clear here
     * changes the caller's list too.
     */
    private final ArrayList<T> items;
    private final UsersAdapter.UserOnClickListener<T> userClickListener;
    /**
     * Chooses the context-menu title and is also the analytics event name.
     */
    private final String actionType;
    private final Param analyticsParam;
    private OnClickListener<T> deleteListener;

    public SwipeableUsersAdapter(ArrayList<T> items,
                                 UsersAdapter.UserOnClickListener<T> userClickListener,
                                 OnClickListener<T> deleteListener,
                                 String actionType,
                                 Param analyticsParam) {
        this.items = items;
        this.userClickListener = userClickListener;
        this.deleteListener = deleteListener;
        this.actionType = actionType;
        this.analyticsParam = analyticsParam;
    }

    public void addUsers(List<T> users) {
        final int start = items.size();
        this.items.addAll(users);
        // Size is never negative, so the range starts at the old size: with 5 items and 3 added,
        // rows 5 to 7 are announced as inserted.
        notifyItemRangeInserted(start > 0 ? start : 0, users.size());
    }

    public void removeUser(T user) {
        // The index is taken before removal, because afterwards it would no longer point at the
        // removed row.
        int position = items.indexOf(user);
        // remove(Object) takes out the first element equal to user.
        items.remove(user);
        notifyItemRemoved(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        closeSwipe(holder);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        bindItem(viewHolder, position);
    }

    public void closeSwipe(ViewHolder holder) {
        // Resetting the swipe to offset 0 stops a reused row from appearing already open with its
        // delete action showing.
        super.onViewRecycled(holder);
        holder.swipeLayout.startWith(0);
    }

    public void bindItem(ViewHolder viewHolder, int listPosition) {
        T user = items.get(listPosition);
        viewHolder.bind(user);
    }


    public ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_swipeable_user, parent, false);
        return new ViewHolder(itemView);
    }

    public void clearUsers() {
        final int size = items.size();
        items.clear();
        // Nothing is announced when the list was already empty.
        if (size > 0) {
            notifyItemRangeRemoved(0, size);
        }
    }

    /**
     * Replaces the contents of the held list with users.
     */
    public void setItems(List<T> users) {
        items.clear();
        items.addAll(users);
        // Announced as a full change, so every visible row is rebound.
        notifyDataSetChanged();
    }

    public void removeItem(T user) {
        removeUser(user);
    }

    public void clear() {
        clearUsers();
    }

    /**
     * Each holder is both the context-menu builder and the click handler for the menu item it
     * adds.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements MenuItem.OnMenuItemClickListener, View.OnCreateContextMenuListener {
        private final SwipeLayout swipeLayout;
        private final View deleteAction;
        private T user;
        UsersAdapter.ViewHolder<T> userViewHolder;

        public ViewHolder(View itemView) {
            super(itemView);
            swipeLayout = (SwipeLayout) itemView.findViewById(ru.quavinia.android.R.id.foregroundView);
            deleteAction = itemView.findViewById(ru.quavinia.android.R.id.delete_action);
            // Shares itemView with this holder, so row content and the swipe container are one
            // view tree.
            userViewHolder = new UsersAdapter.ViewHolder<>(itemView, userClickListener);
        }

        public void bind(T user) {
            // The user is stored so the context-menu callback, which receives no position, knows
            // which user to act on.
            this.user = user;

            userViewHolder.userCard.setOnClickListener(view -> userClickListener.onUserClick(user));

            userViewHolder.userCard.setOnCreateContextMenuListener(this);
            // A long press opens the context menu explicitly and returns true to consume the
            // event.
            userViewHolder.userCard.setOnLongClickListener(view -> {
                view.showContextMenu();
                return true;
            });

            deleteAction.setOnClickListener(view -> {
                deleteListener.onClick(user);
                AnalyticsUtils.logEvent(actionType, analyticsParam, Param.SWIPE_MENU);
            });
            userViewHolder.bind(user);
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            menu.setHeaderTitle(R.string.choose_action);
            int titleId;
            // Only the two known action types get a menu item; any other type leaves a menu with a
            // header title and no items.
            switch (actionType) {
                case "user_remove_from_blocked":
                    titleId = R.string.unblock;
                    break;
                case "user_remove_from_favorites":
                    titleId = R.string.delete_from_favorites;
                    break;
                default:
                    return;
            }
            // Item id 1 is the id matched in onMenuItemClick.
            menu.add(0, 1, 0, titleId).setOnMenuItemClickListener(this);
        }

        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                case 1:
                    deleteListener.onClick(user);
                    // Same delete path as the swipe action, tagged CONTEXT_MENU instead of
                    // SWIPE_MENU.
                    AnalyticsUtils.logEvent(actionType, analyticsParam, Param.CONTEXT_MENU);
                    return true;
                default:
                    return false;
            }
        }
    }
}
