/*
 * Creates a message folder from a display name via "messages/folders" with method "folder-add". It
 * returns the new Folder built from the reply's "sys_name" and "folder_name". Only the display
 * name is sent, and the reply supplies the system name.
 */
package ru.quavinia.android.operations.messages;

import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.exceptions.APIException;
import ru.quavinia.android.object.Folder;
import ru.quavinia.android.operations.SingleOperation;

public final class FolderAddOperation extends SingleOperation {

    public FolderAddOperation() {
        super("messages/folders");
    }

    @Override
    protected Bundle parseResponse(Object response) throws CustomRequestException {
        Bundle result = super.parseResponse(response);

        try {
            JSONObject jsonResponse = (JSONObject) response;

            // Parse all the returned data as objects and put them in the Bundle.
            Folder folder = new Folder(
                    jsonResponse.getString("sys_name"),
                    jsonResponse.getString("folder_name")
            );
            // The single Folder goes under the key "folders"; a reply missing either name ends in
            // APIException with code 0.
            result.putParcelable("folders", folder);

            return result;
        } catch (JSONException e) {
            Log.d("JSONException", e.toString());
            e.printStackTrace();
            throw new APIException(0, "JSONException");
        }
    }

    @Override
    public String getMethodName() {
        return "folder-add";
    }

    @Override
    public JSONObject buildParams() {
        try {
            JSONObject r = new JSONObject();
            // A JSONException while building makes the params null.
            r.put("folder_name", getRequest().getString("folder_name"));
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
