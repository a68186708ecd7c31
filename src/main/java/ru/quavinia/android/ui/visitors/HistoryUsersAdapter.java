/*
 * Binds visit history rows, each with an avatar, name, details, visit time, online indicator and
 * swipe-revealed block and favorite buttons. It marks day boundaries for the sticky section
 * headers of its base class. Rows are grouped by each item's day start, and the formatted date
 * serves as both section title and key. The swipe buttons and a long-press context menu both hand
 * the row's item to HistoryOnClickListener and log an analytics event tagged with the
 * visits_history source. The adapter changes its list only through addItems and clearItems.
 */
package ru.quavinia.android.ui.visitors;

import android.content.Context;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.xenione.libs.swipemaker.SwipeLayout;

import java.util.ArrayList;
import java.util.List;

import ru.quavinia.android.firebase.AnalyticsUtils;
import ru.quavinia.android.firebase.Param;
import ru.quavinia.android.glide.GlideApp;
import ru.quavinia.android.object.UserHistoryView;
import ru.quavinia.android.ui.common.StickyTimeAdapter;
import ru.quavinia.android.utils.NavigationSource;
import ru.quavinia.android.utils.NavigationUtils;
import ru.quavinia.android.utils.PhotosUtils;
import ru.quavinia.android.utils.TimeUtils;
import ru.quavinia.android.utils.UserUtil;
import ru.quavinia.android.views.HalfRightCoordinatorLayout;
import ru.open24.android.R;

class HistoryUsersAdapter extends StickyTimeAdapter<UserHistoryView, HistoryUsersAdapter.ViewHolder> {

    /**
     * Attached to every analytics event this adapter logs, to mark where the action came from.
     */
    private static final Param sourceParam = Param.ofString("source", "visits_history");

    private final Context context;
    private final HistoryOnClickListener clickListener;

    /**
     * Uses the given list directly as the backing items; HistoryFragment passes a fresh empty one.
     */
    HistoryUsersAdapter(Context context, ArrayList<UserHistoryView> items, HistoryOnClickListener clickListener) {
        this.context = context;
        this.items = items;
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return (items == null) ? 0 : items.size();
    }

    @Override
    public HistoryUsersAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final HistoryUsersAdapter.ViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public void bindItem(ViewHolder holder, int position) {
        holder.bind(getItem(position));
    }

