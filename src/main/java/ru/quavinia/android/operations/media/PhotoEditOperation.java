/*
 * Builds the parameters for "user/photos"/"photo-edit" from the listed keys, then merges the extra
 * form flags from "additional" into them.
 */
package ru.quavinia.android.operations.media;

import android.text.TextUtils;

import org.json.JSONObject;

import java.util.Iterator;

import ru.quavinia.android.operations.ParamsOperation;
import ru.quavinia.android.utils.JsonHelper;

/**
 * Saves a photo's album and description. The form string "additional" (block_comments=on&...)
 * is sent as flat params beside them.
 */
public class PhotoEditOperation extends ParamsOperation {

    public PhotoEditOperation() {
        super("user/photos", "photo-edit", "login", "#photo_id", "album_id", "description");
    }

    @Override
    public JSONObject getParams() {
        JSONObject params = super.getParams();
        String additional = getRequest().getString("additional");
        // There is nothing to merge when the base gives no params or "additional" is null or
        // empty, so the base object is returned unchanged.
        if (params == null || TextUtils.isEmpty(additional)) return params;
        // Any parse failure is swallowed; the flags merged so far stay in params and are still
        // sent.
        try {
            JSONObject flags = JsonHelper.toJsonObject(additional);
            for (Iterator<String> it = flags.keys(); it.hasNext(); ) {
                String key = it.next();
                // A flag overwrites a listed key of the same name; "block_comments=on" adds
                // block_comments with the value JsonHelper parsed for it.
                params.put(key, flags.get(key));
            }
        } catch (Exception ignore) {
        }
        return params;
    }
}
