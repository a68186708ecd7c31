/*
 * Feeds a RecyclerView with notifications grouped under day headers, using the sticky-section
 * support of its base adapter: a new section starts wherever an item's day start differs from the
 * previous item's. Each row goes through one ViewHolder whose bind method picks a type-specific
 * binder from the notification's runtime class. Every binder first calls bindBaseNotification,
 * which sets the sender row and resets the photo preview, then adds its own thumbnail, HTML text
 * and title. Clicks go to the NotificationOnClickListener given at construction, and the item list
 * is appended to by addNotifications and pruned by removeNotification, each followed by a full
 * refresh.
 */
package ru.quavinia.android.ui.notice;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;

import ru.quavinia.android.glide.GlideApp;
import ru.quavinia.android.object.notification.ArticleCommentNotification;
import ru.quavinia.android.object.notification.BaseNotification;
import ru.quavinia.android.object.notification.CommunityDiaryNotification;
import ru.quavinia.android.object.notification.CommunityPhotoCommentNotification;
import ru.quavinia.android.object.notification.DiaryCommentNotification;
import ru.quavinia.android.object.notification.DiaryNotification;
import ru.quavinia.android.object.notification.PhotoCommentNotification;
import ru.quavinia.android.object.notification.PhotoRateNotification;
import ru.quavinia.android.object.notification.SurpriseNotification;
import ru.quavinia.android.ui.common.StickyTimeAdapter;
import ru.quavinia.android.utils.DrawableUtils;
import ru.quavinia.android.utils.HtmlTextHelper;
import ru.quavinia.android.utils.PhotosUtils;
import ru.quavinia.android.utils.PluralHelper;
import ru.quavinia.android.utils.TimeUtils;
import ru.quavinia.android.utils.UserUtil;
import ru.quavinia.android.views.HtmlTextView;
import ru.open24.android.R;

class NotificationsAdapter extends StickyTimeAdapter {

    /**
     * Pixel size of the base_40dp dimension, read once and used as both the width and the height
     * of every preview thumbnail.
     */
    private final int thumbnailSize;
    private final NotificationOnClickListener listener;
    private Context context;

    /**
     * The items list is kept as given, not copied, so later changes made through this adapter also
     * change the caller's list.
     */
    NotificationsAdapter(Context context, ArrayList<BaseNotification> items, NotificationOnClickListener listener) {
        this.context = context;
        this.listener = listener;
        this.items = items;
        this.thumbnailSize = context.getResources().getDimensionPixelSize(R.dimen.base_40dp);
    }

    /**
     * Loads the image at the given URL as a square bitmap of thumbnailSize and rounds its corners
     * in a custom target before setting it. An empty or null URL instead cancels any pending load
     * and clears the view, so a recycled row never shows the previous item's picture.
     */
    private static void loadImage(String comment, final ImageView photoView, final int thumbnailSize) {
        if (!TextUtils.isEmpty(comment)) {
            GlideApp.with(photoView.getContext())
                    .asBitmap()
                    .load(comment)
                    .placeholder(R.drawable.ph_avatar_small)
                    .override(thumbnailSize, thumbnailSize)
                    .into(new BitmapImageViewTarget(photoView) {
                        // Because onResourceReady is replaced, the plain bitmap is never set; the
                        // view gets only the rounded drawable built with the base_4dp radius.
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            Drawable drawableWithRadius = DrawableUtils.createRoundedDrawableWithRadius(photoView.getResources(), resource, R.dimen.base_4dp);
                            photoView.setImageDrawable(drawableWithRadius);
                        }
                    });
        } else {
            GlideApp.with(photoView.getContext()).clear(photoView);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty rather than failing.
        if (items == null) return 0;
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindNotification((ViewHolder) holder, position);
    }

