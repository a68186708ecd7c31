/*
 * Renders a list of photo comments in a RecyclerView and sends taps on them to a
 * CommentOnClickListener. On each bind, the comment's HTML is normalised and scanned for sticker
 * tokens or a first img source, and ImageViews for those images are rebuilt in the row's back
 * panel. The bind also sets the text, the author name style, the avatar, an indent scaled by reply
 * level and a highlight for the selected comment. Shared state connects the steps: stickerUrls is
 * filled by extractImageUrl and read straight after in the same bind. halfScreenWidth and
 * stickerSize are set when a holder is created and are read by every later bind.
 */
package ru.quavinia.android.ui.photo.comments;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.quavinia.android.glide.GlideApp;
import ru.quavinia.android.object.Comment;
import ru.quavinia.android.object.StickerMessage;
import ru.quavinia.android.utils.AnimationUtil;
import ru.quavinia.android.utils.HtmlTextHelper;
import ru.quavinia.android.utils.NavigationSource;
import ru.quavinia.android.utils.NavigationUtils;
import ru.quavinia.android.utils.PhotosUtils;
import ru.quavinia.android.utils.SmileUtils;
import ru.quavinia.android.utils.UserUtil;
import ru.quavinia.android.views.HtmlTextView;
import ru.quavinia.android.views.TimeView;
import ru.open24.android.R;

public class PhotoCommentsAdapter extends RecyclerView.Adapter {

    /**
     * The caller's list is kept as passed, not copied, so clearComments empties the caller's list
     * too.
     */
    private final ArrayList<Comment> comments;
    /**
     * The selected comment; rows are matched to it by id, not by position.
     */
    private Comment currentComment = null;
    private String currentLogin;
    private String authorLogin;
    private final List<StickerMessage> stickers;
    /**
     * Upper limit on the reply indent; it stays 0 until the first view holder is created.
     */
    private int halfScreenWidth = 0;

    /**
     * NO_POSITION means no row is selected; otherwise it is the row to refresh when the selection
     * moves.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;

    private int stickerSize = 0;
    /**
     * Scratch list that each extractImageUrl call rebuilds and that bind reads right after that
     * call.
     */
    private List<String> stickerUrls = new ArrayList<>();


    private CommentOnClickListener clickListener;


    PhotoCommentsAdapter(ArrayList<Comment> comments, String currentLogin, String authorLogin,
            List<StickerMessage> stickers, CommentOnClickListener listener) {
        this.comments = comments;
        this.currentLogin = currentLogin;
        this.authorLogin = authorLogin;
        this.stickers = stickers;
        this.clickListener = listener;
    }

    /**
     * Rewrites the comment HTML by converting smiles, dropping empty media divs, turning redirect
     * links into https links, removing href="#" and onclick handlers, and prefixing relative
     * preview sources and hrefs with the site host. The redirect rewrite has to come before the
     * general href="/ rewrite, or redirect links would get the host prefix instead. Returns the
     * first img source found, or an empty string when there is none or when the text holds sticker
     * tokens.
     */
    private String extractImageUrl(String text) {
        String extractedUrl = "";
        text = SmileUtils.convertSmiles(text);
        String templateWithoutInput = text.replaceAll("<div class=\"media\"></div>", "");
        String templateWithoutInput2 = templateWithoutInput.replaceAll("href=\"/redirect/", "href=\"https://");
        String templateWithoutInput2_3 = templateWithoutInput2.replaceAll("href=\"#\"", "");
        String templateWithoutInput2_3_3 = templateWithoutInput2_3.replaceAll("src=\"/preview", "src=\"https://site.example/preview");
        String templateWithoutInput2_3_3_4 = templateWithoutInput2_3_3.replaceAll("onclick=\"[^\"]*\"", "");

        String templateWithoutInput_final = templateWithoutInput2_3_3_4.replaceAll("href=\"/", "href=\"https://site.example/");

        // Cleared on every call so that stickers from an earlier comment do not carry over.
        stickerUrls.clear();

        // Sticker text takes precedence: img tags are not searched, so the returned URL stays
        // empty.
        if (templateWithoutInput_final.contains("*st_")) {
            for (String s1 : findStickerTokens(templateWithoutInput_final)) {
                // The split can also yield wrapped pieces that merely contain st_ without the
                // leading marker, such as *a st_b*; this check drops them.
                if (s1.startsWith("*st_")) {
                    // A token with no translation is skipped silently.
                    String sticker = StickerMessage.findTranslation(stickers, s1);
                    if (!TextUtils.isEmpty(sticker)) {
                        stickerUrls.add(sticker);
                    }
                }
            }
        } else {
            // Captures a src value in single or double quotes; only the first match is used.
            Pattern p = Pattern.compile("<img[^>]+src\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>");
            Matcher m = p.matcher(templateWithoutInput_final);
            if (m.find()) {
                extractedUrl = m.group(1);
            }
        }
        return extractedUrl;

    }

