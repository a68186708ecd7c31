/*
 * Builds the rows of a two-column search grid: a leading up button, one card per search result,
 * and ad rows placed by the AdsRecyclerAdapter base class. getItemViewType picks the row kind,
 * onCreateViewHolder inflates the matching holder and onBindViewHolder fills it. Results are read
 * through getSearchResult, which maps a list position back to an index in the base class item
 * list. Clicks on the up row and on result cards go to the SearchClickCallback given to the
 * constructor.
 */
package ru.quavinia.android.ui.search;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import ru.quavinia.android.glide.GlideApp;
import ru.quavinia.android.model.search.result.SearchResult;
import ru.quavinia.android.ui.common.AdsRecyclerAdapter;
import ru.quavinia.android.utils.PhotosUtils;
import ru.quavinia.android.utils.UserUtil;
import ru.open24.android.R;

class SearchAdapter extends AdsRecyclerAdapter {

    private static final int TYPE_UP = 1;
    private static final int TYPE_ITEM = 2;

    /**
     * Receives up-button and card clicks. Listeners are set again on every bind, so a recycled row
     * reports the result it now shows.
     */
    private final SearchClickCallback clickCallback;

    SearchAdapter(
            SearchClickCallback clickCallback,
            boolean adEnabled,
            int adInterval
    ) {
        super(adInterval, adEnabled);
        this.clickCallback = clickCallback;
    }

    @Override
    public int getItemCount() {
        // items may be null before the first load and is then treated as empty. With no items the
        // count is 0, so neither the up button nor ads appear; 5 results with getAdCount() of 1
        // give 5 + 1 + 1 = 7 rows.
        int count = items == null ? 0 : items.size();
        // one extra row for the up button, plus the ad rows
        return count > 0 ? count + 1 + getAdCount() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Ad positions are checked first, so an ad slot wins over the up-button check at position
        // 0. The value 3 is the ad row type, also matched in onCreateViewHolder and
        // onBindViewHolder.
        if (isAdPosition(position)) {
            return 3;
        }
        return position == 0 ? TYPE_UP : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case TYPE_UP:
                View view = inflater.inflate(R.layout.search_up, parent, false);
                return new UpButtonViewHolder(view);
            case TYPE_ITEM:
                view = inflater.inflate(R.layout.search_item, parent, false);
                return new ItemViewHolder(view);
            case 3:
                view = inflateView(R.layout.ad_blocks, parent);
                return new AdViewHolder(view);
            default:
                return null;
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        switch (viewHolder.getItemViewType()) {
            case TYPE_UP:
                viewHolder.itemView.setOnClickListener(view -> clickCallback.onUpClick());
                break;
            case TYPE_ITEM:
                final SearchResult  searchResult = getSearchResult(position);
                final ItemViewHolder itemViewHolder = (ItemViewHolder) viewHolder;
                itemViewHolder.userInfoView.setText(searchResult.getName() + ", " + searchResult.getAge());
                itemViewHolder.onlineView.setVisibility(searchResult.isOnline() ? View.VISIBLE : View.GONE);
                // A null photo count is treated as 0, and the badge shows only for two or more
                // photos: 3 shows "3", while 1 hides the badge.
                int photosCount = searchResult.getPhotosCount() == null ? 0 : searchResult.getPhotosCount();
                if (photosCount > 1) {
                    itemViewHolder.photosCountView.setText(String.valueOf(photosCount));
                    itemViewHolder.photosCountView.setVisibility(View.VISIBLE);
                } else {
                    itemViewHolder.photosCountView.setVisibility(View.GONE);
                }
                String url = searchResult.getAvatar();
                // Shadows are hidden on every bind and turned back on only in onResourceReady. A
                // recycled card therefore never keeps the shadows of its previous avatar, and
                // cards without a loaded photo stay flat.
                itemViewHolder.topShadowView.setVisibility(View.GONE);
                itemViewHolder.bottomShadowView.setVisibility(View.GONE);
                // Glide loads only when there is a URL and PhotosUtils.hasVisibleAvatar accepts
                // the result. The memory cache is skipped while the disk cache keeps both source
                // and transformed data, and the placeholder shows until the image arrives.
                if (!TextUtils.isEmpty(url) && PhotosUtils.hasVisibleAvatar(searchResult)) {
                    GlideApp.with(itemViewHolder.photoView.getContext())
                            .load(url)
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .placeholder(R.drawable.placeholder_photo)
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(GlideException e, Object object, Target<Drawable> target, boolean b) {
                                    // Returning false lets Glide handle the failure itself on the
                                    // target.
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable drawable, Object object, Target<Drawable> target, DataSource dataSource, boolean b) {
                                    itemViewHolder.topShadowView.setVisibility(View.VISIBLE);
                                    itemViewHolder.bottomShadowView.setVisibility(View.VISIBLE);
                                    // Returning false lets Glide still put the drawable into
                                    // photoView with the cross-fade.
                                    return false;
                                }
                            })
                            .into(itemViewHolder.photoView);
                } else {
                    // Clearing the view cancels any load still pending from an earlier binding,
                    // which could otherwise overwrite the sex-based background set next.
                    GlideApp.with(itemViewHolder.photoView.getContext())
                            .clear(itemViewHolder.photoView);
                    int res = UserUtil.getAvatarBackground(searchResult.getSex());
                    itemViewHolder.photoView.setImageResource(res);
                }
                viewHolder.itemView.setOnClickListener(view -> clickCallback.onItemClick(view, searchResult));
                break;
            case 3:
                ((AdViewHolder) viewHolder).bindAd(getAdAt(position), position);
                break;
        }
    }

    @Override
    public Object getItem(int position) {
        return getSearchResult(position);
    }

    /**
     * Subtracts 1 for the up row and getContentPosition(position) for ad rows; if
     * getContentPosition returns 0 for position 1, index 0 of the base list is read. It is meant
     * for result-row positions, as onBindViewHolder uses it.
     */
    public SearchResult getSearchResult(int position) {
        // skip the up button row and the ad rows before this position
        return (SearchResult) super.getItem(position - 1 - getContentPosition(position));
    }

    /**
     * Implemented by the hosting screen. onItemClick receives the clicked card view, which the
     * fragment uses as the source of a shared-element transition.
     */
    public interface SearchClickCallback {

        void onUpClick();

        void onItemClick(View view, SearchResult searchResult);

    }

    private class UpButtonViewHolder extends RecyclerView.ViewHolder {

        UpButtonViewHolder(View itemView) {
            super(itemView);
        }

    }

    /**
     * Looks up the card's child views once at creation, so binding does not search the view tree
     * each time.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {

        ImageView photoView;
        public View onlineView;
        public TextView photosCountView;
        public TextView userInfoView;
        public View topShadowView;
        public View bottomShadowView;

        ItemViewHolder(View view) {
            super(view);
            photoView = view.findViewById(ru.quavinia.android.R.id.photo);
            onlineView = view.findViewById(ru.quavinia.android.R.id.online);
            photosCountView = view.findViewById(ru.quavinia.android.R.id.photos);
            userInfoView = view.findViewById(ru.quavinia.android.R.id.user_info);
            topShadowView = view.findViewById(ru.quavinia.android.R.id.top_shadow);
            bottomShadowView = view.findViewById(ru.quavinia.android.R.id.bottom_shadow);
        }

    }

}
