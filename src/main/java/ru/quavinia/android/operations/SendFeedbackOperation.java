/*
 * Calls send on feedback with message, category_id, json_info, uname and email as text.
 */
package ru.quavinia.android.operations;

public class SendFeedbackOperation extends ParamsOperation {

    public SendFeedbackOperation() {
        super("feedback", "send", "message", "category_id", "json_info", "uname", "email");
    }
}