    public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_visitor, parent, false));
    }

    /**
     * Creates the list lazily when none exists, appends the page and rebinds all rows. Sections
     * are recomputed from positions, so appended rows continue the last day's section when their
     * day start matches it.
     */
    public void addItems(List<UserHistoryView> items) {
        if (this.items == null) {
            this.items = new ArrayList<>(items.size());
        }
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public boolean isEmpty() {
        return items == null || this.items.size() == 0;
    }

    /**
     * Keeps the same list object, now empty, so later addItems calls append to it.
     */
    public void clearItems() {
        if (items != null)
            items.clear();
        notifyDataSetChanged();
    }

    @Override
    public boolean isSectionStart(int itemPosition) {
        // A row starts a section when it is first or when its day start differs from the previous
        // row's. Example: day starts A, A, B give section starts at positions 0 and 2. Rows of one
        // day share a section only when they are adjacent.
        return itemPosition == 0 || (getItem(itemPosition).getDayStart() != getItem(itemPosition - 1).getDayStart());
    }

    public CharSequence getSectionTitle(int itemPosition) {
        UserHistoryView item = getItem(itemPosition);
        return TimeUtils.formatDate(context, item.getDayStart());
    }

    /**
     * The formatted date doubles as the key, so two day starts that format to the same text share
     * a key.
     */
    @Override
    public CharSequence getSectionKey(int itemPosition) {
        return getSectionTitle(itemPosition);
    }

    /**
     * Holder for one row. It is its own context menu listener and menu item listener, and both
     * work on userView, the item last bound to it.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements MenuItem.OnMenuItemClickListener, View.OnCreateContextMenuListener {
        ImageView avatar;
        ImageView onlineIndicator;
        TextView nameView;
        TextView infoView;
        TextView lastVisitView;
        ImageView blockButton;
        ImageView favoriteButton;
        HalfRightCoordinatorLayout coordinator;
        SwipeLayout foregroundLayout;
        private final View card;
        private UserHistoryView userView;


        public ViewHolder(View itemView) {
            super(itemView);
            this.coordinator = (HalfRightCoordinatorLayout) itemView;
            card = itemView.findViewById(ru.quavinia.android.R.id.user_card);
            foregroundLayout = (SwipeLayout) itemView.findViewById(ru.quavinia.android.R.id.foregroundView);
            avatar = (ImageView) itemView.findViewById(ru.quavinia.android.R.id.avatar);
            onlineIndicator = (ImageView) itemView.findViewById(ru.quavinia.android.R.id.online_indicator);
            nameView = (TextView) itemView.findViewById(ru.quavinia.android.R.id.user_name);
            infoView = (TextView) itemView.findViewById(ru.quavinia.android.R.id.user_info);
            lastVisitView = (TextView) itemView.findViewById(ru.quavinia.android.R.id.last_visit);
            blockButton = (ImageView) itemView.findViewById(ru.quavinia.android.R.id.block_action_button);
            favoriteButton = (ImageView) itemView.findViewById(ru.quavinia.android.R.id.favorite_action_button);
        }

        /**
         * Runs on every bind of a reused holder, so every view property and listener is set again
         * here rather than in the constructor. userView is assigned first because the context menu
         * reads it later.
         */
        public void bind(final UserHistoryView user) {
            userView = user;
            foregroundLayout.startWith(0);
            // Derived from the tags, this decides whether a tap opens the profile or shows a
            // status toast, whether the name is struck through and whether a remote avatar is
            // loaded.
            final boolean userAvailable = UserUtil.isNotDeletedOrBanned(user.getTags());

            card.setOnClickListener(v -> {
                if (userAvailable) {
                    NavigationUtils.openProfileWithSource(itemView.getContext(), user.getLogin(), NavigationSource.empty);
                } else {
                    UserUtil.showUserStatusToast(itemView.getContext(), user.getTags());
                }
            });

            card.setOnCreateContextMenuListener(this);

            card.setOnLongClickListener(v -> {
                v.showContextMenu();
                return true;
            });

            nameView.setText(user.getName());
            infoView.setText(UserUtil.getBaseUserDetails(infoView.getContext(), user));
            lastVisitView.setText(TimeUtils.formatTime(user.getTimestamp()));
            // The online indicator is hidden when the user hides online status, is not verified or
            // is not online.
            onlineIndicator.setVisibility(user.isOnlineHidden() || !user.isVerified() || !user.isOnline() ? View.GONE : View.VISIBLE);

            // Unavailable users are shown struck through
            if (userAvailable) {
                nameView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.black));
                // Both branches set the color and the strike flag explicitly, because a reused
                // holder may still carry the flag from a previous row.
                nameView.setPaintFlags(nameView.getPaintFlags() & (~ Paint.STRIKE_THRU_TEXT_FLAG));
            } else {
                nameView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.black));
                nameView.setPaintFlags(nameView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }

            blockButton.setActivated(user.isBlocked());

            // The fragment's request flips the item's flag only in its success callback, so the
            // flag read just after the call still holds the state before the click. For example, a
            // blocked user logs user_remove_from_blocked.
            blockButton.setOnClickListener(v -> {
                foregroundLayout.startWith(0);
                clickListener.onBlockClick(user);
                String eventAction = user.isBlocked() ? "user_remove_from_blocked" : "user_add_to_blocked";
                AnalyticsUtils.logEvent(eventAction, sourceParam, Param.SWIPE_MENU);
            });

            favoriteButton.setActivated(user.isFavorite());

            favoriteButton.setOnClickListener(v -> {
                foregroundLayout.startWith(0);
                clickListener.onFavoriteClick(user);
                String eventAction = user.isFavorite() ? "user_remove_from_favorites" : "user_add_to_favorites";
                AnalyticsUtils.logEvent(eventAction, sourceParam, Param.SWIPE_MENU);
            });

            String imageUrl = user.getAvatar();

            // Drops the old image first so that a reused holder does not show the previous user's
            // avatar during loading.
            avatar.setImageDrawable(null);

            if (userAvailable && !TextUtils.isEmpty(imageUrl) && PhotosUtils.hasVisibleAvatar(user)) {
                GlideApp.with(avatar.getContext())
                        .asBitmap()
                        .apply(RequestOptions.circleCropTransform())
                        .transition(BitmapTransitionOptions.withCrossFade())
                        .load(imageUrl)
                        .placeholder(R.drawable.ph_avatar_small).into(avatar);
            } else {
                // Clearing Glide's request for this view keeps an earlier pending load from
                // replacing the local fallback image.
                GlideApp.with(avatar.getContext()).clear(avatar);
                avatar.setImageResource(UserUtil.getAvatarDrawable(user.getCity()));
            }
        }

        // Menu item ids: 1 add to favorites, 2 remove from favorites, 3 block, 4 unblock
        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            // The options are built from userView's current flags, so only the applicable add or
            // remove and block or unblock choices appear, and each is routed to onMenuItemClick.
            menu.setHeaderTitle(R.string.choose_action);
            int favoriteOptionTextId, favoriteOptionId;
            if (!userView.isFavorite()) {
                favoriteOptionTextId = R.string.add_to_favorites;
                favoriteOptionId = 1;
            } else {
                favoriteOptionTextId = R.string.delete_from_favorites;
                favoriteOptionId = 2;
            }

            menu.add(Menu.NONE, favoriteOptionId, Menu.NONE, favoriteOptionTextId).setOnMenuItemClickListener(this);

            int blockOptionTextId, blockOptionId;
            if (!userView.isBlocked()) {
                blockOptionTextId = R.string.block;
                blockOptionId = 3;
            } else {
                blockOptionTextId = R.string.unblock;
                blockOptionId = 4;
            }

            menu.add(Menu.NONE, blockOptionId, Menu.NONE, blockOptionTextId).setOnMenuItemClickListener(this);
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            String eventAction;
            Param eventSource;

            // Ids 1 and 2 both call onFavoriteClick, and ids 3 and 4 both call onBlockClick,
            // because the fragment toggles from the item's current flag; the id only picks the
            // event name. An unknown id returns false, so the click is not consumed.
            switch (item.getItemId()) {
                case 1:
                    clickListener.onFavoriteClick(userView);
                    eventAction = "user_add_to_favorites";
                    eventSource = Param.CONTEXT_MENU;
                    break;
                case 2:
                    clickListener.onFavoriteClick(userView);
                    eventAction = "user_remove_from_favorites";
                    eventSource = Param.CONTEXT_MENU;
                    break;
                case 3:
                    clickListener.onBlockClick(userView);
                    eventAction = "user_add_to_blocked";
                    eventSource = Param.CONTEXT_MENU;
                    break;
                case 4:
                    clickListener.onBlockClick(userView);
                    eventAction = "user_remove_from_blocked";
                    eventSource = Param.CONTEXT_MENU;
                    break;
                default:
                    return false;
            }

            AnalyticsUtils.logEvent(eventAction, sourceParam, eventSource);

            return true;
        }
    }

    /**
     * Implemented by HistoryFragment, which sends the request and updates the item; the adapter
     * only forwards the row's item.
     */
    interface HistoryOnClickListener {
        void onBlockClick(UserHistoryView user);

        void onFavoriteClick(UserHistoryView user);
    }

}
