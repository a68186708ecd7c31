/*
 * Reports a photo with a cause id and free text via "feedback"/"abuse-photo".
 */
package ru.quavinia.android.operations.media;

import ru.quavinia.android.operations.ParamsOperation;

public class PhotoAbuseOperation extends ParamsOperation {

    public PhotoAbuseOperation() {
        super("feedback", "abuse-photo", "#photo_id", "#abuse_cause_id", "text");
    }
}
