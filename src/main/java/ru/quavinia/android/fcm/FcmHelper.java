/*
 * Sends the current Firebase token to the server as a request of type 450 through the app's
 * request manager. The listener only logs on success, data errors or connection errors. On a
 * custom error it follows up with a type 451 subscribe request that carries the same token and a
 * fixed set of push preferences. Exceptions thrown while starting either request are logged to
 * Crashlytics and not propagated.
 */
package ru.quavinia.android.fcm;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.requestmanager.RequestManager;
import com.google.firebase.iid.FirebaseInstanceId;

import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;

public class FcmHelper {

    public static void registerCurrentToken(final Context context) {
        // The token is read once and captured by the listener, so both requests send the same
        // token string.
        String token = FirebaseInstanceId.getInstance().getToken();
        Log.d("FcmHelper", "registerCurrentToken: " + token);
        try {
            Request request = new Request(450);
            request.put("push_token", token);
            MyLoveRequestManager.getInstance(context).execute(request, new RequestManager.RequestListener() {
                @Override
                public void onRequestDataError(Request request) {
                    Log.d("FcmHelper", "onRequestDataError: ");
                }

                @Override
                public void onRequestConnectionError(Request request, int httpErrorCode) {
                    Log.d("FcmHelper", "onRequestConnectionError: ");
                }

                @Override
                public void onRequestFinished(Request request, Bundle resultData) {
                    Log.d("FcmHelper", "onRequestFinished: ");
                }

                @Override
                public void onRequestCustomError(Request request, Bundle resultData) {
                    Crashlytics.log(Log.DEBUG, "FcmHelper", "onRequestCustomError: ");

                    // The follow-up mixes value types. The message, photo-comment and surprise
                    // preferences are the string n, the other five preferences are booleans, and
                    // push_action is subscribe.
                    Request subscribe = new Request(451);
                    subscribe.put("push_token", token);
                    subscribe.put("push_action", "subscribe");
                    subscribe.put("push_message", "n");
                    subscribe.put("push_comment_photo", "n");
                    subscribe.put("push_surprise", "n");
                    subscribe.put("push_peoples", true);
                    subscribe.put("push_visitors", true);
                    subscribe.put("push_birthday", true);
                    subscribe.put("push_site_bonus", true);
                    subscribe.put("push_site_gift", true);
                    try {
                        // DefaultRequestListener handles the response to this second request, so
                        // its outcome is not observed here.
                        MyLoveRequestManager.getInstance(context).execute(subscribe, new DefaultRequestListener(context));
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }
                }
            });
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }
}
