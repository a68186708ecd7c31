/*
 * Drives the rate-the-app prompt on the main screen with its default settings. Before each test,
 * the static start counter in ReviewPresenter is reset and the stored times are set so that the
 * prompt is due. Each start() launches NavigationActivity again, and the dialogs are found by
 * their fragment tags. A dislike leads on to the feedback screen. A like leads to the store and
 * pushes the start time to Long.MAX_VALUE.
 */
package ru.quavinia.android.ui.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import ru.quavinia.android.R;
import ru.quavinia.android.testing.AppTestCase;
import ru.quavinia.android.ui.feedback.FeedbackCategoriesActivity;
import ru.quavinia.android.utils.AppPreferences;

/** Remote Config defaults: asked on the 5th start within a day of use, a week after the last answer. */
public class Job53RateTheAppTest extends AppTestCase {

    /**
     * One day in milliseconds.
     */
    private static final long DAY = 86400000L;

    @Before
    public void aWeekSinceTheLastAnswerAndInUseToday() {
        // The counter is static, so it outlives a single activity. It is reset here so that the
        // count of starts begins at zero in every test.
        ReflectionHelpers.setStaticField(ReviewPresenter.class, "count", 0);
        // A start time eight days back is more than the week that must pass after the last answer.
        AppPreferences.getInstance().setReviewStartTime(System.currentTimeMillis() - 8 * DAY);
        // DAY / 24 is one hour, so the last check counts as use within the same day.
        AppPreferences.getInstance().setReviewPreviousCheckTime(System.currentTimeMillis() - DAY / 24);
    }

    private NavigationActivity start() {
        // Each call launches a new main screen on tab 4 and so counts as one more start.
        NavigationActivity main = launch(NavigationActivity.class, NavigationActivity.createTabIntent(RuntimeEnvironment.getApplication(), 4));
        await(() -> true);
        return main;
    }

    private static View dialog(AppCompatActivity activity, String tag) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        // A null means no fragment with this tag has been added, or the fragment has no view yet.
        return dialog == null ? null : dialog.getView();
    }

    @Test
    public void theFifthStartAsksAndADislikeLeadsToSupport() {
        signIn("anna", "password");
        // The first four starts must not show the question, and the fifth must show it.
        for (int i = 0; i < 4; i++) assertNull(dialog(start(), "ReviewDialogFragment"));
        NavigationActivity main = start();
        View ask = dialog(main, "ReviewDialogFragment");
        assertEquals("Do you like Quavinia?", ((TextView) ask.findViewById(R.id.title)).getText().toString());

        // "no" opens a second dialog under the tag "no_dialog", which is awaited before it is
        // read.
        ask.findViewById(R.id.no).performClick();
        await(() -> dialog(main, "no_dialog") != null);
        View complain = dialog(main, "no_dialog");
        assertEquals("Tell us what we could do better.", ((TextView) complain.findViewById(R.id.title)).getText().toString());
        complain.findViewById(R.id.ok).performClick();
        assertEquals(FeedbackCategoriesActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aLikeOffersTheStoreAndRatingStopsTheQuestions() {
        signIn("anna", "password");
        for (int i = 0; i < 4; i++) start();
        NavigationActivity main = start();
        dialog(main, "ReviewDialogFragment").findViewById(R.id.yes).performClick();
        await(() -> dialog(main, "yes_dialog") != null);
        View rate = dialog(main, "yes_dialog");
        assertEquals("Thank you! Would you rate us in the store?", ((TextView) rate.findViewById(R.id.title)).getText().toString());
        rate.findViewById(R.id.ok).performClick();
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=" + RuntimeEnvironment.getApplication().getPackageName(), store.getDataString());

        // After the rating, the start time is Long.MAX_VALUE, a point no later time can pass, so
        // the question is not asked again.
        assertEquals(Long.MAX_VALUE, AppPreferences.getInstance().getReviewStartTime()); // never asked again
    }
}
