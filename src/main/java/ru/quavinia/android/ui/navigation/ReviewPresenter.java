/*
 * Decides when to prompt for a review and records the answers as a last-review timestamp in the
 * repository: a current time restarts the waiting interval, and Long.MAX_VALUE disables prompts.
 * shouldShowReview is static and keeps its check counter in a static field, so the count lasts for
 * the life of the process and is not stored.
 */
package ru.quavinia.android.ui.navigation;

import ru.quavinia.android.firebase.AnalyticsUtils;
import ru.quavinia.android.firebase.Param;
import ru.quavinia.android.repository.ReviewRepository;

class ReviewPresenter implements ReviewContract.Presenter {

    private static int count;

    private final ReviewContract.View view;
    private final ReviewRepository repository;

    ReviewPresenter(ReviewContract.View view,
                    ReviewRepository repository) {
        this.view = view;
        this.repository = repository;
        view.setPresenter(this);
    }

    public static boolean shouldShowReview(ReviewRepository repository) {
        long lastReviewTime = repository.getLastReviewTime();
        long now = System.currentTimeMillis();
        // Long.MAX_VALUE, as set by onDoNotShowAgain, is always greater than now, so a declined
        // prompt never returns.
        if (lastReviewTime > now) {
            return false;
        }

        long lastCheckTime = repository.getLastRequestTime();
        // This is stored before the inactivity test, so each check that gets this far becomes the
        // reference point for the next one.
        repository.setLastRequestTime(now);

        // after a long inactivity the review interval starts over
        if (now > lastCheckTime + repository.getMaxInactiveMillis()) {
            repository.setLastReviewTime(now);
            return false;
        }

        // threshold time condition
        if (now < lastReviewTime + repository.getThresholdIntervalMillis()) {
            return false;
        }

        // The count goes up only after both time conditions pass. For example, with
        // getThresholdAsk() of 3, the third qualifying check returns true, and so does every later
        // check that passes the time conditions, because nothing here resets the count.
        count++;
        AnalyticsUtils.logEvent("review_dialog_check",
                Param.ofLong("count", count));

        // threshold count condition
        long reviewCount = count;
        return reviewCount >= repository.getThresholdAsk();
    }

    @Override
    public void stop() {
        // no-op
    }

    @Override
    public void start() {
        // no-op
    }

    @Override
    public void onLikeAnswered(boolean doNotShow) {
        if (doNotShow) {
            onDoNotShowAgain();
        } else {
            postponeReview();
        }
        view.showRateDialog(repository.getInStoreText());
    }

    @Override
    public void onDislikeAnswered(boolean doNotShow) {
        if (doNotShow) {
            onDoNotShowAgain();
        } else {
            postponeReview();
        }
        view.showFeedbackDialog(repository.getInFeedbackText());
    }

    @Override
    public void postponeReview() {
        repository.setLastReviewTime(System.currentTimeMillis());

    }

    @Override
    public void onDoNotShowAgain() {
        repository.setLastReviewTime(Long.MAX_VALUE);
    }
}
