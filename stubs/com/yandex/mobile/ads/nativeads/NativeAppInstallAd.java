/* Stand-in for Yandex Mobile Ads' NativeAppInstallAd (com.yandex.mobile.ads.nativeads), not served
 * by any registry. */
package com.yandex.mobile.ads.nativeads;

public interface NativeAppInstallAd extends NativeGenericAd {
}
