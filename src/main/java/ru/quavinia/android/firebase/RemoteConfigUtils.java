/*
 * Sets up Firebase Remote Config with developer mode off and in-app defaults taken from an XML
 * resource. It then fetches values from the server and activates them only after a successful
 * fetch, so fetched values stay inactive until then.
 */
package ru.quavinia.android.firebase;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import ru.quavinia.android.log.LogUtils;
import ru.open24.android.R;

public class RemoteConfigUtils {

    public static void initialize() {
        FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        firebaseRemoteConfig.setConfigSettings(new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build());

        firebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);
    }

    public static void fetchConfig() {
        FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        final long cacheExpiration = 1800L;

        // 1800 seconds means a fetch made within 30 minutes of the last successful one is served
        // from the cache instead of the server. A failed fetch is logged with this expiration
        // value attached, and the values already active or the defaults stay in use.
        firebaseRemoteConfig.fetch(cacheExpiration)
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        firebaseRemoteConfig.activateFetched();
                    }
                })
                .addOnFailureListener(e -> LogUtils.logExceptionWithLong(e, "CACHE_EXPIRATION_SECONDS", cacheExpiration));
    }
}
