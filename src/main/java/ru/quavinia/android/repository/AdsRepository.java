/*
 * Decides whether ads appear and how often, combining a VIP flag from AppPreferences with two
 * remote config values. One shared instance is handed out by getInstance.
 */
package ru.quavinia.android.repository;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import ru.quavinia.android.utils.AppPreferences;

public class AdsRepository {
    private static AdsRepository instance;

    private AppPreferences preferences;
    private FirebaseRemoteConfig remoteConfig;

    private AdsRepository(AppPreferences preferences, FirebaseRemoteConfig remoteConfig) {
        this.preferences = preferences;
        this.remoteConfig = remoteConfig;
    }

    /**
     * Only the first call's arguments are used; later calls return the existing instance and
     * ignore theirs. Not synchronized.
     */
    public static AdsRepository getInstance(AppPreferences preferences, FirebaseRemoteConfig remoteConfig) {
        if (instance == null) {
            instance = new AdsRepository(preferences, remoteConfig);
        }

        return instance;
    }

    public int getFrequency() {
        // The long is truncated to int, then floored at 6: a config of 3 gives 6 and 10 gives 10.
        return Math.max((int) remoteConfig.getLong("ads_frequency"), 6);
    }

    public boolean shouldShowAds() {
        // A VIP user short-circuits to false before remote config is read.
        return !preferences.isVip() && remoteConfig.getBoolean("ads_is_show");
    }
}
