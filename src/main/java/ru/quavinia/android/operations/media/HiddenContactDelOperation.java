/*
 * Sends "user/photos"/"hidden-del" for the contact in "login"; the reply is handled by
 * ParamsOperation.
 */
package ru.quavinia.android.operations.media;

import ru.quavinia.android.operations.ParamsOperation;

public class HiddenContactDelOperation extends ParamsOperation {

    public HiddenContactDelOperation() {
        super("user/photos", "hidden-del", "login");
    }
}
