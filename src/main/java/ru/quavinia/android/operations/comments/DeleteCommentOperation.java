/*
 * Deletes one comment through "comments"/"delete", given the object id, comment id and object
 * type.
 */
package ru.quavinia.android.operations.comments;

import ru.quavinia.android.operations.ParamsOperation;

public class DeleteCommentOperation extends ParamsOperation {

    public DeleteCommentOperation() {
        super("comments", "delete", "#object_id", "#comment_id", "object_type");
    }
}
