/*
 * Fetches the sticker catalogue from the "util" endpoint with method "get-stickers", sending no
 * parameters, and returns it as a list of StickerMessage objects under "sticker_messages". Each
 * element of "stickers_array" becomes one StickerMessage, and its translations map is copied key
 * by key from the element's "stickers" object.
 */
package ru.quavinia.android.operations.messages;

import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.exception.CustomRequestException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.exceptions.APIException;
import ru.quavinia.android.object.StickerMessage;
import ru.quavinia.android.operations.SingleOperation;

public final class ChatStickersOperation extends SingleOperation {

    public ChatStickersOperation() {
        super("util");
    }

    @Override
    protected Bundle parseResponse(Object response) throws CustomRequestException {
        Bundle result = super.parseResponse(response);
        ArrayList<StickerMessage> stickerMessages = new ArrayList<>();
        try {
            JSONObject jsonResponse = (JSONObject) response;

            // Parse all the returned data as objects and put them in the Bundle.
            if (jsonResponse.has("stickers_array")) {
                Object stickersObject = jsonResponse.get("stickers_array");
                if (stickersObject instanceof JSONArray) {
                    JSONArray stickers = (JSONArray) stickersObject;
                    for (int i = 0; i < stickers.length(); i++) {
                        JSONObject sticker = stickers.getJSONObject(i);

                        StickerMessage stickerMessage = new StickerMessage();
                        stickerMessage.setStickerId(sticker.getString("pack_name"));
                        stickerMessage.setPackName(sticker.getString("category_ico"));

                        // A fresh map per sticker holds one entry per key of its "stickers"
                        // object, each value read as a string.
                        HashMap<String, String> translations = new HashMap<>();
                        JSONObject translationsObject = sticker.getJSONObject("stickers");
                        Iterator<String> keys = translationsObject.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            String value = translationsObject.getString(key);
                            translations.put(key, value);
                        }

                        stickerMessage.setTranslations(translations);

                        stickerMessages.add(stickerMessage);
                    }
                }
            }

            result.putParcelableArrayList("sticker_messages", stickerMessages);
            return result;
        } catch (JSONException e) {
            Log.d("JSONException", e.toString());
            e.printStackTrace();
            throw new APIException(0, "JSONException");
        }
    }

    @Override
    public String getMethodName() {
        return "get-stickers";
    }

    @Override
    public JSONObject buildParams() {
        return null;
    }

    @Override
    public JSONArray getArrayParams() {
        return null;
    }
}
