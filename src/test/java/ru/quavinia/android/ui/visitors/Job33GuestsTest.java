/*
 * Tests the guests tab. `guestsOfAnnaVisitedByIvan` signs in as ivan, notes the minute in
 * `visitedAt` and visits anna's profile from "gallery". It then signs in as anna, opens tab 1 and
 * waits for the visitor's name. The tests check the listed visitor and the statistics menu. They
 * also check the favourite and block buttons against request codes 237 and 238, clearing with
 * confirmation against code 236, and the empty state.
 */
package ru.quavinia.android.ui.visitors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.foxykeep.datadroid.requestmanager.Request;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

import ru.quavinia.android.R;
import ru.quavinia.android.ui.common.QuestionDialog;
import ru.quavinia.android.ui.navigation.NavigationActivity;
import ru.quavinia.android.ui.profile.ProfileAlienActivity;
import ru.quavinia.android.ui.wallet.WalletTestCase;

public class Job33GuestsTest extends WalletTestCase {

    /**
     * Holds the HH:mm minute read just before ivan's visit, for the time check in the first test.
     */
    private String visitedAt;

    private static String clock() {
        return new SimpleDateFormat("HH:mm").format(new Date());
    }

    /** Ivan opens Anna's profile from the gallery strip. */
    private NavigationActivity guestsOfAnnaVisitedByIvan() {
        signIn("ivan", "password");
        // The clock is read before the visit, so the minute matches the one the visit is stored
        // under unless a minute boundary falls between them.
        visitedAt = clock();
        visit("anna", "gallery");
        signIn("anna", "password");
        // Tab 1 is opened as anna after she signs in, so it lists anna's visitors.
        NavigationActivity nav = openTab(1);
        await(() -> nav.findViewById(R.id.user_name) != null);
        return nav;
    }

    @Test
    public void theGuestsTabListsTheVisitorAndItsStatistics() {
        NavigationActivity nav = guestsOfAnnaVisitedByIvan();
        assertEquals("Ivan", text(nav, R.id.user_name));
        assertTrue(shown(nav, R.id.online_indicator)); // Ivan was just active
        assertTrue(texts(nav), texts(nav).contains("Moscow"));
        // Accepts either the minute of the visit or the current one, so a minute boundary between
        // them does not fail the test.
        assertTrue(texts(nav), texts(nav).contains(visitedAt) || texts(nav).contains(clock())); // the visit's time, on this device's clock

        nav.findViewById(R.id.user_card).performClick();
        // Tapping the card starts `ProfileAlienActivity` with ivan's login as the "login" extra.
        Intent profile = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ProfileAlienActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("ivan", profile.getStringExtra("login"));

        // One visit from "gallery" yields 1 per day, 1 per month, and a "Gallery" entry in the
        // sources.
        menu(fragment(nav, GuestsFragment.class), R.id.statistics);
        await(() -> "1".equals(text(nav, R.id.guests_per_day)));
        assertTrue(shown(nav, R.id.guests_sources));
        assertTrue(texts(nav), texts(nav).contains("Gallery"));
        assertEquals("1", text(nav, R.id.guests_per_month));
    }

    @Test
    public void aSwipedGuestIsFavouredThenBlocked() {
        NavigationActivity nav = guestsOfAnnaVisitedByIvan();
        nav.findViewById(R.id.favorite_action_button).performClick();
        await(() -> String.valueOf(toast()).contains("Ivan"));
        assertTrue(nav.findViewById(R.id.favorite_action_button).isActivated());
        // After favouring, a code-237 request returns one user.
        assertEquals(1, run(new Request(237)).getParcelableArrayList("users").size());

        nav.findViewById(R.id.block_action_button).performClick();
        await(() -> nav.findViewById(R.id.block_action_button).isActivated());
        // Blocking switches off the favourite button, and a code-238 request then returns one
        // user.
        assertFalse(nav.findViewById(R.id.favorite_action_button).isActivated());
        assertEquals(1, run(new Request(238)).getParcelableArrayList("users").size());
    }

    @Test
    public void clearingAfterConfirmationEmptiesTheList() {
        NavigationActivity nav = guestsOfAnnaVisitedByIvan();
        menu(fragment(nav, GuestsFragment.class), R.id.clear);
        await(() -> fragment(nav, QuestionDialog.class) != null);
        fragment(nav, QuestionDialog.class).getView().findViewById(R.id.ok).performClick();
        await(() -> !texts(nav).contains("Ivan"));
        // After confirmation, a code-236 request returns an empty guests list.
        assertTrue(run(new Request(236)).getParcelableArrayList("guests").isEmpty());
    }

    @Test
    public void withoutVisitorsTheEmptyViewShowsAndClearingAsksNothing() {
        signIn("anna", "password");
        NavigationActivity nav = openTab(1);
        await(() -> shown(nav, R.id.empty));
        menu(fragment(nav, GuestsFragment.class), R.id.clear);
        // The main looper is idled so that any dialog the clear action would post has appeared
        // before the null check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(fragment(nav, QuestionDialog.class));
    }
}
