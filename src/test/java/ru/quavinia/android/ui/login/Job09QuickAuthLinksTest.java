/*
 * Opens links that a new account gets by mail, or hand-written links, through IndexActivity and
 * follows the screens they start. A login link goes through QuickAuthActivity to the main screen
 * and stores the account's login. A stale key leads back to the login screen. A raise link shows
 * its result on the profile. The support path opens the feedback screen, and any other path offers
 * a browser dialog.
 */
package ru.quavinia.android.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.foxykeep.datadroid.requestmanager.Request;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import ru.quavinia.android.Application;
import ru.quavinia.android.R;
import ru.quavinia.android.activities.QuickAuthActivity;
import ru.quavinia.android.ui.feedback.FeedbackCategoriesActivity;
import ru.quavinia.android.ui.navigation.NavigationActivity;
import ru.quavinia.android.ui.profile.ProfileActivity;
import ru.quavinia.android.utils.AppPreferences;

public class Job09QuickAuthLinksTest extends LoginTestCase {

    /** A new account; the server mails it a one-tap login link and a free 'raise me' link. */
    private Request register() {
        Request r = new Request(3);
        r.put("name", "Vera");
        r.put("email", "vera@mail.example");
        r.put("gender", "g");
        r.put("birthday_year", 1990);
        r.put("birthday_month", 1);
        r.put("birthday_day", 2);
        return r;
    }

    @Test
    public void aLoginLinkSignsInAndOpensTheLinkedPage() {
        // The login in the registration answer is kept so it can be compared with what
        // QuickAuthActivity saves into AppPreferences.
        String login = send(register()).getString("login");
        openLink(mailedLink("vera@mail.example", "/login"));
        // followStarted launches QuickAuthActivity, which starts the main screen only after it has
        // handled the key, so the test waits for the next start before reading it.
        assertEquals(QuickAuthActivity.class, followStarted().getClass());
        await(() -> nextStarted() != null);
        // getNextStartedActivity removes the intent from the queue, while nextStarted only peeks
        // at it. The data string "/" is the link's back_to target.
        Intent main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NavigationActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("/", main.getDataString());
        assertEquals(login, AppPreferences.getInstance().getLogin());
    }

    @Test
    public void aStaleLoginLinkReturnsToTheLoginScreen() {
        // The auth_key is a made-up value, so the quick sign-in fails with the out-of-date toast.
        openLink("/login?auth_key=stale&back_to=/");
        followStarted();
        await(() -> nextStarted() != null);
        assertEquals("The link is out of date", toast());
        assertEquals(IndexActivity.class.getName(), nextStarted());
    }

    @Test
    public void aRaiseLinkRaisesTheSignedInProfile() {
        // Saving the registration answer signs the device in as Vera, so the raise link acts on
        // her profile.
        Application.getDataManager().saveUserData(send(register()));
        openLink(mailedLink("vera@mail.example", "/cash/"));
        await(() -> nextStarted() != null);
        assertEquals("Your profile is at the top of the search", toast());
        assertEquals(ProfileActivity.class.getName(), nextStarted());

        // The first round's started intents are dropped, so the waits and the search loop below
        // see only what the second opening starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        openLink(mailedLink("vera@mail.example", "/cash/"));
        await(() -> nextStarted() != null);
        Intent profile; // my profile, opened over the main screen, offers the paid raise
        // Started intents are popped until ProfileActivity turns up, which skips the main screen
        // that the code comment says is opened beneath it.
        do profile = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (profile != null && !ProfileActivity.class.getName().equals(profile.getComponent().getClassName()));
        // The second use of the same link must not raise the profile again. Instead it passes a
        // "confirm" text to the profile screen.
        assertTrue(profile.getStringExtra("confirm").startsWith("This link has been used"));
    }

    @Test
    public void aSupportLinkOpensSupportAndOtherLinksOfferTheBrowser() {
        openLink("/feedback/x");
        assertEquals(FeedbackCategoriesActivity.class.getName(), nextStarted());

        // "/blog/news" is handled by no screen in the app, so IndexActivity asks whether to open
        // it in the web browser.
        IndexActivity index = openLink("/blog/news");
        assertTrue(visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(index.getString(R.string.want_open_in_web)));
    }
}
