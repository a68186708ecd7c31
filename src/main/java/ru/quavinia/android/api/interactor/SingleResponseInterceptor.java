/*
 * Unwraps every response: the JSON body's "_" object becomes the whole new body, so {"_":{"id":1}}
 * passes on as {"id":1}, with status and headers kept.
 */
package ru.quavinia.android.api.interactor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class SingleResponseInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        ResponseBody responseBody = response.body();

        // Replace the body with its "_" object
        MediaType mediaType = null;
        String data = "";
        if (responseBody != null) {
            mediaType = responseBody.contentType();
            // string() consumes the original body, which is why a new one is always built; invalid
            // JSON or a missing or non-object "_" leaves data empty.
            try {
                data = new JSONObject(responseBody.string()).getJSONObject("_").toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        responseBody = ResponseBody.create(mediaType, data);
        return response.newBuilder()
                .body(responseBody)
                .build();
    }
}
