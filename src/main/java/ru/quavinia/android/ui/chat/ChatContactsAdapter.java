/*
 * Shows chat contacts in a RecyclerView backed by a list the caller supplies, binding each contact
 * into a swipeable row with name, info text, online or last-seen state, unread counter and avatar.
 * The swipe-menu buttons and a long-press context menu both forward actions to the
 * ContactOnClickListener and log an analytics event. The string set through setFilter decides
 * which of the favorite, archive and ban buttons appear activated, and that activated state in
 * turn picks the context menu labels and item ids. The list is changed through moveContactToTop,
 * addContacts, removeContact, clear, or directly through getContacts.
 */
package ru.quavinia.android.ui.chat;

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
import com.crashlytics.android.Crashlytics;
import com.xenione.libs.swipemaker.SwipeLayout;

import java.lang.ref.WeakReference;
import java.util.List;

import ru.quavinia.android.firebase.AnalyticsUtils;
import ru.quavinia.android.firebase.Param;
import ru.quavinia.android.glide.GlideApp;
import ru.quavinia.android.model.chat.ChatContact;
import ru.quavinia.android.utils.NumberUtil;
import ru.quavinia.android.utils.UserUtil;
import ru.quavinia.android.views.HalfRightCoordinatorLayout;
import ru.quavinia.android.views.OnlineView;
import ru.open24.android.R;

/**
 * Адаптер списка контактов чата
 */
public class ChatContactsAdapter extends RecyclerView.Adapter<ChatContactsAdapter.ViewHolder> {
    private static final String TAG = ChatContactsAdapter.class.getSimpleName();

    /**
     * Shared analytics parameter that tags every event from this adapter with source "contacts".
     */
    private static final Param sourceParam = Param.ofString("source", "contacts");

    /**
     * Each callback receives the contact and the adapter position captured when the row was last
     * bound.
     */
    interface ContactOnClickListener {
        void onContactClick(ChatContact contact, int position);

        void onFavoriteClick(ChatContact contact, int position);

        void onArchiveClick(ChatContact contact, int position);

        void onBlockClick(ChatContact contact, int position);
    }

    /**
     * Compared case-insensitively in bind with "favorites", "trash" and "black"; any other value,
     * null included, leaves all three buttons inactive. setFilter triggers no rebind, so rows
     * already bound keep their old state until they are bound again.
     */
    private String filter;

    private final ContactOnClickListener listener;

    private List<ChatContact> contacts;
    /**
     * Held weakly so the adapter does not keep the context alive; it is used for the Glide avatar
     * loads in bind.
     */
    private WeakReference<Context> context;

