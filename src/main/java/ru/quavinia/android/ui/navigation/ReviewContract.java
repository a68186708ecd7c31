/*
 * Pairs the review prompt's view and presenter: the view forwards like, dislike and do-not-show
 * answers, and the presenter responds by asking it for a rate or feedback follow-up dialog.
 */
package ru.quavinia.android.ui.navigation;

import ru.quavinia.android.ui.common.BasePresenter;
import ru.quavinia.android.ui.common.BaseView;

interface ReviewContract {

    interface Presenter extends BasePresenter {

        void onLikeAnswered(boolean doNotShow);

        void onDislikeAnswered(boolean doNotShow);

        void onDoNotShowAgain();

        void postponeReview();
    }

    interface View extends BaseView<Presenter> {

        void showRateDialog(String message);

        void showFeedbackDialog(String message);
    }
}
