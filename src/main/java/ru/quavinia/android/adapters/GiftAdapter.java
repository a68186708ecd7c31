/*
 * Shows gifts grouped by cost in a RecyclerView. The constructor sorts the given Surprise list by
 * cost and flattens it into one list, where an Integer cost header comes before each run of equal
 * costs. getItemViewType tells the two kinds apart by their type, onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder casts the entry back to bind it. Tapping a gift's image
 * passes that Surprise to the GiftOnClickCallback.
 */
package ru.quavinia.android.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.quavinia.android.glide.GlideApp;
import ru.quavinia.android.object.Surprise;
import ru.quavinia.android.utils.NumberUtil;
import ru.open24.android.R;

public class GiftAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public interface GiftOnClickCallback {
        void onGiftClick(Surprise item);
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView avatar;
        /**
         * Replaced on every bind, so a click on a recycled holder reports the gift currently
         * shown.
         */
        private Surprise surprise;

        ItemViewHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(ru.quavinia.android.R.id.avatar);
        }

        public void bind(Surprise surprise) {
            this.surprise = surprise;
            // Clearing the image when there is no URL keeps a recycled view from showing the
            // previous gift's picture.
            if (!TextUtils.isEmpty(surprise.getImageUrl())) {
                GlideApp.with(itemView.getContext()).load(surprise.getImageUrl()).into(avatar);
            } else {
                GlideApp.with(avatar.getContext()).clear(avatar);
            }
            avatar.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            clickCallback.onGiftClick(surprise);
        }
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView headerText;

        HeaderViewHolder(View view) {
            super(view);
            headerText = (TextView) view.findViewById(ru.quavinia.android.R.id.sticky_header_text);
        }

        public void bind(Integer cost) {
            Context context = headerText.getContext();
            // A cost of 0 shows the free-gift text. Any other cost picks the coins plural for that
            // number, puts it into pay_gallery_description and passes the result through
            // NumberUtil.format.
            if (cost == 0) {
                headerText.setText(R.string.free_gift);
            } else {
                String description = NumberUtil.format(
                    context.getString(R.string.pay_gallery_description,
                        context.getResources().getQuantityString(R.plurals.coins, cost, cost)
                    )
                );
                headerText.setText(description);
            }
        }
    }

    private GiftOnClickCallback clickCallback;
    /**
     * Mixed entries in display order: Integer cost headers and Surprise gifts.
     */
    private List<Object> items;


    public GiftAdapter(List<Surprise> items, GiftOnClickCallback clickCallback) {
        // Sorts the caller's own list in place, ascending by cost.
        Collections.sort(items, (surprise1, surprise2) -> Integer.valueOf(surprise1.getCost()).compareTo(surprise2.getCost()));
        this.items = new ArrayList<>();

        // Starts at -1, so the first gift always gets a header unless its cost is -1. For example,
        // costs 5, 0, 5 sort to 0, 5, 5 and flatten to header 0, gift, header 5, gift, gift.
        int cost = -1;
        for (int i = 0; i < items.size(); i++) {
            Surprise surprise = items.get(i);
            if (surprise.getCost() != cost) {
                this.items.add(surprise.getCost());
                cost = surprise.getCost();
            }
            this.items.add(surprise);
        }
        this.clickCallback = clickCallback;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // 2 marks a gift and 1 a header; onCreateViewHolder and onBindViewHolder rely on these
        // same numbers.
        if (items.get(position) instanceof Surprise) {
            return 2;
        }
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 2) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.gift_item, parent, false);
            return new ItemViewHolder(itemView);
        }

        View headerView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.gift_header, parent, false);
        return new HeaderViewHolder(headerView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == 2) {
            Surprise surprise = (Surprise) items.get(position);
            ((ItemViewHolder) holder).bind(surprise);
        } else {
            Integer header = (Integer) items.get(position);
            ((HeaderViewHolder) holder).bind(header);
        }
    }
}