    public ChatContactsAdapter(List<ChatContact> contacts, Context context, ContactOnClickListener listener) {
        this.listener = listener;
        this.contacts = contacts;
        this.context = new WeakReference<>(context);
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    /**
     * At position 0 the row is only redrawn, with the contact passed as the change payload, and
     * the list itself is left as is. Otherwise the element is removed and the contact inserted at
     * index 0, so for position 3 the old items 0..2 shift to 1..3 and the whole list is refreshed.
     */
    public void moveContactToTop(int position, ChatContact contact) {
        if (position == 0) {
            notifyItemChanged(position, contact);
        } else if (contacts.size() > 0) {
            contacts.remove(position);
            contacts.add(0, contact);

            notifyDataSetChanged();
        }
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        // Holders are reused, so without the reset below a recycled row could show up still swiped
        // open.
        super.onViewRecycled(holder);

        // return the swiped item to its initial position
        holder.swipeLayout.startWith(0);
    }

    @Override
    public void onBindViewHolder(ChatContactsAdapter.ViewHolder holder, int position) {
        holder.bind(contacts.get(position), position, listener);
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    /**
     * Appends the batch in order to the end of the shared list. An empty batch changes nothing and
     * is only logged to Crashlytics at priority 6, Android's ERROR level.
     */
    public void addContacts(List<ChatContact> newContacts) {
        if (!newContacts.isEmpty()) {
            this.contacts.addAll(newContacts);
        } else {
            Crashlytics.log(6, TAG, "nothing to add to adapter");
        }
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public ChatContactsAdapter.ViewHolder onCreateViewHolder(ViewGroup parentView, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parentView.getContext()).inflate(R.layout.item_chat_contact, parentView, false);
        return new ChatContactsAdapter.ViewHolder(view);
    }

    /**
     * Empties the same list object getContacts returns, so callers holding that list see it
     * emptied too.
     */
    public void clear() {
        contacts.clear();

        notifyDataSetChanged();
    }

    /**
     * Returns the live list rather than a copy; changes made through it fire no notify calls.
     */
    public List<ChatContact> getContacts() {
        return contacts;
    }

    /**
     * Holds the row's views plus the last bound contact and position, which the context menu
     * handlers read because they get no other reference to the item.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements MenuItem.OnMenuItemClickListener, View.OnCreateContextMenuListener {
        public HalfRightCoordinatorLayout root;
        private SwipeLayout swipeLayout;
        private View userCard;
        private ImageView avatar;
        private ImageView onlineIndicator;
        private TextView nameView;
        private TextView infoView;
        private OnlineView lastSeenView;
        private TextView unreadCounter;
        private View favoriteView;
        private View archiveView;
        private View banView;

        /**
         * Overwritten on every bind and read by onMenuItemClick.
         */
        private ChatContact contact;
        private int position;

        public ViewHolder(View itemView) {
            super(itemView);
            // The root view of item_chat_contact must be a HalfRightCoordinatorLayout, otherwise
            // this cast throws ClassCastException.
            root = (HalfRightCoordinatorLayout) itemView;

            swipeLayout = itemView.findViewById(ru.quavinia.android.R.id.foregroundView);

            userCard = itemView.findViewById(ru.quavinia.android.R.id.user_card);

            avatar = itemView.findViewById(ru.quavinia.android.R.id.avatar);
            onlineIndicator = itemView.findViewById(ru.quavinia.android.R.id.online_indicator);
            nameView = itemView.findViewById(ru.quavinia.android.R.id.name);
            infoView = itemView.findViewById(ru.quavinia.android.R.id.info);
            lastSeenView = itemView.findViewById(ru.quavinia.android.R.id.last_seen);
            unreadCounter = itemView.findViewById(ru.quavinia.android.R.id.unread_counter);
            favoriteView = itemView.findViewById(ru.quavinia.android.R.id.favorite);
            archiveView = itemView.findViewById(ru.quavinia.android.R.id.archive);
            banView = itemView.findViewById(ru.quavinia.android.R.id.ban);

            // Registered once here; the long-click listener set in bind calls showContextMenu,
            // which routes to onCreateContextMenu.
            userCard.setOnCreateContextMenuListener(this);
        }

        public void bind(final ChatContact contact, final int position, final ContactOnClickListener listener) {
            this.contact = contact;
            this.position = position;

            // Reset on every bind because rows are reused.
            swipeLayout.setBackgroundResource(R.color.white);

            nameView.setText(contact.getName());

            // Inactive contacts get a strike-through. The flag is cleared with AND NOT and set
            // with OR so other paint flags survive, and both branches are needed because a
            // recycled row may carry the previous state.
            if (UserUtil.isActive(contact.getState())) {
                nameView.setPaintFlags(this.nameView.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            } else {
                nameView.setPaintFlags(nameView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }

            infoView.setText(UserUtil.getInfo(infoView.getContext(), contact));

            // Online shows only the indicator; otherwise the last-seen view is filled with sex and
            // last-seen text and shown instead.
            if (contact.isOnline()) {
                lastSeenView.setVisibility(View.GONE);
                onlineIndicator.setVisibility(View.VISIBLE);
            } else {
                onlineIndicator.setVisibility(View.GONE);

                lastSeenView.setSex(contact.getSex());
                lastSeenView.setText(contact.getLastSeen());
                lastSeenView.setOnline(contact.isOnline());

                lastSeenView.setVisibility(View.VISIBLE);
            }

            int countUnread = contact.getCountUnread();

            // Zero or negative counts hide the counter. INVISIBLE rather than GONE keeps its space
            // in the layout.
            if (countUnread > 0) {
                String countUnreadString = NumberUtil.formatCount(countUnread);
                unreadCounter.setText(countUnreadString);

                unreadCounter.setVisibility(View.VISIBLE);
            } else {
                unreadCounter.setVisibility(View.INVISIBLE);
            }

            String url = contact.getAvatar100();

            // Cleared first so a recycled row does not briefly show the previous contact's avatar.
            avatar.setImageDrawable(null);

            // Only active contacts with a non-empty URL load a circle-cropped, cross-faded image.
            // Otherwise the pending Glide request is cleared, so a late load from an earlier bind
            // cannot replace the sex-based placeholder.
            if (UserUtil.isActive(contact.getState()) && !TextUtils.isEmpty(url)) {
                GlideApp.with(context.get())
                        .asBitmap().apply(RequestOptions.circleCropTransform()).transition(BitmapTransitionOptions.withCrossFade())
                        .load(url)
                        .placeholder(R.drawable.ph_avatar_small)
                        .into(avatar);
            } else {
                GlideApp.with(avatar.getContext()).clear(avatar);
                avatar.setImageResource(UserUtil.getAvatarPlaceholder(contact.getSex()));
            }

            userCard.setOnClickListener(v -> listener.onContactClick(contact, position));
            // Returning true consumes the long press so it does not also count as a click.
            userCard.setOnLongClickListener(v -> {
                v.showContextMenu();
                return true;
            });

            favoriteView.setOnClickListener(v -> {
                listener.onFavoriteClick(contact, position);

                // An activated button, meaning the list is already showing that category, logs the
                // removal event; otherwise it logs the addition event.
                AnalyticsUtils.logEvent(!favoriteView.isActivated() ? "user_add_to_favorites" : "user_remove_from_favorites",
                        sourceParam,
                        Param.SWIPE_MENU);
            });
            // The activated state comes only from the filter, so in the "favorites" list every row
            // shows as a favorite.
            favoriteView.setActivated("favorites".equalsIgnoreCase(filter));

            archiveView.setOnClickListener(v -> {
                listener.onArchiveClick(contact, position);

                AnalyticsUtils.logEvent(!archiveView.isActivated() ? "user_add_to_archive" : "user_remove_from_archive",
                        sourceParam,
                        Param.SWIPE_MENU);
            });
            archiveView.setActivated("trash".equalsIgnoreCase(filter));

            banView.setOnClickListener(v -> {
                listener.onBlockClick(contact, position);

                AnalyticsUtils.logEvent(!banView.isActivated() ? "user_add_to_blocked" : "user_remove_from_blocked",
                        sourceParam,
                        Param.SWIPE_MENU);
            });
            banView.setActivated("black".equalsIgnoreCase(filter));
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            menu.setHeaderTitle(R.string.choose_action);

            // Odd ids mean add and even ids mean remove: 1/2 favorites, 3/4 archive, 5/6 block.
            // For filter "trash" the archive button is activated, so that item gets id 4 and the
            // "move to inbox" label.
            int id = favoriteView.isActivated() ? 2 : 1;
            menu.add(0, id, 0, favoriteView.isActivated() ? R.string.delete_from_favorites : R.string.add_to_favorites).setOnMenuItemClickListener(this);

            id = archiveView.isActivated() ? 4 : 3;
            menu.add(0, id, 0, archiveView.isActivated() ? R.string.move_to_inbox : R.string.delete).setOnMenuItemClickListener(this);

            id = banView.isActivated() ? 6 : 5;
            menu.add(0, id, 0, banView.isActivated() ? R.string.unblock : R.string.block).setOnMenuItemClickListener(this);

        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Each id pair calls the same listener method and differs only in the analytics event.
            // Unknown ids return false, leaving the click to other handlers.
            switch(item.getItemId()) {
                case 1:
                    listener.onFavoriteClick(this.contact, this.position);

                    AnalyticsUtils.logEvent("user_add_to_favorites",
                            sourceParam,
                            Param.CONTEXT_MENU);

                    break;
                case 2:
                    listener.onFavoriteClick(this.contact, this.position);

                    AnalyticsUtils.logEvent("user_remove_from_favorites",
                            sourceParam,
                            Param.CONTEXT_MENU);

                    break;
                case 3:
                    listener.onArchiveClick(this.contact, this.position);

                    AnalyticsUtils.logEvent("user_add_to_archive",
                            sourceParam,
                            Param.CONTEXT_MENU);

                    break;
                case 4:
                    listener.onArchiveClick(this.contact, this.position);

                    AnalyticsUtils.logEvent("user_remove_from_archive",
                            sourceParam,
                            Param.CONTEXT_MENU);

                    break;
                case 5:
                    listener.onBlockClick(this.contact, this.position);

                    AnalyticsUtils.logEvent("user_add_to_blocked",
                            sourceParam,
                            Param.CONTEXT_MENU);

                    break;
                case 6:
                    listener.onBlockClick(this.contact, this.position);

                    AnalyticsUtils.logEvent("user_remove_from_blocked",
                            sourceParam,
                            Param.CONTEXT_MENU);

                    break;

                default:
                    return false;
            }

            return true;
        }
    }

    public void removeContact(int position) {
        boolean removed = false;
        // Out-of-range positions are ignored without any notification.
        if (position >= 0 && position < contacts.size()) {
            contacts.remove(position);
            removed = true;
        }

        // The calls below run only when a contact was removed.
        if (removed) {
            notifyItemRemoved(position);

            // Rebinds the rows after the removed one so the positions their click listeners
            // captured match their new indices. For example, removing index 1 of 5 leaves 4 items
            // and rebinds from index 1 onward.
            notifyItemRangeChanged(position, contacts.size());
        }
    }
}
