/* Stand-in for DataDroid's NetworkConnection (com.foxykeep.datadroid, with the app fork's setCookie), not served by any registry: one HTTP exchange over HttpURLConnection. GET appends the URL-encoded parameters to the URL, POST sends them as a form body; any status but 200 (or a failure to connect) throws ConnectionException with the status code. */
package com.foxykeep.datadroid.network;

import android.content.Context;

import com.foxykeep.datadroid.exception.ConnectionException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public final class NetworkConnection {

    /**
     * Only GET and POST exist in this stub, unlike DataDroid, whose Method also has PUT and
     * DELETE.
     */
    public enum Method {
        GET, POST
    }

    public static final class ConnectionResult {
        public final Map<String, List<String>> headerMap;
        public final String body;

        public ConnectionResult(Map<String, List<String>> headerMap, String body) {
            this.headerMap = headerMap;
            this.body = body;
        }
    }

    private static final int TIMEOUT = 60 * 1000;

    private final String mUrl;
    private Method mMethod = Method.GET;
    private HashMap<String, String> mParameters;
    private HashMap<String, String> mHeaders;
    private String mUserAgent;
    private String mCookie;

    public NetworkConnection(Context context, String url) {
        if (url == null) throw new IllegalArgumentException("url cannot be null");
        mUrl = url;
    }

    public NetworkConnection setMethod(Method method) {
        mMethod = method;
        return this;
    }

    public NetworkConnection setParameters(HashMap<String, String> parameters) {
        mParameters = parameters;
        return this;
    }

    public NetworkConnection setHeaderList(HashMap<String, String> headers) {
        mHeaders = headers;
        return this;
    }

    public NetworkConnection setUserAgent(String userAgent) {
        mUserAgent = userAgent;
        return this;
    }

    public NetworkConnection setCookie(String cookie) {
        mCookie = cookie;
        return this;
    }

    public ConnectionResult execute() throws ConnectionException {
        HttpURLConnection connection = null;
        try {
            String query = encode(mParameters);
            String url = mUrl;
            if (mMethod == Method.GET && query.length() > 0) {
                url += (url.contains("?") ? "&" : "?") + query;
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setInstanceFollowRedirects(false);
            connection.setRequestMethod(mMethod.name());
            connection.setRequestProperty("Accept-Encoding", "gzip");
            if (mUserAgent != null) connection.setRequestProperty("User-Agent", mUserAgent);
            if (mCookie != null && mCookie.length() > 0) connection.setRequestProperty("Cookie", mCookie);
            if (mHeaders != null) {
                for (Map.Entry<String, String> header : mHeaders.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (mMethod == Method.POST) {
                byte[] body = query.getBytes("UTF-8");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            int status = connection.getResponseCode();
            boolean ok = status == HttpURLConnection.HTTP_OK;
            InputStream in = ok ? connection.getInputStream() : connection.getErrorStream();
            String body = in == null ? "" : read(in, connection.getContentEncoding());
            if (!ok) {
                throw new ConnectionException(status == HttpURLConnection.HTTP_MOVED_PERM
                        ? "New location : " + connection.getHeaderField("Location") : body, status);
            }
            return new ConnectionResult(connection.getHeaderFields(), body);
        } catch (IOException e) {
            throw new ConnectionException(e);
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    private static String encode(HashMap<String, String> parameters) throws IOException {
        StringBuilder sb = new StringBuilder();
        if (parameters != null) {
            for (Map.Entry<String, String> entry : parameters.entrySet()) {
                if (sb.length() > 0) sb.append('&');
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=');
                if (entry.getValue() != null) sb.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        }
        return sb.toString();
    }

    private static String read(InputStream in, String encoding) throws IOException {
        if ("gzip".equalsIgnoreCase(encoding)) in = new GZIPInputStream(in);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
