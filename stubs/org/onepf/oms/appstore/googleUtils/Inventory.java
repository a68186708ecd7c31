/* Stand-in for OpenIAB's Inventory (org.onepf.oms.appstore.googleUtils), not served by any
 * registry: the owned purchases and product listings a store reported. */
package org.onepf.oms.appstore.googleUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Inventory {

    private final Map<String, SkuDetails> skuMap = new HashMap<>();
    private final Map<String, Purchase> purchaseMap = new HashMap<>();

    /**
     * OpenIAB also looks up one sku's purchase or details; this stub cannot.
     */
    public List<Purchase> getAllPurchases() {
        return new ArrayList<>(purchaseMap.values());
    }

    /** Listings by sku. */
    public Map<String, SkuDetails> getSkuMap() {
        return new HashMap<>(skuMap);
    }

    public void addSkuDetails(SkuDetails details) {
        skuMap.put(details.getSku(), details);
    }

    public void addPurchase(Purchase purchase) {
        purchaseMap.put(purchase.getSku(), purchase);
    }
}
