/*
 * Uploads a local file to the API as a multipart POST and turns the JSON reply into a result
 * Bundle. execute builds the query from the subclass's buildParams, getArrayParams and
 * getMethodName via API.buildQueryMap. It URL-encodes that query's "query" entry onto the base
 * URL, attaches the file named by the request's "file" key, and sends it with the stored cookie,
 * muid and user agent. The reply body passes through parseJson and then the subclass's
 * parseResponse. Transport failures surface as ConnectionException, and once a response exists it
 * is closed however execute exits.
 */
package ru.quavinia.android.operations.media;

import android.content.Context;
import android.os.Bundle;
import android.webkit.MimeTypeMap;

import com.crashlytics.android.Crashlytics;
import com.foxykeep.datadroid.exception.ConnectionException;
import com.foxykeep.datadroid.exception.CustomRequestException;
import com.foxykeep.datadroid.exception.DataException;
import com.foxykeep.datadroid.requestmanager.Request;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import javax.net.ssl.SSLException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import ru.quavinia.android.api.settings.API;
import ru.quavinia.android.exceptions.APIException;
import ru.quavinia.android.operations.SingleOperation;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.network.CookieUtil;
import ru.quavinia.android.utils.network.UserAgentUtils;

public abstract class UploadOperation extends SingleOperation {
    /**
     * One client per operation instance; each execute call issues a new call on it.
     */
    private final OkHttpClient httpClient = new OkHttpClient();

    protected UploadOperation(String additional_api) {
        super(additional_api);
    }

    static String getMimeType(File f) {
        String mimeType = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(f.toString());
        if (extension != null) {
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        }
        return mimeType != null ? mimeType : "image/*";
    }

    /**
     * When AppPreferences holds an admin API string it replaces the default base URL; whichever
     * base is chosen is also sent as the Referer header.
     */
    private String getBaseUrl(){
        if (AppPreferences.getInstance().getAdminApiString() == null) {
            return "https://api.service.example";
        } else {
            return AppPreferences.getInstance().getAdminApiString();
        }
    }

    @Override
    public Bundle execute(Context context, Request requestPlace) throws ConnectionException, DataException, CustomRequestException {
        // Assigned before buildParams runs on the line below, because the parameter builders read
        // their values out of the current request.
        this.request = requestPlace;

        HashMap<String, String> params = API.buildQueryMap(getAdditionalApi(), buildParams(), getArrayParams(), getMethodName(), false);
        String url;

        String base_url = getBaseUrl();
        try {
            // Only the "query" entry of the built map is used, URL-encoded as UTF-8 and appended
            // after /1/?query=. The full URL is recorded in Crashlytics so a later crash report
            // shows the last request made, and an encoding failure is reported as
            // ConnectionException.
            url = base_url  + "/1/?query=" + URLEncoder.encode(params.get("query"), "UTF-8");
            Crashlytics.setString("last_url", url);
        } catch (UnsupportedEncodingException e) {
            throw new ConnectionException("url is null", e);
        }

        AppPreferences preferences = AppPreferences.getInstance();
        String cookie = preferences.getCookie();
        String muid = preferences.getMuid();
        Response response = null;

        try {
            // The file is sent as a multipart form part named "file_name".
            File f = new File(requestPlace.getString("file"));
            String mimeType = getMimeType(f);
            // The part's content type comes from getMimeType, and OkHttp reads the file from disk
            // when the request body is written.
            RequestBody requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("file_name", f.getName(),
                            RequestBody.create(MediaType.parse(mimeType), f))
                    .build();

            okhttp3.Request request = new okhttp3.Request.Builder()
                    .header("Cookie", CookieUtil.buildCookie(cookie, muid))
                    .header("Referer", base_url)
                    .header("User-Agent", UserAgentUtils.getUserAgent(context))
                    .url(url)
                    .post(requestBody)
                    .build();

            response = FirebasePerfOkHttpClient.execute(httpClient.newCall(request));
            ResponseBody responseBody = response.body();
            String responseString;
            // A null body or any status outside 200–299 becomes APIException with code 0 before
            // anything is parsed, so parseResponse only sees successful replies.
            if (responseBody != null && response.isSuccessful()) {
                responseString = responseBody.string();
            } else {
                throw new APIException(0, "body error");
            }

            // The answer is parsed as JSON and turned into the result Bundle.
            Object object = parseJson(responseString);
            return parseResponse(object);
        } catch (IOException e) {
            // SSL failures are also logged to Crashlytics as non-fatal; every IOException, SSL or
            // not, is rethrown as ConnectionException.
            if (e instanceof SSLException) {
                Crashlytics.logException(e);
            }
            throw new ConnectionException(e);
        } finally {
            // Closing releases the connection even when parsing throws.
            if (response != null) response.close();
        }
    }
}
