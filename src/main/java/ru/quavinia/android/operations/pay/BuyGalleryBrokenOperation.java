/*
 * Reports a failed purchase for pay/gallery with the broken-purchase request unchanged.
 */
package ru.quavinia.android.operations.pay;

public class BuyGalleryBrokenOperation extends BuyCoinsBrokenOperation {

    public BuyGalleryBrokenOperation() {
        super("pay/gallery");
    }
}
