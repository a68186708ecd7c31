/* Stand-in for OpenIAB's Purchase (org.onepf.oms.appstore.googleUtils), not served by any
 * registry: the data of one purchase in one store. */
package org.onepf.oms.appstore.googleUtils;

public class Purchase {

    private final String appstoreName;
    private String itemType;
    private String sku;
    private String orderId;
    private String developerPayload;
    private String originalJson;
    private String signature;
    private int purchaseState;

    public Purchase(String appstoreName) {
        this.appstoreName = appstoreName;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public void setOriginalJson(String originalJson) {
        this.originalJson = originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    /** 0 is purchased. */
    public int getPurchaseState() {
        // Nothing sets this, so it is always 0; OpenIAB reads the store's state.
        return purchaseState;
    }

    @Override
    public String toString() {
        return "Purchase(" + appstoreName + ", " + itemType + ", " + sku + ", order " + orderId + ")";
    }
}
