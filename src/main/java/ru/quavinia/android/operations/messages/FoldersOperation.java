/*
 * Turns the server's folder array into a list of Folder objects and stores it in the result bundle
 * under a key chosen per instance. The no-argument form sends no action and uses the key folders,
 * while subclasses pass their own action and key through the protected constructor and inherit the
 * same parsing.
 */
package ru.quavinia.android.operations.messages;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import ru.quavinia.android.exceptions.APIException;
import ru.quavinia.android.object.Folder;
import ru.quavinia.android.operations.ParamsOperation;

/**
 * The message folders, from the server's "folders" [{sys_name, folder_name, count, unread}], as
 * a list of Folder under "folders".
 */
public class FoldersOperation extends ParamsOperation {
    /**
     * Bundle key for the parsed list, fixed at construction so subclasses can share
     * processResponse unchanged.
     */
    private final String resultKey;

    public FoldersOperation() {
        this(null, "folders");
    }

    protected FoldersOperation(String action, String resultKey) {
        super("messages/folders", action);
        this.resultKey = resultKey;
    }

    @Override
    protected Bundle processResponse(Object response) throws CustomRequestException {
        Bundle result = super.processResponse(response);
        try {
            // A missing folders array, or an item lacking sys_name or folder_name, throws
            // JSONException and fails the whole request as an APIException; count and unread fall
            // back to 0 through optInt.
            JSONArray items = ((JSONObject) response).getJSONArray("folders");
            ArrayList<Folder> folders = new ArrayList<>();
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                folders.add(new Folder(item.getString("sys_name"), item.getString("folder_name"),
                        item.optInt("count"), item.optInt("unread")));
            }
            result.putParcelableArrayList(resultKey, folders);
        } catch (JSONException e) {
            throw new APIException(0, "JSONException");
        }
        return result;
    }
}
