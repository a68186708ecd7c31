/* Stand-in for Yandex Mobile Ads' AdRequest (com.yandex.mobile.ads), not served by any registry:
 * an ad request with no parameters. */
package com.yandex.mobile.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
