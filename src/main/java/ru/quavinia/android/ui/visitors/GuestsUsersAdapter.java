/*
 * Binds visitor records to RecyclerView rows and groups the rows into sections by visit day. Each
 * ViewHolder fills a row with name, info line, online marker, visit time and avatar, and strikes
 * the name through when the profile is unavailable. Block and favorite actions reach the host
 * through GuestOnClickListener from two places: the row's swipe buttons and a long-press context
 * menu. Every action also logs an analytics event tagged with the guests-history source and how it
 * was triggered. Rows change only through addGuests and clearGuests, both of which notify the
 * RecyclerView, and the section overrides answer per-position queries from the base class.
 */
package ru.quavinia.android.ui.visitors;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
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
import ru.quavinia.android.object.Guest;
import ru.quavinia.android.ui.common.StickyTimeAdapter;
import ru.quavinia.android.utils.NavigationSource;
import ru.quavinia.android.utils.NavigationUtils;
import ru.quavinia.android.utils.PhotosUtils;
import ru.quavinia.android.utils.TimeUtils;
import ru.quavinia.android.utils.UserUtil;
import ru.open24.android.R;

class GuestsUsersAdapter extends StickyTimeAdapter<Guest, RecyclerView.ViewHolder> {

    /**
     * Shared by every analytics event this adapter logs.
     */
    private final static Param SOURCE_PARAM = Param.ofString("source", "guests_history");

    /**
     * Receives every block and favorite action; the adapter itself never changes a guest's flags.
     */
    private final GuestOnClickListener clickListener;
    /**
     * Used only to format section dates in getSectionTitle.
     */
    private Context context;

    interface GuestOnClickListener {
        void onBlockClick(Guest guest);

        void onFavoriteClick(Guest guest);
    }

    GuestsUsersAdapter(Context context, List<Guest> guests,
                       GuestOnClickListener clickListener) {

        this.context = context;
        this.clickListener = clickListener;
        // The given list itself becomes items, so later addGuests and clearGuests calls also
        // change the caller's list.
        this.items = guests;
    }

    @Override
    public int getItemCount() {
        // A null items list counts as zero rows.
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createGuestViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createGuestViewHolder only ever returns this ViewHolder type.
        bindGuest((ViewHolder) holder, position);
    }

    /**
     * Each holder builds its row's context menu and also handles clicks on that menu's items.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements MenuItem.OnMenuItemClickListener, View.OnCreateContextMenuListener {
        SwipeLayout foregroundLayout;

        private final View userCard;
        ImageView avatar;
        TextView userName;
        TextView userInfo;
        ImageView onlineIndicator;
        TextView lastVisit;
        ImageView favoriteButton;
        ImageView blockButton;

        /**
         * The guest last bound to this holder, kept because the context-menu callbacks get no
         * adapter position.
         */
        private Guest guest;

        public ViewHolder(View itemView) {
            super(itemView);
            foregroundLayout = (SwipeLayout) itemView.findViewById(ru.quavinia.android.R.id.foregroundView);

            userCard = itemView.findViewById(ru.quavinia.android.R.id.user_card);
            avatar = (ImageView) itemView.findViewById(ru.quavinia.android.R.id.avatar);
            userName = (TextView) itemView.findViewById(ru.quavinia.android.R.id.user_name);
            userInfo = (TextView) itemView.findViewById(ru.quavinia.android.R.id.user_info);
            onlineIndicator = (ImageView) itemView.findViewById(ru.quavinia.android.R.id.online_indicator);
            lastVisit = (TextView) itemView.findViewById(ru.quavinia.android.R.id.last_visit);
            blockButton = (ImageView) itemView.findViewById(ru.quavinia.android.R.id.block_action_button);
            favoriteButton = (ImageView) itemView.findViewById(ru.quavinia.android.R.id.favorite_action_button);
        }

