package ru.quavinia.android.utils;

import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Conversions between org.json values, plain collections and the screens' form strings
 * ("k1=v1&k2=&k3=on&").
 */
public final class JsonHelper {

    private JsonHelper() {
    }

    /**
     * Object to map; nested objects become maps, arrays lists and JSON null an empty string.
     */
    public static Map<String, Object> toMap(JSONObject object) {
        Map<String, Object> map = new LinkedHashMap<>();
        if (object == null) return map;
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, unwrap(object.opt(key)));
        }
        return map;
    }

    private static Object unwrap(Object value) {
        if (value instanceof JSONObject) return toMap((JSONObject) value);
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(unwrap(array.opt(i)));
            }
            return list;
        }
        return value == null || value == JSONObject.NULL ? "" : value;
    }

    public static JSONObject toJson(Map<String, ?> map) {
        return map == null ? new JSONObject() : new JSONObject(map);
    }

    /**
     * A JSON object text, or a form string whose values are URL-decoded; each pair splits at its
     * first '='.
     */
    public static JSONObject toJsonObject(String text) throws JSONException {
        if (text == null) return new JSONObject();
        String trimmed = text.trim();
        if (trimmed.startsWith("{")) return new JSONObject(trimmed);
        JSONObject result = new JSONObject();
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            result.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : Uri.decode(pair.substring(eq + 1)));
        }
        return result;
    }

    public static JSONObject parseObject(String text) throws JSONException {
        return toJsonObject(text);
    }

    /**
     * String values of a JSON object or form string; empty when the text is empty or unreadable.
     */
    public static Map<String, String> jsonToMap(String text) {
        Map<String, String> map = new HashMap<>();
        try {
            JSONObject object = toJsonObject(text);
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, object.optString(key));
            }
        } catch (JSONException e) {
            // unreadable text gives no entries
        }
        return map;
    }

    public static boolean isEmpty(JSONObject object) {
        return object == null || object.length() == 0;
    }

    public static ArrayList<String> toStringList(JSONArray array) {
        ArrayList<String> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                list.add(array.optString(i));
            }
        }
        return list;
    }

    public static List<String> jsonArrayToList(JSONArray array) {
        return toStringList(array);
    }
}
