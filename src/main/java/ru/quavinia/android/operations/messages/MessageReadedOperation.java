/*
 * Sends the message-readed action to messages/chat with the keys contact and #muid, adding no
 * response parsing of its own.
 */
package ru.quavinia.android.operations.messages;

import ru.quavinia.android.operations.ParamsOperation;

public class MessageReadedOperation extends ParamsOperation {

    public MessageReadedOperation() {
        super("messages/chat", "message-readed", "contact", "#muid");
    }
}
