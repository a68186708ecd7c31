/*
 * Reuses the folder parsing of FoldersOperation with the get-messages-count action and stores the
 * list under folderMessagesCount instead of folders, adding a with-empty-folders flag to the
 * request.
 */
package ru.quavinia.android.operations.messages;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The folders with their message and unread counts, empty folders included, under
 * "folderMessagesCount".
 */
public class FoldersMessagesCountOperation extends FoldersOperation {

    public FoldersMessagesCountOperation() {
        super("get-messages-count", "folderMessagesCount");
    }

    @Override
    public JSONObject getParams() {
        try {
            return new JSONObject().put("with-empty-folders", true);
        } catch (JSONException e) {
            return null;
        }
    }
}
