/*
 * Creates Retrofit clients over OkHttp and unwraps the server's JSON envelope. Both factories
 * write the context and base URL into static fields, and the header interceptor reads those fields
 * on every request, so a factory must run before any request is sent. The legacy client adds fixed
 * headers and rewrites every response body through parseResponseBody, keeping only the useful part
 * under "_". It caches a single Retrofit. createClient builds a new one on each call, using
 * interceptors from the interactor package.
 */
package ru.quavinia.android.api.rest;

import android.content.Context;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import ru.quavinia.android.api.interactor.RequestInterceptor;
import ru.quavinia.android.api.interactor.SingleResponseInterceptor;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.HttpsTrustManager;
import ru.quavinia.android.utils.LangHelper;
import ru.quavinia.android.utils.network.CookieUtil;
import ru.quavinia.android.utils.network.UserAgentUtils;

public class RetrofitClient {

    /**
     * Result keys whose object is returned whole. For any other key, parseResponseBody unwraps the
     * first value if it is an array.
     */
    private static final ArrayList<String> locationKeys = new ArrayList<String>() {{
        add("country");
        add("country_top");
        add("region_top");
        add("region");
        add("city_top");
        add("city");
    }};

    private static Context context;

    private static String baseUrl;

    private static Retrofit retrofit;


    /**
     * Expects a body shaped like {"_": {...}}. With fetchFullResponse it returns the inner object.
     * Otherwise it returns what is under "result": a non-empty array as is; an object whose first
     * key is not a location key and holds an array, that array. For example
     * {"_":{"result":{"items":[1,2]}}} gives [1,2], but {"_":{"result":{"country":[...]}}} gives
     * the whole result object.
     */
    public static Object parseResponseBody(String result, boolean fetchFullResponse) {
        try {
            JSONObject resultJSON = new JSONObject(result).getJSONObject("_");
            if (fetchFullResponse)
                return resultJSON;

            Object jsonResult = resultJSON.get("result");
            if (jsonResult instanceof JSONArray) {
                // An empty result array returns the whole inner object instead, so the caller
                // still sees the other fields next to "result".
                if (((JSONArray) resultJSON.get("result")).length() == 0) {
                    return resultJSON;
                } else {
                    return jsonResult;
                }
            } else if (jsonResult instanceof JSONObject) {
                JSONObject payload = (JSONObject) jsonResult;
                Iterator<String> keys = payload.keys();
                // Only the first key the iterator yields is inspected. An object with no keys
                // falls through to null.
                if (keys.hasNext()) {
                    String key = keys.next();
                    if (locationKeys.contains(key)) {
                        return jsonResult;
                    }
                    // Unwrap a result whose first value is an array
                    Object value = payload.get(key);
                    if (value != null && value instanceof JSONArray) {
                        return value;
                    }
                    return jsonResult;
                }
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
        // Reached when "_" or "result" is missing (JSONException), when the result object is
        // empty, or when the result is a scalar such as a string or number.
        return null;
    }

    private static Interceptor headerInterceptor = new Interceptor() {
        @Override
        public okhttp3.Response intercept(Chain chain) throws IOException {

            Request original = chain.request();

            // .header replaces any value of the same name already on the request. Referer and
            // User-Agent come from the static baseUrl and context that the factory methods set.
            Request request = original.newBuilder()
                    .header("Referer", getBaseUrl())
                    .header("User-Agent", UserAgentUtils.getUserAgent(context))
                    .header("Accept-Language", LangHelper.getLanguage())
                    .header("X-Client-Device-Language", LangHelper.getLanguage())
                    .header("LimitRequestLine", "5000")
                    .header("Cookie", CookieUtil.buildCookieHeader())
                    .build();

            // The URL is recorded before the request proceeds, so a crash during the call still
            // reports it.
            Crashlytics.setString("last_url", original.url().toString());

            return chain.proceed(request);
        }
    };

    @Deprecated
    private static Interceptor responseInterceptor = new Interceptor() {
        @Override
        public okhttp3.Response intercept(Chain chain) throws IOException {
            okhttp3.Response response = chain.proceed(chain.request());
            // Stays empty when the body is empty or parsing gives no array or object, so the
            // caller then receives an empty body.
            String newBodyString = "";

            ResponseBody body = response.body();
            // string() consumes the body, so it cannot be read again and a new body must be built
            // below.
            String bodyString = body.string();
            if (!TextUtils.isEmpty(bodyString)) {
                // A plain substring test. Error responses keep the whole inner object, so the
                // "error" field reaches the caller, and if parsing fails the raw body is passed
                // through.
                if (bodyString.contains("\"error\":")) {
                    Object errorResult = RetrofitClient.parseResponseBody(bodyString, true);
                    newBodyString = errorResult != null ? errorResult.toString() : bodyString;
                } else {
                    Object jsonResult = RetrofitClient.parseResponseBody(bodyString, false);
                    if (jsonResult instanceof JSONArray || jsonResult instanceof JSONObject) {
                        newBodyString = jsonResult.toString();
                    }
                }
            }
            // The new body keeps the original content type.
            ResponseBody newBody = ResponseBody.create(body.contentType(), newBodyString);
            return response.newBuilder()
                    .body(newBody)
                    .build();
        }
    };

    @Deprecated
    public static Retrofit createLegacyClient(Context currentContext, String currentBaseUrl) {
        context = currentContext;
        baseUrl = currentBaseUrl;
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.retryOnConnectionFailure(true);
        clientBuilder.addInterceptor(headerInterceptor);
        clientBuilder.addInterceptor(responseInterceptor);

        clientBuilder.connectTimeout(30, TimeUnit.SECONDS);
        clientBuilder.readTimeout(30, TimeUnit.SECONDS);
        clientBuilder.writeTimeout(30, TimeUnit.SECONDS);

        if (AppPreferences.getInstance().isTrustAllCertificatesEnabled()) {
            HttpsTrustManager.configureClient(clientBuilder);
        }

        // Only the first call builds a Retrofit. Later calls return it unchanged, still bound to
        // the first base URL and client, even though the Referer header follows the newest static
        // baseUrl.
        if (retrofit == null) {
            OkHttpClient client = clientBuilder.build();

            // Lenient Gson accepts non-strict JSON from the server instead of failing the
            // conversion.
            Gson gson = new GsonBuilder()
                    .setLenient()
                    .create();
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .client(client)
                    .build();
        }
        return retrofit;
    }


    /**
     * Package-private so the header interceptor can read the current static base URL.
     */
    static String getBaseUrl() {
        return baseUrl;
    }

    /**
     * Builds a new client on every call, with no caching. It still overwrites the static context
     * and baseUrl that the legacy header interceptor reads.
     */
    public static Retrofit createClient(Context currentContext, String currentBaseUrl) {
        context = currentContext;
        baseUrl = currentBaseUrl;

        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
                .retryOnConnectionFailure(true)
                .addInterceptor(new RequestInterceptor(context, baseUrl))
                .addInterceptor(new SingleResponseInterceptor())
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS);

        if (AppPreferences.getInstance().isTrustAllCertificatesEnabled()) {
            HttpsTrustManager.configureClient(clientBuilder);
        }

        OkHttpClient client = clientBuilder.build();
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(client)
                .build();
    }
}
