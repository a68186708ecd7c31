/*
 * Calls subscribe-online on user/profile with login as text and subscribe as a boolean.
 */
package ru.quavinia.android.operations;

public class AddUserSubscribeOperation extends ParamsOperation {

    public AddUserSubscribeOperation() {
        super("user/profile", "subscribe-online", "login", "!subscribe");
    }
}
