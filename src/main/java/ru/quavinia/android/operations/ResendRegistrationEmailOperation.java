/*
 * Calls resend-registration-email on registration; it has no keys, so it sends empty params.
 */
package ru.quavinia.android.operations;

public class ResendRegistrationEmailOperation extends ParamsOperation {

    public ResendRegistrationEmailOperation() {
        super("registration", "resend-registration-email");
    }
}
