/*
 * Runs one API call for the DataDroid request service. execute stores the request and opens a
 * connection to the API base with cookie, language and user-agent headers. It encodes resource,
 * params, options and action into the query, then parses the single answer and hands its result to
 * the response hook. A subclass supplies each part by overriding any one alias in a group; hook
 * and respond find that override by reflection and route every alias of the group to it. The
 * request and the per-group delegating flags live on the instance and are shared by all hook calls
 * of one execute.
 */
package ru.quavinia.android.operations;

import android.content.Context;
import android.os.Bundle;

import com.foxykeep.datadroid.exception.ConnectionException;
import com.foxykeep.datadroid.exception.CustomRequestException;
import com.foxykeep.datadroid.exception.DataException;
import com.foxykeep.datadroid.network.NetworkConnection;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.RequestService;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.api.settings.API;
import ru.quavinia.android.exceptions.APIException;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.LangHelper;
import ru.quavinia.android.utils.network.CookieUtil;
import ru.quavinia.android.utils.network.UserAgentUtils;

/**
 * One server call: GET "<base>/1/?query={"single":{method: resource, action, params, options}}",
 * answered by {"single":{"result":…}} or {"single":{"error":…}}.
 * <p>
 * Subclasses name their hooks in several styles. Each job has a group of aliases, consulted in
 * this order; the first one the subclass overrides serves every alias of its group, and a
 * super call to that same alias gives the base value:
 * <ul>
 * <li>params: getParams, buildParams, buildJsonBody (base: null)</li>
 * <li>options: getArrayParams, buildArrayParams, getParamsArray (base: null)</li>
 * <li>action: getMethodName, getAction, getApiMethod, getActionName, getCommand (base: null)</li>
 * <li>result object to Bundle: processResponse, parseResponse, parseResult (base: empty Bundle)</li>
 * </ul>
 */
public abstract class SingleOperation implements RequestService.Operation {

    /** Server times, which are Moscow wall-clock times (as TimeUtils reads them). */
    protected static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    static {
        // With the zone fixed, a parsed server time means the same instant whatever the device's
        // own zone is.
        dateFormat.setTimeZone(TimeZone.getTimeZone("Europe/Moscow"));
    }

    /**
     * Alias groups, listed in priority order. overridden returns the first name in a group that
     * any subclass level declares, so getParams wins over buildParams when a subclass overrides
     * both.
     */
    private static final String[] PARAMS = {"getParams", "buildParams", "buildJsonBody"};
    private static final String[] OPTIONS = {"getArrayParams", "buildArrayParams", "getParamsArray"};
    private static final String[] ACTION = {"getMethodName", "getAction", "getApiMethod", "getActionName", "getCommand"};
    private static final String[] RESPONSE = {"processResponse", "parseResponse", "parseResult"};

    private final String resource;
    protected Request request;
    /**
     * One reentry guard per group, in index order params, options, action, response. A guard is
     * set while an override runs, so a call back into the same group returns the base value
     * instead of dispatching again.
     */
    private final boolean[] delegating = new boolean[4];

    protected SingleOperation(String resource) {
        this.resource = resource;
    }

    protected SingleOperation() {
        this(null);
    }

    public String getResource() {
        return resource;
    }

    public String getAdditionalApi() {
        return resource;
    }

    public void setRequest(Request request) {
        this.request = request;
    }

    public Request getRequest() {
        return request;
    }

    /**
     * execute calls this; a subclass override replaces it, and otherwise it forwards to whichever
     * params alias the subclass overrides.
     */
    public JSONObject getParams() {
        return (JSONObject) hook(0, PARAMS, "getParams");
    }

    public JSONObject buildParams() {
        return (JSONObject) hook(0, PARAMS, "buildParams");
    }

    public JSONObject buildJsonBody() {
        return (JSONObject) hook(0, PARAMS, "buildJsonBody");
    }

    public JSONArray getArrayParams() {
        return (JSONArray) hook(1, OPTIONS, "getArrayParams");
    }

    public JSONArray buildArrayParams() {
        return (JSONArray) hook(1, OPTIONS, "buildArrayParams");
    }

    public JSONArray getParamsArray() {
        return (JSONArray) hook(1, OPTIONS, "getParamsArray");
    }

    public String getMethodName() {
        return (String) hook(2, ACTION, "getMethodName");
    }

    public String getAction() {
        return (String) hook(2, ACTION, "getAction");
    }

    public String getApiMethod() {
        return (String) hook(2, ACTION, "getApiMethod");
    }

    public String getActionName() {
        return (String) hook(2, ACTION, "getActionName");
    }

    public String getCommand() {
        return (String) hook(2, ACTION, "getCommand");
    }

    protected Bundle processResponse(Object result) throws CustomRequestException {
        return respond("processResponse", result);
    }

    protected Bundle parseResponse(Object result) throws CustomRequestException {
        return respond("parseResponse", result);
    }

    protected Bundle parseResult(Object result) throws CustomRequestException {
        return respond("parseResult", result);
    }

