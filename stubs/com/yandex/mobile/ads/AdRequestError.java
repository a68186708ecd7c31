/* Stand-in for Yandex Mobile Ads' AdRequestError (com.yandex.mobile.ads), not served by any
 * registry: why an ad request brought no ad. */
package com.yandex.mobile.ads;

public class AdRequestError {

    private final int code;
    private final String description;

    public AdRequestError(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }
}