    /**
     * Removes only direct ImageView children. After each removal the scan starts over, because
     * removing a child shifts the indices and changes the count. The loop ends after a full pass
     * finds no ImageView.
     */
    private void removeImageViews(ViewGroup parent) {
        boolean imageViewRemoved;
        do {//remove all image views added for each comment
            imageViewRemoved = false;
            int childViewCount = parent.getChildCount();
            for (int i = 0; i < childViewCount; i++) {
                View v = parent.getChildAt(i);
                if (v instanceof ImageView) {
                    parent.removeView(v);
                    imageViewRemoved = true;
                    break;
                }
            }
        } while (imageViewRemoved);
    }


    /**
     * Splits on a literal asterisk (quoted because * is a regex metacharacter) and wraps each
     * non-empty piece containing st_ back in asterisks. For example, "hi *st_1* and *st_2*" splits
     * into "hi ", "st_1", " and ", "st_2" and yields *st_1* and *st_2*.
     */
    private ArrayList<String> findStickerTokens(String message) {
        ArrayList<String> stickerTokens = new ArrayList<>();
        String token = "*";

        String[] splits = message.split(Pattern.quote(token));
        for (String s : splits) {
            if (s.length() > 0 && s.contains("st_")) {
                stickerTokens.add(token + s + token);
            }
        }
        return stickerTokens;
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty.
        return comments == null ? 0 : comments.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateCommentView(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindComment((ViewHolder) holder, position);
    }

    /**
     * Refreshes the previous row first so that its highlight clears, then the new row. If the
     * position is unchanged, the same row is refreshed twice.
     */
    public void setSelectedComment(Comment comment, int position) {
        if (selectedPosition >= 0) {
            notifyItemChanged(selectedPosition);
        }
        currentComment = comment;
        selectedPosition = position;
        notifyItemChanged(selectedPosition);
    }

    public void setClickListener(CommentOnClickListener listener) {
        this.clickListener = listener;
    }

    public void setCommentOnClickListener(CommentOnClickListener listener) {
        setClickListener(listener);
    }

    public void bindComment(ViewHolder holder, int position) {
        holder.bind(comments.get(position), position);
    }

    /**
     * Recomputes the half screen width and the sticker size each time a holder is created; bind
     * relies on both values.
     */
    public ViewHolder inflateCommentView(ViewGroup parent, int viewType) {
        halfScreenWidth = parent.getContext().getResources().getDisplayMetrics().widthPixels / 2;
        stickerSize = parent.getContext().getResources().getDimensionPixelSize(R.dimen.sticker_size);
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_comment, parent, false);

        return new ViewHolder(view);
    }

    public Comment getSelectedComment() {
        return currentComment;
    }

    /**
     * Whatever onCommentLongClick returns is passed back from the long-click listeners, so true
     * consumes the long press.
     */
    interface CommentOnClickListener {

        boolean onCommentLongClick(Comment comment, int index);

        @Deprecated
        void onActionsClick(Comment comment, int index);

        void onReplyClick(Comment comment, int index);

        void onUnselectClick(int index);
    }

    public void clearComments() {
        comments.clear();
        notifyDataSetChanged();
    }

    /**
     * With no row recorded as selected, every row is refreshed so that any highlight is cleared.
     */
    public void clearSelection() {
        currentComment = null;
        if (selectedPosition >= 0) {
            notifyItemChanged(selectedPosition);
        } else {
            notifyDataSetChanged();
        }
        selectedPosition = RecyclerView.NO_POSITION;
    }

