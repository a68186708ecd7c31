package ru.quavinia.android.utils.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.crashlytics.android.Crashlytics;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import ru.quavinia.android.Application;
import ru.quavinia.android.utils.interfaces.ConnectionCallback;

/**
 * Network state, and whether the API server answers.
 */
public final class ConnectionUtil {

    private static final int TIMEOUT = 10 * 1000;

    private ConnectionUtil() {
    }

    private static NetworkInfo activeNetwork(Context context) {
        if (context == null) return null;
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * The connected network's type name ("WIFI", "MOBILE" …), or "No" without a connection.
     */
    public static String getConnectionName(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() ? info.getTypeName() : "No";
    }

    /**
     * Re-reads the connection state and keeps it as crash-report context.
     */
    public static boolean checkConnection(Context context) {
        Crashlytics.setString("connection", getConnectionName(context));
        return isConnected(context);
    }

    /**
     * Asks the API base URL off the main thread; the callback runs on the main thread: any answer
     * below 500 is available, 5xx a server error, no answer unavailable (status -1).
     */
    public static void checkServiceAvailable(final Context context, final ConnectionCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        if (!isConnected(context)) {
            main.post(() -> callback.onUnavailable(-1));
            return;
        }
        new Thread(() -> {
            int status;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(Application.getBaseUrl()).openConnection();
                connection.setConnectTimeout(TIMEOUT);
                connection.setReadTimeout(TIMEOUT);
                status = connection.getResponseCode();
                connection.disconnect();
            } catch (IOException e) {
                status = -1;
            }
            final int code = status;
            main.post(() -> {
                if (code < 0) callback.onUnavailable(code);
                else if (code >= 500) callback.onServerError(code);
                else callback.onAvailable();
            });
        }, "ConnectionCheck").start();
    }
}
