/*
 * Calls clear-trash on messages/contact-list; it has no keys, so it sends an empty params object.
 */
package ru.quavinia.android.operations;

public class ClearTrashOperation extends ParamsOperation {

    public ClearTrashOperation() {
        super("messages/contact-list", "clear-trash");
    }
}
