/* Stand-in for OpenIAB's SkuDetails (org.onepf.oms.appstore.googleUtils), not served by any
 * registry: a store's listing of one product. */
package org.onepf.oms.appstore.googleUtils;

public class SkuDetails {

    private final String sku;
    private final String price;

    /**
     * Only sku and price, unlike OpenIAB's listing.
     */
    public SkuDetails(String sku, String price) {
        this.sku = sku;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }
}
