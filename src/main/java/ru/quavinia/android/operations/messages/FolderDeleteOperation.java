/*
 * Deletes a message folder by its system name via "messages/folders" with method "folder-delete",
 * returning the superclass's Bundle as is.
 */
package ru.quavinia.android.operations.messages;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;

public final class FolderDeleteOperation extends SingleOperation {

    public FolderDeleteOperation() {
        super("messages/folders");
    }

    @Override
    protected Bundle parseResponse(Object response) throws CustomRequestException {
        Bundle result = super.parseResponse(response);

        return result;
    }

    @Override
    public String getMethodName() {
        return "folder-delete";
    }

    @Override
    public JSONObject buildParams() {
        try {
            JSONObject r = new JSONObject();
            // The request's "sys_name" is sent twice, as "sys_name" and as "fate_name", so both
            // fields carry the same folder.
            r.put("sys_name", getRequest().getString("sys_name"));
            r.put("fate_name", getRequest().getString("sys_name"));
            return r;
        } catch (JSONException ignore) {
        }
        return null;
    }

    @Override
    public JSONArray getArrayParams() {
        return null;
    }
}