    /**
     * imageView only refers to the last image added to the back panel.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        TimeView timeView;
        TextView nameView;
        ImageView avatarView;
        View indentView;
        LinearLayout backPanel;
        ImageView imageView;
        View unselectView;
        View actionsView;
        HtmlTextView textView;

        View contentView;
        View deleteView;
        View replyView;

        public ViewHolder(View itemView) {
            super(itemView);
            timeView = itemView.findViewById(ru.quavinia.android.R.id.tms_send);
            nameView = itemView.findViewById(ru.quavinia.android.R.id.name);
            textView = itemView.findViewById(ru.quavinia.android.R.id.text);
            avatarView = itemView.findViewById(ru.quavinia.android.R.id.avatar);
            indentView = itemView.findViewById(ru.quavinia.android.R.id.indent);
            unselectView = itemView.findViewById(ru.quavinia.android.R.id.unselect);
            actionsView = itemView.findViewById(ru.quavinia.android.R.id.actions);

            contentView = itemView.findViewById(ru.quavinia.android.R.id.comment_content);
            deleteView = itemView.findViewById(ru.quavinia.android.R.id.comment_delete);
            backPanel = itemView.findViewById(ru.quavinia.android.R.id.comment_back_panel);
            replyView = itemView.findViewById(ru.quavinia.android.R.id.reply);
        }

        public void bind(Comment comment, int position) {
            Context context = itemView.getContext();
            // Holders are recycled, so the earlier row's listener is removed first.
            deleteView.setOnClickListener(null);
            if (comment.isDeleted()) {
                contentView.setVisibility(View.GONE);
                deleteView.setVisibility(View.VISIBLE);
                actionsView.setVisibility(View.GONE);
                // Only when the viewer is the photo's author are the actions shown and can a tap
                // on the deleted placeholder collapse or expand the hidden content. currentLogin
                // must not be null here.
                if (currentLogin.equals(authorLogin)) {
                    actionsView.setVisibility(View.VISIBLE);
                    deleteView.setOnClickListener(v -> {
                        if (contentView.getVisibility() == View.VISIBLE) {
                            AnimationUtil.collapse(contentView);
                        } else {
                            AnimationUtil.expand(contentView);
                        }
                    });
                } else {
                    actionsView.setVisibility(View.GONE);
                    actionsView.setOnClickListener(null);
                }
            } else{
                contentView.setVisibility(View.VISIBLE);
                deleteView.setVisibility(View.GONE);
                actionsView.setVisibility(View.GONE);
                deleteView.setOnClickListener(null);
            }

            // The highlight is set or cleared on every bind, because a recycled row may carry the
            // previous row's state.
            if (currentComment == null || currentComment.getId() != comment.getId()) {
                unselectView.setVisibility(View.GONE);
                itemView.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
            } else {
                unselectView.setVisibility(View.VISIBLE);
                itemView.setBackgroundResource(R.drawable.unread_message_bkgcolor);
            }


            String templateWithoutInput = comment.getText();
            // This call must come before the checks below, since it fills stickerUrls for this
            // comment.
            String extractedImageUrl = extractImageUrl(templateWithoutInput);
            String messageString = Html.fromHtml(templateWithoutInput).toString();
            // Text that begins with a sticker token is hidden entirely. Otherwise sticker comments
            // show plain text with the tokens left in, and other comments are rendered as HTML.
            if (!messageString.startsWith("*st_")) {
                // Clears images left in the recycled panel by an earlier comment.
                removeImageViews(backPanel);
                if (stickerUrls.size() > 0) {//then it is stickers
                    textView.setText(messageString);
                } else {
                    String htmlTextWithImgTags = templateWithoutInput;
                    HtmlTextHelper.setHtmlTextFromContext(context, textView, htmlTextWithImgTags, false, null);
                }
                textView.setVisibility(View.VISIBLE);
                textView.invalidate();
            } else {
                textView.setVisibility(View.GONE);
            }
            // A URL of one character or less counts as none. Both branches cannot apply at once,
            // because extractImageUrl returns an empty URL whenever stickers were found.
            if (extractedImageUrl.length() > 1 || stickerUrls.size() > 0) {
                removeImageViews(backPanel);
                if (extractedImageUrl.length() > 1) {//show photo
                    imageView = new ImageView(context);
                    imageView.setMinimumHeight(stickerSize);
                    imageView.setMinimumWidth(stickerSize);
                    String imageUrl = extractedImageUrl;
                    if (!TextUtils.isEmpty(imageUrl)) {
                        GlideApp.with(imageView.getContext()).load(imageUrl).into(imageView);
                    }

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.weight = 1.0f;
                    imageView.setLayoutParams(params);
                    backPanel.addView(imageView);
                    imageView.setVisibility(View.VISIBLE);
                } else if (stickerUrls.size() > 0) {//load stickers
                    // One ImageView is added per sticker, each with weight 1, so the stickers
                    // share the row width equally.
                    for (String imageUrl : stickerUrls) {
                        imageView = new ImageView(context);
                        imageView.setMinimumHeight(stickerSize);
                        imageView.setMinimumWidth(stickerSize);
                        if (!TextUtils.isEmpty(imageUrl)) {
                            GlideApp.with(imageView.getContext()).load(imageUrl).into(imageView);
                        }

                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        params.weight = 1.0f;
                        imageView.setLayoutParams(params);
                        backPanel.addView(imageView);
                        imageView.setVisibility(View.VISIBLE);
                    }
                }
            }

            boolean isUserNotDeleted = UserUtil.isUserActive(comment.getUserStatus());
            boolean isPhotoNotDeleted = PhotosUtils.isPhotoAvailable(comment);

            timeView.setTime(Long.toString(comment.getTime()));
            nameView.setText(comment.getName());
            if (isUserNotDeleted) {
                // The strike-through is cleared explicitly, since a recycled row may carry it from
                // a deleted user.
                nameView.setPaintFlags(nameView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                nameView.setTextColor(context.getResources().getColor(R.color.list_user_name));
            } else {
                nameView.setPaintFlags(nameView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                nameView.setTextColor(context.getResources().getColor(R.color.list_user_deleted));
            }

            // Cleared first so that a recycled row does not show the previous avatar while the new
            // one loads.
            avatarView.setImageDrawable(null);

            String photoUrl = comment.getAvatarUrl(context);
            // A photo is loaded only for an active user with an available photo; otherwise the
            // gender placeholder is shown.
            if (!TextUtils.isEmpty(photoUrl) && isUserNotDeleted && isPhotoNotDeleted) {
                GlideApp.with(avatarView.getContext()).asBitmap()
                        .apply(RequestOptions.circleCropTransform())
                        .transition(BitmapTransitionOptions.withCrossFade())
                        .load(photoUrl)
                        .placeholder(R.drawable.ph_avatar_small)
                        .into(avatarView);
            } else {
                avatarView.setImageResource(UserUtil.getAvatarPlaceholder(comment.getGender()));
            }

            if (comment.getLevel() == 0) {
                indentView.setVisibility(View.GONE);
            } else {
                // The indent is the level times one base_16dp unit, capped at half the screen
                // width. For example, if the unit is 48 px on a 1080 px screen, level 3 gives 144
                // px, and level 20 gives 960 px, which is capped at 540 px.
                int w2 = textView.getResources().getDimensionPixelSize(R.dimen.base_16dp);
                int w3 = Math.min(halfScreenWidth, comment.getLevel() * w2);
                indentView.setMinimumWidth(w3);
                indentView.setVisibility(View.VISIBLE);
            }

            // position is captured when the row is bound, so it becomes stale if the items shift
            // without a rebind.
            itemView.setOnLongClickListener(v -> clickListener.onCommentLongClick(comment, position));
            avatarView.setOnLongClickListener(v -> clickListener.onCommentLongClick(comment, position));
            textView.setOnLongClickListener(v -> clickListener.onCommentLongClick(comment, position));

            if (isUserNotDeleted) {
                avatarView.setOnClickListener(v -> NavigationUtils.openProfileWithSource(context, comment.getUserId(), NavigationSource.photoComment));
            } else {
                // Users who are not active get a listener built from their status instead of
                // opening their profile.
                avatarView.setOnClickListener(new UserUtil.DeleteUserClickListener(context, comment.getUserStatus()));
            }

            unselectView.setOnClickListener(v -> clickListener.onUnselectClick(position));
            // This callback is marked deprecated in the listener interface.
            actionsView.setOnClickListener(v -> clickListener.onActionsClick(comment, position));
            replyView.setOnClickListener(v -> clickListener.onReplyClick(comment, position));
        }
    }
}
