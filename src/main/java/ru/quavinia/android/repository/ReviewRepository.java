/*
 * Holds the timing and text inputs for asking users to review the app. Timestamps are read and
 * written in AppPreferences; limits and prompt texts come from remote config, with the two
 * intervals converted from seconds to milliseconds. One shared instance comes from getInstance.
 */
package ru.quavinia.android.repository;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import ru.quavinia.android.utils.AppPreferences;

public class ReviewRepository {
    private static ReviewRepository instance;

    private AppPreferences preferences;
    private FirebaseRemoteConfig remoteConfig;

    private ReviewRepository(AppPreferences preferences, FirebaseRemoteConfig remoteConfig) {
        this.preferences = preferences;
        this.remoteConfig = remoteConfig;
    }

    public static ReviewRepository getInstance(AppPreferences preferences, FirebaseRemoteConfig remoteConfig) {
        if (instance == null) {
            instance = new ReviewRepository(preferences, remoteConfig);
        }

        return instance;
    }

    /**
     * Maps onto the preference named review start time, not a field called last review.
     */
    public long getLastReviewTime() {
        return preferences.getReviewStartTime();
    }

    public void setLastReviewTime(long lastReview) {
        preferences.setReviewStartTime(lastReview);
    }

    /**
     * Backed by the previous check time preference, kept separately from the review start time.
     */
    public long getLastRequestTime() {
        return preferences.getReviewPreviousCheckTime();
    }

    public void setLastRequestTime(long lastRequest) {
        preferences.setReviewPreviousCheckTime(lastRequest);
    }

    public long getMaxInactiveMillis() {
        // Config is in seconds; 86400 becomes 86,400,000 ms. Very large values can overflow the
        // long.
        return remoteConfig.getLong("review_max_inactive") * 1000L;
    }

    public long getThresholdIntervalMillis() {
        // Same conversion from seconds to milliseconds as getMaxInactiveMillis.
        return remoteConfig.getLong("review_threshold_interval") * 1000L;
    }

    public long getThresholdAsk() {
        // Returned without unit conversion, unlike the two interval getters.
        return remoteConfig.getLong("review_threshold_ask");
    }

    public String getInStoreText() {
        // The two texts are plain remote config strings with no fallback here.
        return remoteConfig.getString("review_in_store_text");
    }

    public String getInFeedbackText() {
        return remoteConfig.getString("review_in_feedback_text");
    }
}
