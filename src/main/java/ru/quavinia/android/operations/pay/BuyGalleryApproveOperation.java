/*
 * Approves a store purchase against pay/gallery, reusing the approve request and result parsing.
 */
package ru.quavinia.android.operations.pay;

public class BuyGalleryApproveOperation extends BuyCoinsApproveOperation {

    public BuyGalleryApproveOperation() {
        super("pay/gallery");
    }
}
