/* Stand-in for Yandex Mobile Ads' NativeBannerView (com.yandex.mobile.ads.nativeads.template), not
 * served by any registry: the view an ad is shown in. No ad is ever loaded, so it stays empty. */
package com.yandex.mobile.ads.nativeads.template;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.yandex.mobile.ads.nativeads.NativeGenericAd;

public class NativeBannerView extends FrameLayout {

    private NativeGenericAd ad;

    public NativeBannerView(Context context) {
        super(context);
    }

    public NativeBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only stores the ad, while the SDK's view also renders it.
     */
    public void setAd(NativeGenericAd ad) {
        this.ad = ad;
    }
}
