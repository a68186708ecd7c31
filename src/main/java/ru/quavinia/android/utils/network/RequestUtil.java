/*
 * Packs a method name, an action and a parameter map into a RequestObject and returns its encoded
 * form. buildRequest returns that form alone, and buildUrl returns it behind the relative path
 * "1/?query=".
 */
package ru.quavinia.android.utils.network;

import java.util.Map;

import ru.quavinia.android.api.rest.RequestObject;

/**
 * The URL-encoded "query" of the Retrofit calls: {"_":{method, action, app_id, params, sig}}.
 */
public final class RequestUtil {

    private RequestUtil() {
    }

    public static String buildRequest(String method, Object action, Map<String, Object> params) {
        RequestObject request = new RequestObject();
        request.setMethod(method);
        request.setAction(action);
        request.setParams(params);
        return request.buildEncodedRequest();
    }

    /**
     * The same call as a URL relative to the API base.
     */
    public static String buildUrl(String method, Object action, Map<String, Object> params) {
        return "1/?query=" + buildRequest(method, action, params);
    }
}