        @SuppressWarnings("deprecation")
        private void bind(final Guest guest) {
            this.guest = guest;

            foregroundLayout.startWith(0);

            // Computed once per bind and captured by the click handler. It also decides between
            // strike-through or plain text, and between a loaded avatar or a placeholder.
            final boolean hasProfileInfo = UserUtil.isProfileAvailable(guest.getInterests());

            userCard.setOnClickListener(v -> {
                if (hasProfileInfo) {
                    NavigationUtils.openProfileWithSource(foregroundLayout.getContext(), guest.getLogin(), NavigationSource.guests);
                } else {
                    UserUtil.showUserStatusToast(foregroundLayout.getContext(), guest.getInterests());
                }
            });

            userCard.setOnCreateContextMenuListener(this);
            // A long press opens the menu built in onCreateContextMenu. Returning true consumes
            // the long click, so no regular click follows it.
            userCard.setOnLongClickListener(v -> {
                v.showContextMenu();
                return true;
            });

            userName.setText(guest.getName());
            userInfo.setText(UserUtil.getUserInfo(userInfo.getContext(), guest));

            if (guest.isOnline()) {
                onlineIndicator.setVisibility(View.VISIBLE);
            } else {
                onlineIndicator.setVisibility(View.GONE);
            }

            lastVisit.setText(TimeUtils.formatTime(guest.getVisitTime()));

            if (hasProfileInfo) {
                // The strike-through bit is cleared with & ~flag and set with | flag, leaving the
                // other paint flags alone. Both branches are needed because a recycled row keeps
                // the flags from its earlier bind.
                userName.setPaintFlags(userName.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG)); //disable strike
            } else {
                userName.setPaintFlags(userName.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG); //enable strike
            }
            userName.setTextColor(userName.getResources().getColor(R.color.black));


            // The avatar URL is read from getNickname().
            final String picUrl = guest.getNickname();
            // The old image is removed first so a recycled row does not show the previous guest
            // while the new load runs. In the else branch, clearing through Glide also cancels any
            // load still pending for this view.
            avatar.setImageDrawable(null);
            if (hasProfileInfo && !TextUtils.isEmpty(picUrl) && PhotosUtils.hasVisibleAvatar(guest)) {
                GlideApp.with(avatar.getContext())
                        .asBitmap()
                        .apply(RequestOptions.circleCropTransform())
                        .transition(BitmapTransitionOptions.withCrossFade())
                        .load(picUrl)
                        .placeholder(R.drawable.ph_avatar_small)
                        .into(avatar);
            } else {
                GlideApp.with(avatar.getContext()).clear(avatar);
                // The fallback image is chosen by UserUtil from the guest's city.
                final int drawableRes = UserUtil.getAvatarPlaceholder(guest.getCity());
                avatar.setImageResource(drawableRes);
            }


            // The button's activated state follows the premium flag, and favoriteButton below does
            // the same with the favorite flag.
            blockButton.setActivated(guest.isPremium());
            blockButton.setOnClickListener(v -> {
                foregroundLayout.startWith(0);
                clickListener.onBlockClick(guest);
                final String eventName;
                final Param[] params;
                // The event name depends on the flag at this point. GuestsFragment changes the
                // flag only in its request callback, not inside onBlockClick.
                if (!guest.isPremium()) {
                    eventName = "user_add_to_blocked";
                    params = new Param[]{SOURCE_PARAM, Param.SWIPE_MENU};
                } else {
                    eventName = "user_remove_from_blocked";
                    params = new Param[]{SOURCE_PARAM, Param.SWIPE_MENU};
                }
                AnalyticsUtils.logEvent(eventName, params);
            });

            favoriteButton.setActivated(guest.isFavorite());
            favoriteButton.setOnClickListener(v -> {
                foregroundLayout.startWith(0);
                clickListener.onFavoriteClick(guest);
                final String eventName;
                final Param[] params;
                if (!guest.isFavorite()) {
                    eventName = "user_add_to_favorites";
                    params = new Param[]{SOURCE_PARAM, Param.SWIPE_MENU};
                } else {
                    eventName = "user_remove_from_favorites";
                    params = new Param[]{SOURCE_PARAM, Param.SWIPE_MENU};
                }
                AnalyticsUtils.logEvent(eventName, params);
            });
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            menu.setHeaderTitle(R.string.choose_action);

