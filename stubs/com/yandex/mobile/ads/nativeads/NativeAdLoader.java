/* Stand-in for Yandex Mobile Ads' NativeAdLoader (com.yandex.mobile.ads.nativeads), not served by
 * any registry. Ads are a service: this loader asks no ad server, so every request ends with
 * onAdFailedToLoad (no fill), delivered on the main thread, and the ad slots stay empty. */
package com.yandex.mobile.ads.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.yandex.mobile.ads.AdRequest;
import com.yandex.mobile.ads.AdRequestError;

public class NativeAdLoader {

    private static final int NO_FILL = 4;

    private final NativeAdLoaderConfiguration configuration;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile OnLoadListener listener;

    public NativeAdLoader(Context context, NativeAdLoaderConfiguration configuration) {
        this.configuration = configuration;
    }

    public void setOnLoadListener(OnLoadListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        Log.d("NativeAdLoader", "no ad for block " + configuration.blockId);
        mainHandler.post(() -> {
            OnLoadListener current = listener;
            if (current != null) {
                current.onAdFailedToLoad(new AdRequestError(NO_FILL, "Ad request completed successfully, but there are no ads available."));
            }
        });
    }

    public interface OnLoadListener {

        void onAdFailedToLoad(AdRequestError error);

        void onAppInstallAdLoaded(NativeAppInstallAd ad);

        void onContentAdLoaded(NativeContentAd ad);
    }
}
