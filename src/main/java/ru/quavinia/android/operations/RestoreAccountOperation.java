/*
 * Calls restore-account on login with email_or_login and pid as text.
 */
package ru.quavinia.android.operations;

public class RestoreAccountOperation extends ParamsOperation {

    public RestoreAccountOperation() {
        super("login", "restore-account", "email_or_login", "pid");
    }
}
