/*
 * Handles the install referrer broadcast. It takes the utm_content parameter from the referrer
 * string, reads it as a JSON object and stores any pid, login and auth values in AppPreferences.
 * It then hands the same intent to CampaignTrackingReceiver. Parse errors go to Crashlytics and
 * never stop that hand-off.
 */
package ru.quavinia.android.analytic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.CampaignTrackingReceiver;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quavinia.android.utils.AppPreferences;

public class SourceTrackingReceiver extends BroadcastReceiver {

    private static final String TAG_REFERRER = "REFERRER";
    private static final String ERROR = "error";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Referrer string passed with the intent.
        String referrer = intent.getStringExtra("referrer");
        if (!TextUtils.isEmpty(referrer)) {

            AppPreferences appPreferences = AppPreferences.getInstance();
            try {

                // The referrer is a bare query string, so it is appended to a placeholder URI to
                // let URLEncodedUtils split and decode it; e.g.
                // utm_content=%7B%22pid%22%3A%2242%22%7D yields {"pid":"42"}, which ends in
                // setPid("42").
                List<NameValuePair> urlParams = URLEncodedUtils.parse(new URI(String.format("app.example/?%s", referrer)), "UTF-8");
                for (NameValuePair param : urlParams) {
                    switch (param.getName()) {
                        case "utm_content":
                            // Keys missing from the JSON leave stored values untouched; a value
                            // that is not a JSON object throws and ends the loop, keeping whatever
                            // was already stored.
                            JSONObject content = new JSONObject(param.getValue());
                            if (content.has("pid")) {
                                appPreferences.setPid(content.getString("pid"));
                            }
                            if (content.has("login")) {
                                appPreferences.setLastLogin(content.getString("login"));
                            }
                            if (content.has("auth")) {
                                appPreferences.setAuth(content.getString("auth"));
                            }
                            break;
                    }
                }

            } catch (JSONException | URISyntaxException e) {
                Crashlytics.log(Log.DEBUG, TAG_REFERRER, ERROR);
                Crashlytics.logException(e);
            }
        }

        // Runs even when the referrer was empty or failed to parse.
        new CampaignTrackingReceiver().onReceive(context, intent);
    }
}
