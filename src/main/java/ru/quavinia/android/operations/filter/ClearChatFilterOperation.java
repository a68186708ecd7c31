/*
 * Clears the user's chat filter via "messages/filter"/"clear"; no request keys are passed.
 */
package ru.quavinia.android.operations.filter;

import ru.quavinia.android.operations.ParamsOperation;

public class ClearChatFilterOperation extends ParamsOperation {

    public ClearChatFilterOperation() {
        super("messages/filter", "clear");
    }
}
