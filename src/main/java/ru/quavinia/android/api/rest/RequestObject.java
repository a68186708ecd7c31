/*
 * Builds the signed, URL-encoded JSON body for one API call from the method, action, params and
 * options given through the setters. buildEncodedRequest fills two things side by side: a JSON
 * object that is sent, and a sorted map of action, app_id and the flattened params that is only
 * used for signing. The sorted map becomes a query string, "method/query" is signed, and the
 * result goes both into the signature field and into the JSON under "sig". The JSON is then
 * wrapped under the key "_" and URL-encoded.
 */
package ru.quavinia.android.api.rest;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.net.URLEncoder;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.cache.cman.CManUtils;
import ru.quavinia.android.utils.JsonHelper;
import ru.quavinia.android.utils.network.URLBuilder;

public class RequestObject {

    private String method;
    private Object action;
    private String token;
    private String signature;
    private List<Object> options = null;
    private Map<String, Object> params = null;


    public String buildEncodedRequest() {
        // Keys are kept in natural String order, so the query string, and with it the signature,
        // does not depend on insertion order; "action" always comes before "app_id".
        TreeMap<String, Object> treeMap = new TreeMap<>(new Comparator<String>() {
            @Override
            public int compare(String s1, String s2) {
                return s1.compareTo(s2);
            }
        });
        try {
            JSONObject jsonWrapper = new JSONObject();
            jsonWrapper.put("method", method);

            if (action != null) {
                jsonWrapper.put("action", action);
                treeMap.put("action", action);
            } else {
                // A null action still puts an "action" key into the signed map, with an empty
                // value, while the JSON carries an explicit null. The signed string therefore
                // always contains the action key.
                treeMap.put("action", "");
                jsonWrapper.put("action", JSONObject.NULL);
            }

            jsonWrapper.put("app_id", "1");
            treeMap.put("app_id", "1");

            if (params != null) {
                JSONObject json = new JSONObject(params);
                jsonWrapper.put("params", json);
                // Params are flattened into the same sorted map, so a param named "action" or
                // "app_id" replaces that entry for signing only, not in the sent JSON.
                treeMap.putAll(JsonHelper.toMap(json));
            } else {
                jsonWrapper.put("params", JSONObject.NULL);
            }

            // Options are sent but never added to the sorted map, so they are not covered by the
            // signature.
            if (options != null) {
                jsonWrapper.put("options", options);
            }

            String urlParams = URLBuilder.buildQuery(treeMap);
            // The signed input is the method name, a slash, then the query built from the sorted
            // map.
            setSignature(CManUtils.sign(method + "/" + urlParams));
            jsonWrapper.put("sig", CManUtils.sign(method + "/" + urlParams));

            JSONObject resultObject = new JSONObject();
            resultObject.put("_", jsonWrapper);
            // The one-argument URLEncoder.encode uses the platform default charset.
            return URLEncoder.encode(resultObject.toString());

        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
            // Any JSONException yields null, so callers must be ready for a null body.
            return null;
        }
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setOptions(List<Object> options) {
        this.options = options;
    }

    public void setAction(Object action) {
        this.action = action;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }
}
