/*
 * Sends "user/photos"/"hidden-add" for the contact in "login"; the reply is handled by
 * ParamsOperation.
 */
package ru.quavinia.android.operations.media;

import ru.quavinia.android.operations.ParamsOperation;

public class HiddenContactAddOperation extends ParamsOperation {

    public HiddenContactAddOperation() {
        super("user/photos", "hidden-add", "login");
    }
}
