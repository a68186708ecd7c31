/* Stand-in for DataDroid's RequestManager (com.foxykeep.datadroid), not served by any registry: runs each Request through the app's RequestService on a worker thread and calls the listener back on the main Looper (so a Robolectric test finishes a request by idling the main looper once the worker is done). */
package com.foxykeep.datadroid.requestmanager;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.foxykeep.datadroid.service.RequestService;

import java.util.EventListener;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class RequestManager {

    public static final String RECEIVER_EXTRA_ERROR_TYPE = "com.foxykeep.datadroid.extra.error";
    public static final String RECEIVER_EXTRA_CONNECTION_ERROR_STATUS_CODE = "com.foxykeep.datadroid.extra.connectionErrorStatusCode";
    public static final int ERROR_TYPE_CONNEXION = 1;
    public static final int ERROR_TYPE_DATA = 2;
    public static final int ERROR_TYPE_CUSTOM = 3;

    public interface RequestListener extends EventListener {
        void onRequestFinished(Request request, Bundle resultData);

        void onRequestConnectionError(Request request, int statusCode);

        void onRequestDataError(Request request);

        void onRequestCustomError(Request request, Bundle resultData);
    }

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "RequestService");
        thread.setDaemon(true);
        return thread;
    });

    private final Context mContext;
    private final Class<? extends RequestService> mRequestService;
    private RequestService mService;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    protected RequestManager(Context context, Class<? extends RequestService> requestService) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mRequestService = requestService;
    }

    private synchronized RequestService service() {
        if (mService == null) {
            try {
                // The service class is only instantiated by reflection here, never started, so its
                // Android lifecycle methods are never called, unlike DataDroid, whose
                // RequestManager starts the RequestService with an Intent.
                mService = mRequestService.newInstance();
            } catch (InstantiationException | IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return mService;
    }

    public void execute(final Request request, final RequestListener listener) {
        final RequestService service = service();
        EXECUTOR.execute(() -> {
            final Bundle result = service.run(mContext, request);
            mHandler.post(() -> deliver(request, result, listener));
        });
    }

    private static void deliver(Request request, Bundle result, RequestListener listener) {
        if (listener == null) return;
        switch (result.getInt(RECEIVER_EXTRA_ERROR_TYPE)) {
            case ERROR_TYPE_CONNEXION:
                listener.onRequestConnectionError(request, result.getInt(RECEIVER_EXTRA_CONNECTION_ERROR_STATUS_CODE));
                break;
            case ERROR_TYPE_DATA:
                listener.onRequestDataError(request);
                break;
            case ERROR_TYPE_CUSTOM:
                listener.onRequestCustomError(request, result);
                break;
            default:
                listener.onRequestFinished(request, result);
        }
    }
}