    /**
     * Creates the list on first use with room for the incoming batch, appends in order, and
     * redraws everything rather than notifying only the inserted range.
     */
    public void addNotifications(ArrayList<BaseNotification> list) {
        if (items == null) {
            items = new ArrayList<>(list.size());
        }
        items.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Removes the first element equal to the argument, by List.remove(Object), and refreshes even
     * when nothing matched.
     */
    public void removeNotification(BaseNotification notification) {
        if (items != null) items.remove(notification);
        notifyDataSetChanged();
    }

    public void bindNotification(ViewHolder viewHolder, int position) {
        // getItem comes from the base adapter; the cast assumes every stored item is a
        // BaseNotification.
        viewHolder.bind((BaseNotification) getItem(position));
    }

    public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_notification, parent, false);
        return new ViewHolder(view);
    }

    public boolean isEmpty() {
        return items == null || items.size() == 0;
    }

    @Override
    public boolean isSectionStart(int position) {
        // The first row always opens a section; a later row opens one when its day start differs
        // from the row above. For example, day starts 100, 100, 200 give headers at positions 0
        // and 2.
        if (position == 0) return true;
        return ((BaseNotification) getItem(position)).getDayStart() != ((BaseNotification) getItem(position - 1)).getDayStart();
    }

    public CharSequence getTimeHeader(int position) {
        BaseNotification notification = (BaseNotification) getItem(position);
        return TimeUtils.formatRelativeDate(context, notification.getDayStart());
    }

    /**
     * The section key is the formatted header text itself rather than the raw day start.
     */
    @Override
    public Object getSectionKey(int position) {
        return getTimeHeader(position);
    }

    // callbacks for clicks on notification items
    protected interface NotificationOnClickListener {
        void onItemClick(BaseNotification notification, boolean isActive);

        void onPhotoCommentClick(PhotoCommentNotification notification);

        void onPhotoRateClick(PhotoRateNotification notification);

        void onSurpriseClick(SurpriseNotification notification);
    }

    /**
     * Runs when HtmlTextHelper finishes building the spanned text: it sets the text, makes links
     * clickable through LinkMovementMethod, and makes sure the view is visible.
     */
    static class CommentLoadCompleteListener implements HtmlTextHelper.AsyncComplete {

        @Override
        public void onComplete(TextView who, Spanned text) {
            who.setText(text);
            who.setMovementMethod(LinkMovementMethod.getInstance());
            who.setVisibility(View.VISIBLE);
            who.invalidate();
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        TextView infoView;
        ImageView avatarView;
        ImageView photoView;
        HtmlTextView commentView;
        TextView titleView;

        /**
         * Views are looked up once per holder and reused for every item bound to it.
         */
        public ViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(ru.quavinia.android.R.id.notification_title);
            nameView = itemView.findViewById(ru.quavinia.android.R.id.user_name);
            infoView = itemView.findViewById(ru.quavinia.android.R.id.user_info);
            avatarView = itemView.findViewById(ru.quavinia.android.R.id.avatar);
            photoView = itemView.findViewById(ru.quavinia.android.R.id.photo_preview);
            commentView = itemView.findViewById(ru.quavinia.android.R.id.comment_message);
        }

        private void bindArticleComment(ArticleCommentNotification notification, boolean isActive) {
            bindBaseNotification(notification, isActive);
            if (!TextUtils.isEmpty(notification.getArticle())) {
                commentView.setVisibility(View.VISIBLE);
                // The cast requires the row to be inflated in an Activity context; the text is
                // filled in asynchronously through CommentLoadCompleteListener.
                HtmlTextHelper.setHtmlText((Activity) titleView.getContext(), commentView,
                        notification.getArticle(), true, new CommentLoadCompleteListener());
            } else {
                commentView.setVisibility(View.GONE);
            }
            titleView.setText(String.format(titleView.getContext().getString(R.string.article_comment_notification_title),
                    notification.getComment()));
        }

        /**
         * Shared first step of every binder. Because holders are recycled, it resets everything a
         * previous item could have left behind: the strike-through, the avatar request, the click
         * listeners, and the photo preview image and listener. Type-specific binders set the
         * preview again afterwards.
         */
        private void bindBaseNotification(BaseNotification notification, boolean isActive) {
            nameView.setText(notification.getThumbnail());
            // An inactive sender's name is struck through. The colour is black either way, and the
            // flag is toggled with bit operations so the other paint flags stay intact.
            if (isActive) {
                nameView.setTextColor(nameView.getResources().getColor(R.color.black));
                nameView.setPaintFlags(nameView.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            } else {
                nameView.setTextColor(nameView.getResources().getColor(R.color.black));
                nameView.setPaintFlags(nameView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }

            String preview = notification.getImageUrl();
            // The default avatar drawable for getPreview() is set first, so something shows while
            // Glide loads or when no image is loaded.
            avatarView.setImageResource(UserUtil.getAvatarDrawable(notification.getPreview()));
            // The remote avatar is loaded only for an active sender with a non-empty URL whose
            // avatar PhotosUtils allows to be visible; it is then circle-cropped and shown with a
            // cross-fade.
            if (isActive && !TextUtils.isEmpty(preview) && PhotosUtils.hasVisibleAvatar(notification)) {
                GlideApp.with(avatarView.getContext())
                        .asBitmap()
                        .apply(RequestOptions.circleCropTransform())
                        .transition(BitmapTransitionOptions.withCrossFade())
                        .load(preview)
                        .placeholder(R.drawable.ph_avatar_small)
                        .into(avatarView);
            } else {
                // Clearing cancels any earlier request for this recycled view, and the default
                // drawable is set again afterwards because clearing can leave the view empty.
                GlideApp.with(avatarView.getContext()).clear(avatarView);
                avatarView.setImageResource(UserUtil.getAvatarDrawable(notification.getPreview()));
            }
            // The info line is getCount() formatted with the ages plural, followed by the footer,
            // joined by ", ".
            infoView.setText(TextUtils.join(", ", new String[]{
                    PluralHelper.formatQuantity(infoView.getContext(), R.plurals.ages, notification.getCount()),
                    notification.getFooter()
            }));

            // The avatar and the name share one listener that passes the isActive value computed
            // at bind time.
            View.OnClickListener clickListener = (view) -> listener.onItemClick(notification, isActive);

            avatarView.setOnClickListener(clickListener);
            nameView.setOnClickListener(clickListener);

            // The preview is reset here and only the photo-based binders set it again, so diary
            // and article rows end up with an empty, unclickable preview.
            photoView.setOnClickListener(null);
            GlideApp.with(photoView.getContext()).clear(photoView);
            photoView.setImageDrawable(null);
        }

        private void bindCommunityDiary(CommunityDiaryNotification notification, boolean isActive) {
            bindBaseNotification(notification, isActive);
            if (!TextUtils.isEmpty(notification.getDiary())) {
                commentView.setVisibility(View.VISIBLE);
                HtmlTextHelper.setHtmlText((Activity) commentView.getContext(), commentView,
                        notification.getDiary(), true, new CommentLoadCompleteListener());
            } else {
                commentView.setVisibility(View.GONE);
            }
            titleView.setText(String.format(titleView.getContext().getString(R.string.community_diary_notification_title),
                    notification.getAuthor()));
        }

        private void bindCommunityPhotoComment(CommunityPhotoCommentNotification notification, boolean isActive) {
            bindBaseNotification(notification, isActive);
            // The preview comes from getAuthor() here, and this row gets no preview click
            // listener, unlike the other photo rows.
            loadImage(notification.getAuthor(), photoView, thumbnailSize);
            if (!TextUtils.isEmpty(notification.getPhoto())) {
                commentView.setVisibility(View.VISIBLE);
                HtmlTextHelper.setHtmlText((Activity) commentView.getContext(), commentView,
                        notification.getPhoto(), true, new CommentLoadCompleteListener());
            } else {
                commentView.setVisibility(View.GONE);
            }
            titleView.setText(String.format(titleView.getContext().getString(R.string.community_photo_notification_title),
                    notification.getCaption()));
        }

        private void bindDiaryComment(DiaryCommentNotification notification, boolean isActive) {
            bindBaseNotification(notification, isActive);
            if (!TextUtils.isEmpty(notification.getAuthor())) {
                commentView.setVisibility(View.VISIBLE);
                HtmlTextHelper.setHtmlText((Activity) titleView.getContext(), commentView,
                        notification.getAuthor(), true, new CommentLoadCompleteListener());
            } else {
                commentView.setVisibility(View.GONE);
            }
            // The title is formatted with getDiary(), while getAuthor() fills the HTML body.
            titleView.setText(String.format(titleView.getContext().getString(R.string.diary_comment_notification_title),
                    notification.getDiary()));
        }

        private void bindDiary(DiaryNotification notification, boolean isActive) {
            bindBaseNotification(notification, isActive);
            if (!TextUtils.isEmpty(notification.getDiary())) {
                commentView.setVisibility(View.VISIBLE);
                HtmlTextHelper.setHtmlText((Activity) commentView.getContext(), commentView,
                        notification.getDiary(), true, new CommentLoadCompleteListener());
            } else {
                commentView.setVisibility(View.GONE);
            }
            // Plain diary rows use a fixed title with no formatted argument.
            titleView.setText(R.string.diary_notification_title);
        }

        private void bindPhotoComment(final PhotoCommentNotification notification, boolean isActive) {
            bindBaseNotification(notification, isActive);

            String comment = notification.getComment();
            loadImage(comment, photoView, thumbnailSize);

            commentView.setVisibility(View.GONE);
            titleView.setText(titleView.getContext().getString(R.string.photo_notification_title));
            // A preview click hands the whole notification to onPhotoCommentClick; the comment
            // body stays hidden for photo rows.
            photoView.setOnClickListener((view) -> listener.onPhotoCommentClick(notification));
        }

        private void bindPhotoRate(final PhotoRateNotification notification, boolean isActive) {
            bindBaseNotification(notification, isActive);

            String photo = notification.getPhotoUrl();
            loadImage(photo, photoView, thumbnailSize);

            commentView.setVisibility(View.GONE);
            titleView.setText(R.string.photo_rate_notification_title);
            photoView.setOnClickListener((view) -> listener.onPhotoRateClick(notification));
        }

        private void bindSurprise(SurpriseNotification notification, boolean isActive) {
            bindBaseNotification(notification, isActive);

            loadImage(notification.getPictureUrl(), photoView, thumbnailSize);
            commentView.setVisibility(View.GONE);
            titleView.setText(R.string.surprise_notification_title);
            photoView.setOnClickListener((view) -> listener.onSurpriseClick(notification));
        }

        /**
         * Picks the binder from the runtime class. The first matching check wins, so the order of
         * the instanceof tests decides which binder a subtype gets, and an entry of none of these
         * types is not rebound.
         */
        public void bind(BaseNotification entry) {
            // decides whether the sender is shown as an active user
            boolean isActive = UserUtil.isActiveUser(entry.getTags());
            if (entry instanceof SurpriseNotification) {
                bindSurprise((SurpriseNotification) entry, isActive);
            } else if (entry instanceof CommunityPhotoCommentNotification) {
                bindCommunityPhotoComment((CommunityPhotoCommentNotification) entry, isActive);
            } else if (entry instanceof PhotoCommentNotification) {
                bindPhotoComment((PhotoCommentNotification) entry, isActive);
            } else if (entry instanceof PhotoRateNotification) {
                bindPhotoRate((PhotoRateNotification) entry, isActive);
            } else if (entry instanceof DiaryNotification) {
                bindDiary((DiaryNotification) entry, isActive);
            } else if (entry instanceof CommunityDiaryNotification) {
                bindCommunityDiary((CommunityDiaryNotification) entry, isActive);
            } else if (entry instanceof ArticleCommentNotification) {
                bindArticleComment((ArticleCommentNotification) entry, isActive);
            } else if (entry instanceof DiaryCommentNotification) {
                bindDiaryComment((DiaryCommentNotification) entry, isActive);
            }
        }
    }
}