    /**
     * Runs the alias of the group that the subclass overrides in place of the base alias
     * {@code caller}; gives the base value (null) when none is overridden, when {@code caller} is
     * that alias (a super call) or while the group is already being delegated.
     */
    private Object hook(int group, String[] names, String caller) {
        // Example: a subclass overrides only buildParams. execute calls getParams, target is
        // buildParams, the flag is set and buildParams runs. If buildParams then calls
        // super.buildParams, caller equals target and null comes back.
        String target = overridden(names, false);
        // The flag covers an override that calls a different alias of its own group, which would
        // otherwise loop back into itself.
        if (target == null || target.equals(caller) || delegating[group]) {
            return null;
        }
        delegating[group] = true;
        try {
            switch (target) {
                case "getParams": return getParams();
                case "buildParams": return buildParams();
                case "buildJsonBody": return buildJsonBody();
                case "getArrayParams": return getArrayParams();
                case "buildArrayParams": return buildArrayParams();
                case "getParamsArray": return getParamsArray();
                case "getMethodName": return getMethodName();
                case "getAction": return getAction();
                case "getApiMethod": return getApiMethod();
                case "getActionName": return getActionName();
                default: return getCommand();
            }
        } finally {
            // Clearing in finally keeps an exception from the override from leaving the group
            // stuck returning null on later calls.
            delegating[group] = false;
        }
    }

    /**
     * The same for the response group; its base value is an empty Bundle.
     */
    private Bundle respond(String caller, Object result) throws CustomRequestException {
        // The lookup requires the single Object parameter of the base signatures.
        String target = overridden(RESPONSE, true);
        if (target == null || target.equals(caller) || delegating[3]) {
            // ParamsOperation subclasses get this empty Bundle from super.processResponse, because
            // processResponse is then both the caller and the target, and they add their keys to
            // it.
            return new Bundle();
        }
        delegating[3] = true;
        try {
            switch (target) {
                case "processResponse": return processResponse(result);
                case "parseResponse": return parseResponse(result);
                default: return parseResult(result);
            }
        } finally {
            delegating[3] = false;
        }
    }

    /**
     * Walks from the runtime class up to, but not including, SingleOperation, so the base
     * declarations never count. getDeclaredMethod also finds protected and private methods. Names
     * are tried in the outer loop, so alias order beats class depth: getParams declared in
     * ParamsOperation wins over buildParams declared in a deeper subclass.
     */
    private String overridden(String[] names, boolean takesResult) {
        Class<?>[] types = takesResult ? new Class<?>[]{Object.class} : new Class<?>[0];
        for (String name : names) {
            for (Class<?> c = getClass(); c != SingleOperation.class; c = c.getSuperclass()) {
                try {
                    c.getDeclaredMethod(name, types);
                    return name;
                } catch (NoSuchMethodException e) {
                    // not declared at this level
                }
            }
        }
        return null;
    }

    /**
     * The text of {@code key}, or null when it is absent or JSON null.
     */
    protected static String getOptionalString(JSONObject json, String key) {
        // isNull is true for both an absent key and JSON null, so either gives null rather than
        // the text "null" that optString returns for JSON null.
        return json.isNull(key) ? null : json.optString(key);
    }

    /**
     * Same result as getOptionalString for every input.
     */
    protected static String readString(JSONObject json, String key) {
        return getOptionalString(json, key);
    }

    /**
     * Reads the "single" answer: throws its error as APIException, else returns its "result".
     */
    protected Object parseJson(String body) throws DataException, CustomRequestException {
        try {
            // A body without a single object, or a single object without result, becomes
            // DataException. API.throwApiError receives the answer before result is read.
            JSONObject response = new JSONObject(body).getJSONObject("single");
            API.throwApiError(response);
            return response.get("result");
        } catch (JSONException e) {
            throw new DataException(e);
        }
    }

    private static String getApiUrl() {
        String adminApi = AppPreferences.getInstance().getAdminApiString();
        // A stored admin API string replaces the default base address whenever it is not null.
        return adminApi == null ? "https://api.service.example" : adminApi;
    }

    @Override
    public Bundle execute(Context context, Request request) throws ConnectionException, DataException, CustomRequestException {
        // The request is stored first because getParams and the other hooks read it through
        // getRequest.
        setRequest(request);
        final String apiUrl = getApiUrl();
        NetworkConnection connection = new NetworkConnection(context, apiUrl + "/1/");
        AppPreferences preferences = AppPreferences.getInstance();
        // The cookie is rebuilt from the saved session cookie and muid on every call.
        connection.setCookie(CookieUtil.buildCookie(preferences.getCookie(), preferences.getMuid()));
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Referer", apiUrl);
        headers.put("Accept-Language", LangHelper.getDeviceLanguage());
        headers.put("X-Client-Device-Language", LangHelper.getDeviceLanguage());
        headers.put("LimitRequestLine", "5000");
        connection.setHeaderList(headers);
        connection.setUserAgent(UserAgentUtils.getUserAgent(context));
        // The hooks run here in argument order, left to right: params first, then options, then
        // action.
        connection.setParameters(API.buildQueryMap(getResource(), getParams(), getArrayParams(), getMethodName(), false));
        Object result = parseJson(connection.execute().body);
        // Only an object result reaches the response hook; an array, string or other value gives
        // an empty Bundle, so subclasses that cast the response to JSONObject never receive other
        // types.
        return result instanceof JSONObject ? processResponse(result) : new Bundle();
    }
}
