/*
 * Keeps one app-wide DataDroid request manager bound to RestService and adds batch sending on top
 * of it. Before a send, a DefaultRequestListener gets its onRequestStart call. A batch is packed
 * into a single type-1 request that carries the original requests under "requests". A wrapping
 * listener then unpacks the reply and reports a result for each original request to the caller's
 * listener, so callers never see the type-1 wrapper.
 */
package ru.quavinia.android.service;

import android.content.Context;
import android.os.Bundle;

import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;

import java.util.List;

import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.operations.MultiOperation;

public class MyLoveRequestManager extends RequestManager {

    /**
     * Created on the first getInstance call and reused afterwards, so the Context passed to any
     * later call is ignored.
     */
    private static MyLoveRequestManager sInstance;

    public static MyLoveRequestManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MyLoveRequestManager(context);
        }
        return sInstance;
    }

    public static MyLoveRequestManager from(Context context) {
        return getInstance(context);
    }

    private MyLoveRequestManager(Context context) {
        super(context, RestService.class);
    }

    /**
     * Only a DefaultRequestListener gets onRequestStart; any other listener type, or null, is
     * passed on without a start notification.
     */
    private static void start(RequestListener listener) {
        if (listener instanceof DefaultRequestListener) {
            ((DefaultRequestListener) listener).onRequestStart();
        }
    }

    @Override
    public void execute(Request request, RequestListener listener) {
        // The start notification comes before the request is handed to the base manager, so a
        // listener can show progress before any result can arrive.
        start(listener);
        super.execute(request, listener);
    }

    /**
     * Sends the requests as one batch.
     */
    public final void execute(Request[] requests, RequestListener listener) {
        // The start notification fires once here; sendRequestArray(Request[]) does not call start
        // itself, so it is not repeated.
        start(listener);
        sendRequestArray(requests, listener);
    }

    public final void sendRequest(Request request, RequestListener listener) {
        execute(request, listener);
    }

    public final void executeAll(List<Request> requests, RequestListener listener) {
        // As with the array form, start fires once here, because neither sendRequests nor
        // sendRequestArray(Request[]) notifies the listener.
        start(listener);
        sendRequests(requests, listener);
    }

    /**
     * Sends one request the batch way (as a one-element type-1 request).
     */
    public final void sendRequestArray(Request request, RequestListener listener) {
        start(listener);
        sendRequestArray(new Request[]{request}, listener);
    }

    public final void sendRequests(List<Request> requests,
                                  RequestListener listener) {
        // The list becomes an array of exactly its size; an empty list still sends a type-1
        // request with zero inner requests.
        sendRequestArray(requests.toArray(new Request[requests.size()]), listener);
    }

    /**
     * The wrapping listener translates callbacks for the type-1 request back into callbacks for
     * the original requests, which it reads from the "requests" extra of the request passed to
     * each callback.
     */
    public final void sendRequestArray(Request[] requests, final RequestListener listener) {
        Request request = new Request(1);
        request.put("requests", new MultiOperation.RequestsParcelable(requests));
        super.execute(request, new RequestListener() {
            @Override
            public void onRequestDataError(Request request) {
                // A data, connection or custom error on the whole batch is reported once, against
                // the first original request only; with an empty batch the caller hears nothing.
                Request[] initialRequests = ((MultiOperation.RequestsParcelable) request.getParcelable("requests")).getRequests();
                if (initialRequests.length > 0) {
                    listener.onRequestDataError(initialRequests[0]);
                }
            }

            @Override
            public void onRequestConnectionError(Request request, int progress) {
                Request[] initialRequests = ((MultiOperation.RequestsParcelable) request.getParcelable("requests")).getRequests();
                if (initialRequests.length > 0) {
                    listener.onRequestConnectionError(initialRequests[0], progress);
                }
            }

            @Override
            public void onRequestCustomError(Request request, Bundle savedInstanceState) {
                Request[] initialRequests = ((MultiOperation.RequestsParcelable) request.getParcelable("requests")).getRequests();
                if (initialRequests.length > 0) {
                    listener.onRequestCustomError(initialRequests[0], savedInstanceState);
                }
            }

            @Override
            public void onRequestFinished(Request request, Bundle resultData) {
                Request[] initialRequests = ((MultiOperation.RequestsParcelable) request.getParcelable("requests")).getRequests();
                for (int i = 0; i < initialRequests.length; i++) {
                    // The per-request result key joins the inner request type and its position, so
                    // a type-238 request at index 1 is read from "multi_238_1".
                    Bundle b = resultData.getBundle("multi_" + initialRequests[i].getRequestType() + "_" + Integer.toString(i));
                    // The error code is read from the top-level result, not from b, so a
                    // batch-wide error is reported to every inner request: code 1 as a connection
                    // error with its status code, code 2 as a data error, code 3 as a custom
                    // error.
                    switch (resultData.getInt("com.foxykeep.datadroid.extra.error")) {
                        case 1:
                            int errorCode = resultData.getInt("com.foxykeep.datadroid.extra.connectionErrorStatusCode");
                            listener.onRequestConnectionError(initialRequests[i], errorCode);
                            break;
                        case 2:
                            listener.onRequestDataError(initialRequests[i]);
                            break;
                        case 3:
                            listener.onRequestCustomError(initialRequests[i], b);
                            break;
                        default:
                            // With no batch-wide error, a missing bundle finishes the request with
                            // null data. An inner error code of 3 is stripped from the bundle,
                            // which is then delivered as a custom error. Any other bundle is
                            // delivered as the finished result.
                            if (b == null) {
                                listener.onRequestFinished(initialRequests[i], null);
                            } else if (b.getInt("com.foxykeep.datadroid.extra.error") == 3) {
                                b.remove("com.foxykeep.datadroid.extra.error");
                                listener.onRequestCustomError(initialRequests[i], b);
                            } else {
                                listener.onRequestFinished(initialRequests[i], b);
                            }
                            break;
                    }
                }
            }
        });
    }


}
