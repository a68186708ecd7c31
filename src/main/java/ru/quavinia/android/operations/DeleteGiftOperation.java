/*
 * Calls surprise-delete on user/profile with login as text and id as a number.
 */
package ru.quavinia.android.operations;

public class DeleteGiftOperation extends ParamsOperation {

    public DeleteGiftOperation() {
        super("user/profile", "surprise-delete", "login", "#id");
    }
}
