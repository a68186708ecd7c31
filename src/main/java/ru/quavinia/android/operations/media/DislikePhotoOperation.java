/*
 * Same call and "count" parsing as a like, sent as "dislike" with only "#photo_id".
 */
package ru.quavinia.android.operations.media;

public class DislikePhotoOperation extends LikePhotoOperation {

    public DislikePhotoOperation() {
        super("dislike", "#photo_id");
    }
}
