/*
 * Builds signed query parameters for single and batch API calls, and turns org.json trees into
 * plain Java maps and lists. buildQueryJson makes one signed method object. buildQueryMap wraps
 * that object under "single"; buildBatchQueryMap wraps several under indexed keys. Either way the
 * JSON is serialized into one map entry named "query" or "_query". throwApiError turns the "error"
 * object of a response into an APIException.
 */
package ru.quavinia.android.api.settings;

import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.cache.cman.CManUtils;
import ru.quavinia.android.exceptions.APIException;
import ru.quavinia.android.utils.JsonHelper;
import ru.quavinia.android.utils.network.URLBuilder;

public class API {

    /**
     * hash chooses the map key "_query" instead of "query". If buildQueryJson returns null,
     * org.json's put with a null value leaves "single" out, and the query becomes "{}".
     */
    public static HashMap<String, String> buildQueryMap(String method, JSONObject params, JSONArray options, String action, boolean hash) {

        JSONObject queryObject = buildQueryJson(method, params, options, action, hash);
        HashMap<String, String> queryMap = new HashMap<>();
        try {
            JSONObject queryObjectWrapper = new JSONObject();
            queryObjectWrapper.put("single", queryObject);
            queryMap.put((hash ? "_query" : "query"), queryObjectWrapper.toString());
            return queryMap;
        } catch (JSONException e) {
            Log.d("JSONException", e.getMessage());
            ThrowableExtension.printStackTrace(e);
        }
        // On a JSONException the map comes back empty.
        return queryMap;
    }

    /**
     * The arrays are parallel and each must be at least methods.length long. Keys join method, an
     * optional ":action" and the index: method "user.get" with action "info" at index 0 gives
     * "user.get:info_0", and a null action at index 1 gives "user.get_1". The index keeps repeated
     * calls from overwriting each other.
     */
    public static HashMap<String, String> buildBatchQueryMap(String[] methods, JSONObject[] params, JSONArray[] options, String[] actions, boolean hash) {

        HashMap<String, String> queryMap = new HashMap<>();

        try {

            JSONObject queryObjectWrapper = new JSONObject();
            for (int i = 0; i < methods.length; ++i) {
                JSONObject queryObject = buildQueryJson(methods[i], params[i], options[i], actions[i], hash);
                queryObjectWrapper.put(methods[i] + (actions[i] == null ? "" : (":" + actions[i])) + "_" + Integer.toString(i), queryObject);
            }
            queryMap.put((hash ? "_query" : "query"), queryObjectWrapper.toString());
            return queryMap;
        } catch (JSONException e) {
            Log.d("JSONException", e.getMessage());
            ThrowableExtension.printStackTrace(e);
        }
        // The entry is added only after the loop, so a failure on any element returns an empty map
        // rather than a partial batch.
        return queryMap;
    }

    /**
     * Recursively converts nested arrays and objects into Lists and HashMaps. Other values,
     * including JSONObject.NULL, are copied as they are.
     */
    public static List<Object> toList(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            Object value = array.get(i);
            if (value instanceof JSONArray) {
                value = toList((JSONArray) value);
            } else if (value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            list.add(value);
        }
        return list;
    }

    private static JSONObject buildQueryJson(String method, JSONObject params, JSONArray options, String action, boolean hash) {

        // Natural key order keeps the signed query string independent of insertion order.
        TreeMap<String, Object> treeMap = new TreeMap<String, Object>(new Comparator<String>() {
            @Override
            public int compare(String s1, String s2) {
                return s1.compareTo(s2);
            }
        });

        try {
            JSONObject methodObject = new JSONObject();
            methodObject.put("method", method);

            if (action != null) {
                methodObject.put("action", action);
                treeMap.put("action", action);
            } else {
                methodObject.put("action", JSONObject.NULL);
                // A null action is signed as an empty "action" entry while the JSON carries null,
                // the same way RequestObject handles it.
                treeMap.put("action", "");
            }

            methodObject.put("app_id", "1");
            treeMap.put("app_id", "1");
            // With null params, org.json's put removes the key, so no "params" field is sent at
            // all.
            methodObject.put("params", params);

            // Options are sent but left out of the sorted map, so the signature does not cover
            // them.
            if (options != null) {
                methodObject.put("options", options);
            }

            if (params != null) {
                treeMap.putAll(JsonHelper.toMap(params));
            }

            String urlParams = URLBuilder.buildQuery(treeMap);
            Log.d("API", "Query: " + urlParams);
            methodObject.put("sig", CManUtils.sign(method + "/" + urlParams));
            return methodObject;

        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        // Returns null on a JSONException, which buildQueryMap then drops from the wrapper.
        return null;
    }

    /**
     * Throws APIException only when "error" exists with a string "message" and an int "code".
     * Otherwise a JSONException is swallowed and the method returns normally, so callers cannot
     * rely on it always throwing. An empty message becomes null. "data" is copied only when it is
     * an object, each value read as a string.
     */
    public static void throwApiError(JSONObject response) throws APIException {
        try {
            JSONObject errorObject = response.getJSONObject("error");
            String message = errorObject.getString("message");
            int code = errorObject.getInt("code");
            message = message.length() == 0 ? null : message;
            Map<String, String> data = new HashMap<>();

            if (errorObject.has("data")) {
                Object childObject = errorObject.get("data");
                if (childObject instanceof JSONObject) {
                    JSONObject dataObject = (JSONObject) childObject;
                    Iterator<String> keys = dataObject.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        data.put(key, dataObject.getString(key));
                    }
                }
            }
            throw new APIException(code, message, data);
        } catch (JSONException e) {
            // Do nothing.
        }
    }

    /**
     * Deep conversion like toList. The keys go into a HashMap, so their order is not kept.
     */
    public static HashMap<String, Object> toMap(JSONObject object) throws JSONException {
        HashMap<String, Object> map = new HashMap<>();
        Iterator keysItr = object.keys();
        while (keysItr.hasNext()) {
            String key = (String) keysItr.next();
            Object value = object.get(key);
            if (value instanceof JSONArray) {
                value = toList((JSONArray) value);
            } else if (value instanceof JSONObject) {
                value = toMap((JSONObject) value);
            }
            map.put(key, value);
        }
        return map;
    }
}
