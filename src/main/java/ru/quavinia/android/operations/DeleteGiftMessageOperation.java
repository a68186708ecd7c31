/*
 * Calls surprise-message-delete on user/profile with login as text and id as a number.
 */
package ru.quavinia.android.operations;

public class DeleteGiftMessageOperation extends ParamsOperation {

    public DeleteGiftMessageOperation() {
        super("user/profile", "surprise-message-delete", "login", "#id");
    }
}
