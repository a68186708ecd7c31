/*
 * Grid adapter that shows one Glide-loaded image per URL and reports taps to the listener given by
 * setClickListener. setUrls swaps in a new list and redraws every item.
 */
package ru.quavinia.android.ui.stickers;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

import ru.quavinia.android.glide.GlideApp;
import ru.open24.android.R;

class StickersImagesAdapter extends RecyclerView.Adapter<StickersImagesAdapter.ViewHolder> {
    private ArrayList<String> urls;
    private StickersFragment.OnStickerClickListener clickListener;

    /**
     * Keeps the list by reference; StickersFragment refills the same list it passes in.
     */
    public StickersImagesAdapter(ArrayList<String> urls) {
        this.urls = urls;
    }

    @Override
    public int getItemCount() {
        return this.urls.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createStickerViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        bindSticker(holder, position);
    }

    public void setUrls(ArrayList<String> urls) {
        this.urls = urls;
        // The whole list may have changed, count included, so every item is redrawn.
        notifyDataSetChanged();
    }

    /**
     * The listener is read at tap time, so it applies to holders that were already bound.
     */
    public void setClickListener(StickersFragment.OnStickerClickListener listener) {
        this.clickListener = listener;
    }

    public void bindSticker(ViewHolder holder, int position) {
        holder.bind(this.urls.get(position));
    }

    public ViewHolder createStickerViewHolder(ViewGroup parent, int viewType) {
        final View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_sticker, parent, false);
        return new ViewHolder(v);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public ViewHolder(final View itemView) {
            super(itemView);
            this.imageView = itemView.findViewById(ru.quavinia.android.R.id.sticker_image_element);
        }

        public void bind(final String url) {
            // Removes the previous sticker from a recycled holder before the new load starts.
            imageView.setImageDrawable(null);
            if (!TextUtils.isEmpty(url)) {
                GlideApp.with(imageView.getContext())
                        .load(url)
                        .into(imageView);
            } else {
                // Cancels any pending load, so an older request cannot fill this recycled view.
                GlideApp.with(imageView.getContext()).clear(imageView);
            }

            // Passes back the URL that was bound, which StickersFragment.findStickerKey can map
            // back to its key.
            imageView.setOnClickListener(v -> clickListener.onStickerClick(url));
        }
    }
}
