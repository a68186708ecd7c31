/*
 * Restores a deleted comment through "comments"/"restore", given the object id, comment id and
 * object type.
 */
package ru.quavinia.android.operations.comments;

import ru.quavinia.android.operations.ParamsOperation;

public class RestoreCommentOperation extends ParamsOperation {

    public RestoreCommentOperation() {
        super("comments", "restore", "#object_id", "#comment_id", "object_type");
    }
}
