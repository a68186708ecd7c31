/*
 * Calls fix on settings/email, sending email as text.
 */
package ru.quavinia.android.operations;

public class FixEmailOperation extends ParamsOperation {

    public FixEmailOperation() {
        super("settings/email", "fix", "email");
    }
}
