/*
 * Calls clear-history on messages/chat, sending contact as text.
 */
package ru.quavinia.android.operations;

public class ClearChatHistoryOperation extends ParamsOperation {

    public ClearChatHistoryOperation() {
        super("messages/chat", "clear-history", "contact");
    }
}
