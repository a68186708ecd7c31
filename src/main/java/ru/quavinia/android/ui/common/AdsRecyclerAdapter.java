package ru.quavinia.android.ui.common;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yandex.mobile.ads.AdRequest;
import com.yandex.mobile.ads.AdRequestError;
import com.yandex.mobile.ads.nativeads.NativeAdEventListener;
import com.yandex.mobile.ads.nativeads.NativeAdLoader;
import com.yandex.mobile.ads.nativeads.NativeAdLoaderConfiguration;
import com.yandex.mobile.ads.nativeads.NativeAppInstallAd;
import com.yandex.mobile.ads.nativeads.NativeContentAd;
import com.yandex.mobile.ads.nativeads.NativeGenericAd;
import com.yandex.mobile.ads.nativeads.template.NativeBannerView;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import ru.quavinia.android.R;
import ru.quavinia.android.firebase.AnalyticsUtils;
import ru.quavinia.android.firebase.Param;

/**
 * Base for lists that interleave native ads with content. Each block is adInterval content items
 * followed by one ad slot, so a block spans adInterval + 1 adapter positions.
 */
public abstract class AdsRecyclerAdapter<T> extends BaseAdapter<T, RecyclerView.ViewHolder> {


    private final int adInterval;
    private boolean adsEnabled;

    /**
     * Loaded ads are cached by the position of the holder that loaded them, so binding that slot
     * again reuses the ad instead of sending another request.
     */
    private Map<Integer, NativeGenericAd> adsByPosition = new Hashtable<>();

    /**
     * Adapter constructor
     *
     * @param adInterval int tells that ad should be displayed every n-th item
     * @param adsEnabled boolean determines should ads be enabled or not
     */
    protected AdsRecyclerAdapter(int adInterval, boolean adsEnabled) {
        this.adInterval = adInterval;
        this.adsEnabled = adsEnabled;
    }

    @Override
    public void setItems(List<T> items) {
        // Only a null list drops the cached ads; a non-null replacement keeps them under their old
        // positions.
        if (items == null) {
            adsByPosition.clear();
        }
        super.setItems(items);
    }

    /**
     * Tells the adapter to set state of ad displaying
     *
     * @param adsEnabled boolean true enable ads, false means ads won't be displayed
     */
    public void setAdsEnabled(boolean adsEnabled) {
        // notifyDataSetChanged() runs only when the flag actually flips.
        boolean changed = this.adsEnabled != adsEnabled;
        this.adsEnabled = adsEnabled;
        if (changed) {
            notifyDataSetChanged();
        }
    }

    /**
     * How many ads are displayed in a current list
     *
     * @return int number of ads
     */
    protected int getAdCount() {
        // Integer division: 25 items with adInterval 10 give 2 ads. With ads enabled, an
        // adInterval of 0 throws ArithmeticException.
        int len = this.items == null ? 0 : items.size();
        return this.adsEnabled ? len / this.adInterval : 0;
    }

    /**
     * Determines whether a view at certain index is content or ad element
     *
     * @param index int index of a view in list
     * @return boolean ad or not
     */
    public boolean isAdPosition(int index) {
        // With adInterval 3, indices 3, 7 and 11 are ad slots, because index % 4 == 3.
        return this.adsEnabled && index % (this.adInterval + 1) == this.adInterval;
    }

    /**
     * Divides the given adapter position by the size of one content-plus-ad block
     *
     * @param position int adapter position
     * @return int position / (adInterval + 1), or <b>0</b> when ads are disabled
     */
    protected int getContentPosition(int position) {
        if (adsEnabled) {
            // With adInterval 3, position 9 gives 9 / 4 = 2.
            return position / (adInterval + 1);
        } else {
            return 0;
        }
    }

    protected NativeGenericAd getAdAt(int i) {
        return adsByPosition.get(i);
    }

    protected static View inflateView(int id, ViewGroup root) {
        return LayoutInflater.from(root.getContext()).inflate(id, root, false);
    }

    /**
     * Each holder owns its own loader. A slot with no cached ad sends a request and stays hidden
     * until one of the loaded callbacks binds the result.
     */
    public class AdViewHolder extends RecyclerView.ViewHolder implements NativeAdEventListener, NativeAdLoader.OnLoadListener {
        NativeBannerView bannerView;
        private final NativeAdLoader adLoader;
        private int position;

        public AdViewHolder(View itemView) {
            super(itemView);
            bannerView = itemView.findViewById(R.id.ad);
            NativeAdLoaderConfiguration configuration = new NativeAdLoaderConfiguration.Builder("YOUR_YANDEX_AD_UNIT_ID", true)
                    .setImageSizes("medium")
                    .build();
            adLoader = new NativeAdLoader(bannerView.getContext(), configuration);
            adLoader.setOnLoadListener(this);
        }

        /**
         * A null ad sends a request and hides the banner. The loaded callbacks call back in here
         * with a non-null ad, so the second pass takes the other branch and never loads again.
         */
        public void bindAd(NativeGenericAd ad, int position) {
            this.position = position;
            if (ad != null) {
                ad.setAdEventListener(this);
                bannerView.setAd(ad);
                bannerView.setVisibility(View.VISIBLE);
            } else {
                AdRequest adRequest = AdRequest.builder().build();
                adLoader.loadAd(adRequest);
                bannerView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onAdClosed() {
            AnalyticsUtils.logEvent("yad_closed", Param.ofLong("position", position));
        }

        @Override
        public void onAdFailedToLoad(final AdRequestError error) {
            AnalyticsUtils.logEvent("yad_failed_to_load");
            // Nothing is cached on failure, so the next bind of this slot requests again.
            bannerView.setVisibility(View.GONE);
        }

        @Override
        public void onAdLeftApplication() {
            AnalyticsUtils.logEvent("yad_left_app", Param.ofLong("position", position));
        }

        @Override
        public void onAdOpened() {
            AnalyticsUtils.logEvent("yad_opened", Param.ofLong("position", position));
        }

        @Override
        public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
            AnalyticsUtils.logEvent("yad_loaded", Param.ofString("content", "app_install"));
            // Stored under the position of the last bind, so a later bind of that position finds
            // this ad.
            adsByPosition.put(position, nativeAppInstallAd);
            bindAd(nativeAppInstallAd, position);
        }

        @Override
        public void onContentAdLoaded(NativeContentAd nativeContentAd) {
            AnalyticsUtils.logEvent("yad_loaded", Param.ofString("content", "content"));
            adsByPosition.put(position, nativeContentAd);
            bindAd(nativeContentAd, position);
        }
    }
}
