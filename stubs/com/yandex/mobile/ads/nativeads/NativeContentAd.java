/* Stand-in for Yandex Mobile Ads' NativeContentAd (com.yandex.mobile.ads.nativeads), not served by
 * any registry. */
package com.yandex.mobile.ads.nativeads;

public interface NativeContentAd extends NativeGenericAd {
}
