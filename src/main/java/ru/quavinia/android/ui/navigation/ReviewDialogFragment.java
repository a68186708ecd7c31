/*
 * Shows a yes/no prompt asking whether the user likes the app, with a do-not-show-again checkbox,
 * and hands each answer to the presenter given through setPresenter. That presenter must be set
 * before the dialog starts, because onStart, onPause and onResume call it without a null check.
 * Each button logs an analytics event with the checkbox state, calls the presenter, then
 * dismisses. The presenter answers by calling showRateDialog or showFeedbackDialog, which open a
 * second confirm dialog leading to the store listing or to the feedback categories screen.
 */
package ru.quavinia.android.ui.navigation;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Checkable;
import android.widget.TextView;

import ru.quavinia.android.firebase.AnalyticsUtils;
import ru.quavinia.android.firebase.Param;
import ru.quavinia.android.ui.common.ConfirmDialog;
import ru.quavinia.android.ui.common.QuestionDialog;
import ru.quavinia.android.ui.feedback.FeedbackCategoriesActivity;
import ru.open24.android.R;

public class ReviewDialogFragment extends DialogFragment implements ReviewContract.View {

    private TextView titleView;
    private View yesButton;
    private View noButton;
    private Checkable doNotShowCheckbox;

    private ReviewContract.Presenter presenter;

    public static ReviewDialogFragment newInstance() {
        return new ReviewDialogFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the XML root's layout parameters are not applied against a
        // container; the looked-up views are kept for onViewCreated.
        View view = inflater.inflate(R.layout.dialog_feedback, null);
        titleView = view.findViewById(ru.quavinia.android.R.id.title);
        doNotShowCheckbox = view.findViewById(ru.quavinia.android.R.id.doNotShow);
        noButton = view.findViewById(ru.quavinia.android.R.id.no);
        yesButton = view.findViewById(ru.quavinia.android.R.id.yes);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.stop();
    }

    @Override
    public void setPresenter(ReviewContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public boolean isActive() {
        return isAdded();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Removes the window title and applies the rounded background before the question text is
        // filled in with the app name.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.rounded_dialog);
        titleView.setText(getString(R.string.format_do_you_like_app, getString(R.string.app_name)));

        yesButton.setOnClickListener(v -> {
            AnalyticsUtils.logEvent("review_positive",
                    Param.ofBoolean("do_not_show_again", doNotShowCheckbox.isChecked()));
            // The presenter is called before dismiss(), so the follow-up dialog it requests is
            // shown through this fragment's manager while the fragment is still attached.
            presenter.onLikeAnswered(doNotShowCheckbox.isChecked());
            dismiss();
        });
        noButton.setOnClickListener(v -> {
            AnalyticsUtils.logEvent("review_negative",
                    Param.ofBoolean("do_not_show_again", doNotShowCheckbox.isChecked()));
            presenter.onDislikeAnswered(doNotShowCheckbox.isChecked());
            dismiss();
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.start();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each time the dialog starts, the last review time is reset to now, so the waiting
        // interval restarts even if the user closes it without answering.
        presenter.postponeReview();
        AnalyticsUtils.logEvent("review_is_displayed");
    }

    @Override
    public void showRateDialog(String message) {
        final QuestionDialog dialog = ConfirmDialog.newInstance()
                .setPositiveButton(R.string.rate, view -> {
                    // Choosing to rate also stops future prompts, the same as ticking the
                    // checkbox.
                    presenter.onDoNotShowAgain();
                    AnalyticsUtils.logEvent("store_open");
                    openStoreListing(view.getContext());
                })
                .setNegativeButton(R.string.no, view -> AnalyticsUtils.logEvent("store_refused"));

        // A null or empty message from the presenter falls back to the bundled store text.
        if (TextUtils.isEmpty(message)) {
            dialog.setMessageId(R.string.review_in_store);
        } else {
            dialog.setMessage(message);
        }
        dialog.show(getFragmentManager(), "yes_dialog");
    }

    @Override
    public void showFeedbackDialog(String message) {
        final QuestionDialog dialog = ConfirmDialog.newInstance()
                .setPositiveButton(R.string.yes, view -> {
                    AnalyticsUtils.logEvent("feedback_open");
                    FeedbackCategoriesActivity.start(view.getContext());
                })
                .setNegativeButton(R.string.no, view -> AnalyticsUtils.logEvent("feedback_refused"));

        if (TextUtils.isEmpty(message)) {
            dialog.setMessageId(R.string.review_in_feedback);
        } else {
            dialog.setMessage(message);
        }

        dialog.show(getFragmentManager(), "no_dialog");
    }

    /**
     * Tries the market: scheme first; if no app handles it, ActivityNotFoundException sends the
     * user to the web listing for the same package name instead.
     */
    private void openStoreListing(Context context) {
        final Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        final Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // NO_HISTORY keeps the store out of the back stack, and MULTIPLE_TASK with NEW_DOCUMENT
        // opens it as a separate document task.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        try {
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
        }
    }
}
