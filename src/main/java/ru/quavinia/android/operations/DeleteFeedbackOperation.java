/*
 * Calls delete on resource feedback, sending feedback_id as a number.
 */
package ru.quavinia.android.operations;

public class DeleteFeedbackOperation extends ParamsOperation {

    public DeleteFeedbackOperation() {
        super("feedback", "delete", "#feedback_id");
    }
}
