/*
 * Posts a comment on an object via "comments"/"add"; parent_id is the comment being answered.
 */
package ru.quavinia.android.operations.media;

import ru.quavinia.android.operations.ParamsOperation;

public class AddObjectCommentOperation extends ParamsOperation {

    public AddObjectCommentOperation() {
        super("comments", "add", "#object_id", "object_type", "text", "#parent_id");
    }
}
