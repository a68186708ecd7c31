/*
 * Binds the rows of a cursor to a RecyclerView of circular avatar thumbnails, and each tapped
 * thumbnail reports its row's login and _id through GalleryClickCallback. onCreateViewHolder
 * inflates list_gallery_item into a ViewHolder that holds a single ImageView. The base cursor
 * adapter then calls bindView, which casts the holder and hands it to bindItem. bindItem prefers
 * the avatar_180 column, falls back to avatar_100, and loads the image through one GlideRequests
 * instance created in the constructor.
 */
package ru.quavinia.android.ui.search;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import ru.quavinia.android.glide.GlideApp;
import ru.quavinia.android.glide.GlideRequests;
import ru.quavinia.android.ui.common.CursorRecyclerViewAdapter;
import ru.open24.android.R;

public class GalleryAdapter extends CursorRecyclerViewAdapter {

    private final GalleryClickCallback clickCallback;
    private final GlideRequests glideRequests;

    public GalleryAdapter(Context context, Cursor cursor, GalleryClickCallback clickCallback) {
        super(context, cursor);
        this.clickCallback = clickCallback;
        // Created once here and reused for every bind, so each row does not build its own Glide
        // request manager.
        glideRequests = GlideApp.with(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void bindView(RecyclerView.ViewHolder holder, Cursor cursor) {
        // The cast holds because onCreateViewHolder returns this adapter's ViewHolder for every
        // viewType.
        bindItem((ViewHolder) holder, cursor);
    }

    public void bindItem(final ViewHolder holder, final Cursor cursor) {
        if (cursor != null) {
            // If avatar_180 is null or empty, avatar_100 is used. If both are empty, the else
            // branch shows the static placeholder.
            String avatar = cursor.getString(cursor.getColumnIndex("avatar_180"));
            if (TextUtils.isEmpty(avatar)) {
                avatar = cursor.getString(cursor.getColumnIndex("avatar_100"));
            }
            if (!TextUtils.isEmpty(avatar)) {
                glideRequests.asBitmap()
                        .apply(RequestOptions.circleCropTransform())
                        .transition(BitmapTransitionOptions.withCrossFade())
                        .load(avatar)
                        .placeholder(R.drawable.ph_avatar_small)
                        .into(holder.photo);
            } else {
                // Clearing cancels any load still pending on a recycled view, so a previous row's
                // avatar cannot replace the placeholder set next.
                glideRequests.clear(holder.photo);
                holder.photo.setImageResource(R.drawable.ph_avatar_small);
            }
            if (clickCallback != null) {
                // login and _id are read during the bind, so the lambda keeps this row's values
                // rather than the cursor, which moves on to other rows.
                String login = cursor.getString(cursor.getColumnIndex("login"));
                String photoId = cursor.getString(cursor.getColumnIndex("_id"));
                holder.photo.setOnClickListener(v -> clickCallback.onGalleryClick(login, photoId));
            }
        }
    }

    public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_gallery_item, parent, false);
        return new ViewHolder(view);
    }

    public interface GalleryClickCallback {

        void onGalleryClick(String login, String photoId);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView photo;

        public ViewHolder(View itemView) {
            super(itemView);
            photo = (ImageView) itemView.findViewById(ru.quavinia.android.R.id.foto);
        }
    }
}
