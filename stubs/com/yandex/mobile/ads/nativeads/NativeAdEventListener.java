/* Stand-in for Yandex Mobile Ads' NativeAdEventListener (com.yandex.mobile.ads.nativeads), not
 * served by any registry. */
package com.yandex.mobile.ads.nativeads;

public interface NativeAdEventListener {

    void onAdClosed();

    void onAdLeftApplication();

    void onAdOpened();
}
