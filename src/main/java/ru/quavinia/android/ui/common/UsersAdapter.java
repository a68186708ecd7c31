/*
 * Lists users in a RecyclerView, binding each BaseUserInfo to a row with name, info, online state
 * and a circular avatar. The adapter works on the list passed to its constructor, and addItems
 * appends to that same list. Every row is created by createItemViewHolder and filled by bindItem.
 * A tap on a row hands the user last bound to it to the UserOnClickListener.
 */
package ru.quavinia.android.ui.common;

import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

import ru.quavinia.android.glide.GlideApp;
import ru.quavinia.android.glide.GlideRequests;
import ru.quavinia.android.object.BaseUserInfo;
import ru.quavinia.android.utils.PhotosUtils;
import ru.quavinia.android.utils.UserUtil;
import ru.quavinia.android.views.OnlineView;
import ru.open24.android.R;

public class UsersAdapter<T extends BaseUserInfo>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final ArrayList<T> items;
    private final UserOnClickListener<T> clickListener;

    public UsersAdapter(ArrayList<T> items, UserOnClickListener<T> clickListener) {
        // The list is stored as given, so the caller and the adapter see the same changes; edits
        // made without notify calls leave the view out of step.
        this.items = items;
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createItemViewHolder returns this ViewHolder type; a subclass
        // that overrides it must keep returning one.
        bindItem((ViewHolder) holder, position);
    }

    /**
     * Appends to the shared list. notifyItemRangeInserted() gets the old size as start and the number added: 10 existing
     * plus 5 new gives notifyItemRangeInserted(10, 5).
     */
    public void addItems(List<T> items) {
        int oldSize = this.items.size();

        this.items.addAll(items);

        // For an empty list oldSize is 0, so adding 3 users gives notifyItemRangeInserted(0, 3).
        notifyItemRangeInserted((oldSize > 0) ? oldSize : 0, items.size());
    }

    public void bindItem(ViewHolder<T> holder, int position) {
        T item = getItem(position);
        holder.bind(item);
    }

    public ViewHolder<T> createItemViewHolder(ViewGroup parent, int viewType) {

        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_user, parent, false);

        return new ViewHolder<>(view, clickListener);
    }

    public T getItem(int position) {
        return items.get(position);
    }

    public static class ViewHolder<T extends BaseUserInfo> extends RecyclerView.ViewHolder implements View.OnClickListener {

        private UserOnClickListener<T> clickListener;

        ImageView avatarView;
        TextView nameView;
        TextView infoView;

        OnlineView lastSeenView;
        ImageView onlineIndicator;

        public View userCard;

        private T user;

        public ViewHolder(View itemView, UserOnClickListener<T> listener) {
            super(itemView);
            userCard = itemView.findViewById(ru.quavinia.android.R.id.user_card);

            avatarView = (ImageView) itemView.findViewById(ru.quavinia.android.R.id.avatar);

            nameView = (TextView) itemView.findViewById(ru.quavinia.android.R.id.name);
            infoView = (TextView) itemView.findViewById(ru.quavinia.android.R.id.info);

            lastSeenView = (OnlineView) itemView.findViewById(ru.quavinia.android.R.id.last_seen);
            onlineIndicator = (ImageView) itemView.findViewById(ru.quavinia.android.R.id.online_indicator);

            this.clickListener = listener;
        }

        public void bind(T user) {
            // Stored so that onClick reports the user currently shown in this recycled row.
            this.user = user;

            boolean enabled = UserUtil.isEnabled(user.getStatus());

            nameView.setText(user.getName());

            // A disabled status strikes the name through and the color is black either way; the
            // flag is also cleared so a recycled row does not keep a strike from another user.
            if (enabled) {
                nameView.setTextColor(nameView.getResources().getColor(R.color.black));
                nameView.setPaintFlags(nameView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);

            } else {
                nameView.setTextColor(nameView.getResources().getColor(R.color.black));
                nameView.setPaintFlags(nameView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            }

            infoView.setText(UserUtil.formatInfo(infoView.getContext(), user));

            // Online users get only the indicator, while offline users get the last-seen view,
            // filled with sex, online flag and last-seen text.
            if (user.isOnline()) {
                onlineIndicator.setVisibility(View.VISIBLE);
                lastSeenView.setVisibility(View.GONE);
            } else {
                onlineIndicator.setVisibility(View.GONE);
                lastSeenView.setVisibility(View.VISIBLE);
                lastSeenView.setSex(user.getSex());
                lastSeenView.setOnline(user.isOnline());
                lastSeenView.setText(user.getLastSeen());
            }

            // Clearing first keeps a recycled row from showing the previous user's avatar while
            // the new one loads.
            avatarView.setImageDrawable(null);

            String avatarURL = user.getAvatarUrl();
            GlideRequests glide = GlideApp.with(avatarView.getContext());

            // The remote avatar is loaded only for an enabled user with a non-empty URL that
            // PhotosUtils allows; otherwise the sex-based placeholder is shown.
            if (enabled && !TextUtils.isEmpty(avatarURL) && PhotosUtils.canShowAvatar(user)) {
                glide.asBitmap()
                        .apply(RequestOptions.circleCropTransform())
                        .transition(BitmapTransitionOptions.withCrossFade())
                        .load(avatarURL)
                        .placeholder(R.drawable.ph_avatar_small)
                        .into(avatarView);

            } else {
                // clear cancels any load still pending for this view from an earlier bind, so it
                // cannot replace the placeholder later.
                glide.clear(avatarView);
                avatarView.setImageResource(UserUtil.getAvatarPlaceholder(user.getSex()));
            }

            // Registered again on each bind; the listener is the holder itself, so no new object
            // is made.
            this.itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                clickListener.onUserClick(user);
            }
        }
    }

    public interface UserOnClickListener<T> {
        void onUserClick(T user);
    }
}
