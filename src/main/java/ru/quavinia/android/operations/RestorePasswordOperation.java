/*
 * Calls restore-password on login with email_or_login and pid as text.
 */
package ru.quavinia.android.operations;

public class RestorePasswordOperation extends ParamsOperation {

    public RestorePasswordOperation() {
        super("login", "restore-password", "email_or_login", "pid");
    }
}
