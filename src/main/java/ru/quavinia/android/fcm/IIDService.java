/*
 * Handles a refreshed Firebase token by logging it and, only when the stored credentials are
 * complete, registering it with the server through FcmHelper. Without credentials the new token is
 * not sent.
 */
package ru.quavinia.android.fcm;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.network.CookieUtil;

public class IIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d("IIDService", "Refreshed token: " + refreshedToken);

        if (CookieUtil.hasAllCredentials(AppPreferences.getInstance())) {
            FcmHelper.registerCurrentToken(this);
        }
    }
}
