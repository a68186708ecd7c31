/*
 * Base DataDroid listener that turns the library's callbacks into a chain of overridable hooks, so
 * a screen overrides only the level it needs. Each earlier step still runs first. Each base hook
 * calls the next one, so an override that omits its super call stops the later hooks for that
 * path. The context and showErrors are fixed at construction and shared by every callback.
 */
package ru.quavinia.android.operations;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;

import java.net.HttpURLConnection;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.activities.ServiceUnavailableActivity;
import ru.open24.android.R;
import ru.quavinia.android.utils.AuthHelper;
import ru.quavinia.android.utils.JsonHelper;
import ru.quavinia.android.utils.ToastHelper;

/**
 * Base listener of the screens. The DataDroid callbacks fan out to the names screens override,
 * each base method handing on to the next:
 * success onRequestFinished, onSuccess, onRequestSuccess;
 * server error onRequestCustomError (field errors to onCustomErrors, the session error
 * {@link #ERROR_UNAUTHORIZED} to AuthHelper.onAuthError), onError, onRequestError, onRequestFailed;
 * connection and data errors onGeneralError, which shows the connection-error toast unless
 * showErrors is false. onRequestStart runs when MyLoveRequestManager starts the request.
 */
public class DefaultRequestListener implements RequestManager.RequestListener {

    public static final int ERROR_UNAUTHORIZED = 401;

    protected final Context context;
    /**
     * When false, onGeneralError shows no toast; server-side error handling in
     * onRequestCustomError is unaffected.
     */
    protected final boolean showErrors;

    public DefaultRequestListener(Context context) {
        // The one-argument form shows the connection-error toast by default.
        this(context, true);
    }

    public DefaultRequestListener(Context context, boolean showErrors) {
        this.context = context;
        this.showErrors = showErrors;
    }

    public void onRequestStart() {
    }

    @Override
    public void onRequestFinished(Request request, Bundle resultData) {
        onSuccess(request, resultData);
    }

    public void onSuccess(Request request, Bundle resultData) {
        onRequestSuccess(request, resultData);
    }

    public void onRequestSuccess(Request request, Bundle resultData) {
    }

    @Override
    public void onRequestConnectionError(Request request, int statusCode) {
        // A 503 status also opens the service-unavailable screen. It starts in a new task, which
        // Android requires when the context is not an activity. With a null context the screen is
        // skipped, but onGeneralError still runs.
        if (statusCode == HttpURLConnection.HTTP_UNAVAILABLE && context != null) {
            context.startActivity(new Intent(context, ServiceUnavailableActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        onGeneralError();
    }

    @Override
    public void onRequestDataError(Request request) {
        onGeneralError();
    }

    public void onGeneralError() {
        if (showErrors) {
            ToastHelper.showErrorToast(context, R.string.error_connection_error);
        }
    }

    @Override
    public void onRequestCustomError(Request request, Bundle resultData) {
        if (resultData != null) {
            // Field errors arrive as a JSON object string under errors. They become a map, and
            // onCustomErrors runs only when the map has entries; for example, {"email":"taken"}
            // gives a one-entry call, while {} or text that is not JSON gives no call.
            String errors = resultData.getString("errors");
            if (!TextUtils.isEmpty(errors)) {
                try {
                    Map<String, Object> map = JsonHelper.toMap(new JSONObject(errors));
                    if (!map.isEmpty()) onCustomErrors(map);
                } catch (JSONException e) {
                    // no field errors to report
                }
            }
            // This check is independent of the field errors, so an unauthorized answer that also
            // carries errors reaches both onCustomErrors and AuthHelper. A missing error_code
            // reads as 0, so it never matches.
            if (resultData.getInt("error_code") == ERROR_UNAUTHORIZED) {
                AuthHelper.onAuthError(context, resultData.getString("error_message"));
            }
        }
        // onError runs last in every case, including a null resultData, so the failure chain
        // always completes after the extra handling.
        onError(request, resultData);
    }

    public void onCustomErrors(Map<String, Object> errors) {
    }

    public void onError(Request request, Bundle resultData) {
        onRequestError(request, resultData);
    }

    public void onRequestError(Request request, Bundle resultData) {
        onRequestFailed(request, resultData);
    }

    public void onRequestFailed(Request request, Bundle resultData) {
    }
}
