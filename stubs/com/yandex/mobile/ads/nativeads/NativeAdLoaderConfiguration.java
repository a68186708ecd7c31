/* Stand-in for Yandex Mobile Ads' NativeAdLoaderConfiguration (com.yandex.mobile.ads.nativeads),
 * not served by any registry: the ad unit and image sizes a loader asks for. */
package com.yandex.mobile.ads.nativeads;

public class NativeAdLoaderConfiguration {

    final String blockId;

    private NativeAdLoaderConfiguration(String blockId) {
        this.blockId = blockId;
    }

    public static class Builder {
        private final String blockId;

        /**
         * The image flag and image sizes are dropped here; Yandex's builder keeps both.
         */
        public Builder(String blockId, boolean shouldLoadImagesAutomatically) {
            this.blockId = blockId;
        }

        public Builder setImageSizes(String... imageSizes) {
            return this;
        }

        public NativeAdLoaderConfiguration build() {
            return new NativeAdLoaderConfiguration(blockId);
        }
    }
}
