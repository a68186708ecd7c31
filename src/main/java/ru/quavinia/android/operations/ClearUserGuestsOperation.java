/*
 * Calls clear on resource guests; it has no keys, so it sends empty params.
 */
package ru.quavinia.android.operations;

public class ClearUserGuestsOperation extends ParamsOperation {

    public ClearUserGuestsOperation() {
        super("guests", "clear");
    }
}