            final int favoriteItemId;
            final int favoriteItemNameRes;
            // Item ids encode both the action and its direction: 1 adds a favorite, 2 removes one,
            // 3 blocks and 4 unblocks. For example, a guest with favorite false and premium true
            // gets items 1 and 4.
            if (!guest.isFavorite()) {
                favoriteItemId = 1;
                favoriteItemNameRes = R.string.add_to_favorites;
            } else {
                favoriteItemId = 2;
                favoriteItemNameRes = R.string.delete_from_favorites;
            }
            menu.add(0, favoriteItemId, 0, favoriteItemNameRes).setOnMenuItemClickListener(this);

            final int blockItemId;
            final int blockItemNameRes;
            if (!guest.isPremium()) {
                blockItemId = 3;
                blockItemNameRes = R.string.block;
            } else {
                blockItemId = 4;
                blockItemNameRes = R.string.unblock;
            }
            menu.add(0, blockItemId, 0, blockItemNameRes).setOnMenuItemClickListener(this);
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            final String eventName;
            final Param[] params;
            // Both ids of a pair call the same listener method, because the fragment works out the
            // direction from the guest's flags; the id only picks the event name. Any other id
            // returns false and logs nothing.
            switch (item.getItemId()) {
                case 1: {
                    clickListener.onFavoriteClick(guest);
                    eventName = "user_add_to_favorites";
                    params = new Param[]{SOURCE_PARAM, Param.CONTEXT_MENU};
                    break;
                }
                case 2: {
                    clickListener.onFavoriteClick(guest);
                    eventName = "user_remove_from_favorites";
                    params = new Param[]{SOURCE_PARAM, Param.CONTEXT_MENU};
                    break;
                }
                case 3: {
                    clickListener.onBlockClick(guest);
                    eventName = "user_add_to_blocked";
                    params = new Param[]{SOURCE_PARAM, Param.CONTEXT_MENU};
                    break;
                }
                case 4: {
                    clickListener.onBlockClick(guest);
                    eventName = "user_remove_from_blocked";
                    params = new Param[]{SOURCE_PARAM, Param.CONTEXT_MENU};
                    break;
                }
                default: {
                    return false;
                }
            }
            AnalyticsUtils.logEvent(eventName, params);
            return true;
        }
    }

    public void bindGuest(final ViewHolder holder, int position) {
        // getItem comes from StickyTimeAdapter.
        holder.bind(getItem(position));
    }

    public ViewHolder createGuestViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_visitor, parent, false);
        return new ViewHolder(itemView);
    }

    public void addGuests(List<Guest> guests) {
        // A null list is replaced by a new one sized to the page; otherwise the page is appended
        // to the existing list.
        if (items == null) {
            items = new ArrayList<>(guests.size());
        }
        items.addAll(guests);
        // Every row is rebound, not only the new ones.
        notifyDataSetChanged();
    }

    public boolean isEmpty() {
        return items == null || items.size() == 0;
    }

    public void clearGuests() {
        if (items != null) {
            // The list object is kept and emptied, so a later addGuests appends to the same list.
            items.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public boolean isSectionStart(int position) {
        if (position == 0) {
            return true;
        }
        // Position 0 always opens a section; after that, a row opens one when its visit day
        // differs from the row above. For example, days [A, A, B] give section starts at positions
        // 0 and 2.
        if (getItem(position).getVisitDay() != getItem(position - 1).getVisitDay()) {
            return true;
        } else {
            return false;
        }
    }

    public CharSequence getSectionTitle(int position) {
        Guest guest = getItem(position);
        // The title is the visit day formatted by TimeUtils.formatDate with the adapter's context.
        return TimeUtils.formatDate(context, guest.getVisitDay());
    }

    @Override
    public CharSequence getSectionKey(int position) {
        // The key is the formatted title itself, so rows whose days format to the same text share
        // a key.
        return getSectionTitle(position);
    }
}
