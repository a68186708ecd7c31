/*
 * Requests a video chat address for a contact and copies the server's "videochat_url" into the
 * result bundle. getCommand is not overridden, so the command comes from SingleOperation.
 * getParams sends only "contact".
 */
package ru.quavinia.android.operations.videochat;

import android.os.Bundle;

import com.foxykeep.datadroid.exception.CustomRequestException;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.operations.SingleOperation;

public class VideoChatGetUrlOperation extends SingleOperation {
    public VideoChatGetUrlOperation() {
        super("videochat");
    }

    @Override
    protected Bundle parseResponse(Object object) throws CustomRequestException {
        Bundle bundle = super.parseResponse(object);

        try {
            JSONObject response = (JSONObject) object;

            // A missing key makes getString throw; the empty catch then returns the bundle without
            // "videochat_url", so callers must handle its absence.
            bundle.putString("videochat_url", response.getString("videochat_url"));
        } catch (JSONException ignored) {}

        return bundle;
    }

    @Override
    public JSONObject getParams() {
        try {
            JSONObject request = new JSONObject();

            request.put("contact", this.getRequest().getString("contact"));

            return request;
        } catch (JSONException ex) {
            return null;
        }
    }
}
