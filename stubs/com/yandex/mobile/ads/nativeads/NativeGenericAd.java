/* Stand-in for Yandex Mobile Ads' NativeGenericAd (com.yandex.mobile.ads.nativeads), not served by
 * any registry. */
package com.yandex.mobile.ads.nativeads;

public interface NativeGenericAd {

    void setAdEventListener(NativeAdEventListener listener);
}
