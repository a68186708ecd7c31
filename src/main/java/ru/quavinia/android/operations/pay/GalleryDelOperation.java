/*
 * Sends gallery-del with a gallery_id to pay/gallery; only the base response handling applies.
 */
package ru.quavinia.android.operations.pay;

import ru.quavinia.android.operations.ParamsOperation;

public class GalleryDelOperation extends ParamsOperation {

    public GalleryDelOperation() {
        super("pay/gallery", "gallery-del", "gallery_id");
    }
}
