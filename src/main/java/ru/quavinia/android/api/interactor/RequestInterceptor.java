/*
 * OkHttp interceptor that adds referer, user agent, language and cookie headers to every request.
 * For GET and POST it also rewrites the URL: query parameters and the second and third path
 * segments are removed and passed to RequestUtil.buildRequest. The result becomes one encoded
 * "query" parameter. The final URL goes to Crashlytics before the request proceeds.
 */
package ru.quavinia.android.api.interactor;

import android.content.Context;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import ru.quavinia.android.utils.LangHelper;
import ru.quavinia.android.utils.network.CookieUtil;
import ru.quavinia.android.utils.network.RequestUtil;
import ru.quavinia.android.utils.network.UserAgentUtils;

public class RequestInterceptor implements Interceptor {

    private final Context context;
    private final String referer;

    public RequestInterceptor(Context context, String referer) {
        this.context = context;
        this.referer = referer;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request orig = chain.request();

        // header() replaces any value already set, so these override headers from the service
        // interface; other methods get the headers but keep their URL.
        Request.Builder builder = orig.newBuilder()
                .header("Referer", referer)
                .header("User-Agent", UserAgentUtils.getUserAgent(context))
                .header("Accept-Language", LangHelper.getLanguage())
                .header("X-Client-Device-Language", LangHelper.getLanguage())
                .header("LimitRequestLine", "5000")
                .header("Cookie", CookieUtil.buildCookieHeader());

        // Query parameters and path segments are packed into a single "query" parameter
        HttpUrl url;
        switch (orig.method()) {
            case "GET":
            case "POST":
                url = orig.url();
                HttpUrl.Builder urlBuilder = url.newBuilder();

                // Each name is stripped from the builder and its first decoded value copied into
                // the map, so a repeated name keeps one value.
                Set<String> names = url.queryParameterNames();
                Map<String, Object> params = new HashMap<>();
                for (String param : names) {
                    urlBuilder.removeAllQueryParameters(param);
                    params.put(param, url.queryParameter(param));
                }

                String command = null;
                String method = null;

                List<String> urlPath = url.pathSegments();
                // Case 3 falls through into case 2, so both segments are taken; index 2 is removed
                // before index 1 so indexes don't shift. For 1/feedback/send this gives method
                // "send", command "feedback", leaving "1". Other counts leave both null.
                switch (urlPath.size()) {
                    case 3:
                        method = urlPath.get(2);
                        urlBuilder.removePathSegment(2);
                    case 2:
                        command = urlPath.get(1);
                        urlBuilder.removePathSegment(1);
                }

                // The empty segment makes the path end with a slash, e.g. /1/.
                urlBuilder.addPathSegment("");

                String query = RequestUtil.buildRequest(command, method, params);
                if (!TextUtils.isEmpty(query)) {
                    urlBuilder.addEncodedQueryParameter("query", query);
                }

                builder.url(urlBuilder.build());
                break;
        }

        Request request = builder.build();

        Crashlytics.setString("last_url", request.url().toString());

        return chain.proceed(request);
    }
}
