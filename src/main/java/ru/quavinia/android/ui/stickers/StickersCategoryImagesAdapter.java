/*
 * Adapter for the horizontal sticker category strip. Position 0 is a fixed emoticon button, and
 * each later position shows categories[position - 1] loaded through Glide. selectedIndex counts
 * categories from 0, so the highlighted adapter position is selectedIndex + 1. Clicks are reported
 * to the listener as onEmoticonClick for position 0 and as onCategoryClick with the category index
 * for the others.
 */
package ru.quavinia.android.ui.stickers;

import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

import ru.quavinia.android.glide.GlideApp;
import ru.open24.android.R;

class StickersCategoryImagesAdapter
        extends RecyclerView.Adapter<StickersCategoryImagesAdapter.CategoryViewHolder> {
    private final ArrayList<String> categories;
    private final StickerCategoryOnClickListener clickListener;
    private int selectedIndex;

    StickersCategoryImagesAdapter(ArrayList<String> categories, int selectedCategory,
            StickerCategoryOnClickListener listener) {
        this.categories = categories;
        this.selectedIndex = selectedCategory;
        this.clickListener = listener;
    }

    @Override
    public int getItemCount() {
        // The extra item is the emoticon button, so an empty list still gives one item.
        return categories.size() + 1;
    }

    @Override
    public StickersCategoryImagesAdapter.CategoryViewHolder onCreateViewHolder(ViewGroup parent,
            int viewType) {
        return createCategoryViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(StickersCategoryImagesAdapter.CategoryViewHolder holder,
            int position) {
        bindCategory(holder, position);
    }

    public void bindCategory(CategoryViewHolder holder, int position) {
        // Position 0 has no category; for example position 3 binds categories.get(2).
        String urlOfImage = position == 0 ? null : categories.get(position - 1);
        holder.bind(urlOfImage, position);
    }

    public CategoryViewHolder createCategoryViewHolder(ViewGroup parent, int viewType) {
        final View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_sticker_category, parent, false);
        return new CategoryViewHolder(v);
    }

    /**
     * Refreshes both the old and the new item, each shifted by one; moving from 0 to 2 refreshes
     * positions 1 and 3. The first notify must come before the field changes, or the old highlight
     * would not be cleared.
     */
    public void setSelectedIndex(int selectedIndex) {
        notifyItemChanged(this.selectedIndex + 1);
        this.selectedIndex = selectedIndex;
        notifyItemChanged(this.selectedIndex + 1);
    }

    public interface StickerCategoryOnClickListener {
        void onEmoticonClick();

        void onCategoryClick(int position);
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        CategoryViewHolder(View itemView) {
            super(itemView);
            this.imageView = (ImageView) itemView.findViewById(ru.quavinia.android.R.id.sticker_category_image_element);
        }

        public void bind(String urlOfImage, int position) {
            // Set on every bind because holders are recycled; 0 removes the background from items
            // that are not selected.
            imageView.setBackgroundResource(
                    position == selectedIndex + 1 ? R.color.bg_chat : 0x0000_0000);

            if (position == 0) {
                imageView.setImageResource(R.drawable.ic_emoticon);
                imageView.setColorFilter(
                        ContextCompat.getColor(imageView.getContext(), R.color.bg_sticky_header),
                        PorterDuff.Mode.MULTIPLY);
                imageView.setOnClickListener(v -> clickListener.onEmoticonClick());
            } else {
                // Clears the icon and tint a recycled emoticon holder may still carry.
                imageView.setImageDrawable(null);
                imageView.clearColorFilter();

                if (!TextUtils.isEmpty(urlOfImage)) {
                    GlideApp.with(imageView.getContext())
                            .load(urlOfImage)
                            .into(imageView);
                } else {
                    // Cancels any pending Glide load, so an older request cannot fill this
                    // recycled view.
                    GlideApp.with(imageView.getContext()).clear(imageView);
                }

                // The listener receives the category index, position - 1, captured at bind time.
                imageView.setOnClickListener(v -> clickListener.onCategoryClick(position - 1));
            }
        }
    }
}
