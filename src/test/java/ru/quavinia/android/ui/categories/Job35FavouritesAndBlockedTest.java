/*
 * Exercises the lists on tab 4 of NavigationActivity. Accounts are marked through the app's own
 * requests, the list is opened, the card queues a profile intent, and the delete action removes
 * the entry, which is then confirmed by listing again on the server. The second test answers the
 * profile intent with RESULT_OK after a further request 257 and expects the notify view to appear.
 */
package ru.quavinia.android.ui.categories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.foxykeep.datadroid.requestmanager.Request;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import ru.quavinia.android.R;
import ru.quavinia.android.ui.navigation.NavigationActivity;
import ru.quavinia.android.ui.wallet.WalletTestCase;

public class Job35FavouritesAndBlockedTest extends WalletTestCase {

    /**
     * Sends a request of the given type carrying only a login, and blocks through run until it
     * finishes.
     */
    private void mark(int type, String login) {
        Request request = new Request(type);
        request.put("login", login);
        run(request);
    }

    @Test
    public void favouritesAndBlockedAreListedAndRemovedBySwipe() {
        signIn("anna", "password");
        mark(256, "ivan");
        mark(258, "dmitry");
        NavigationActivity nav = openTab(4);
        nav.findViewById(R.id.favorites).performClick();
        // Waits on the name text because the list loads asynchronously after the tab's button is
        // clicked.
        await(() -> "Ivan".equals(text(nav, R.id.name)));

        nav.findViewById(R.id.user_card).performClick();
        Intent profile = shadowOf(nav).getNextStartedActivity();
        // The card click only queues the intent; the profile screen is not launched here.
        assertEquals("ivan", profile.getStringExtra("login"));

        nav.findViewById(R.id.delete_action).performClick();
        await(() -> String.valueOf(toast()).contains("Ivan") && shown(nav, R.id.notify));
        // Lists again with request 237, so the deletion is confirmed on the server and not only on
        // the screen.
        assertTrue(run(new Request(237)).getParcelableArrayList("users").isEmpty());

        nav.findViewById(R.id.blocked).performClick();
        // Waits for UserBlockedFragment too, so the name read comes from the newly shown list and
        // not from the one still on screen.
        await(() -> fragment(nav, UserBlockedFragment.class) != null && "Dmitry".equals(text(nav, R.id.name)));
        nav.findViewById(R.id.delete_action).performClick();
        await(() -> String.valueOf(toast()).contains("Dmitry"));
        assertTrue(run(new Request(238)).getParcelableArrayList("users").isEmpty());
    }

    @Test
    public void aProfileClosedWithChangesReloadsTheFavourites() {
        signIn("anna", "password");
        mark(256, "ivan");
        NavigationActivity nav = openTab(4);
        nav.findViewById(R.id.favorites).performClick();
        await(() -> "Ivan".equals(text(nav, R.id.name)));
        nav.findViewById(R.id.user_card).performClick();
        Intent profile = shadowOf(nav).getNextStartedActivity();
        mark(257, "ivan");
        // Delivers the queued profile intent's result to the navigation activity as if that screen
        // had finished with RESULT_OK.
        shadowOf(nav).receiveResult(profile, Activity.RESULT_OK, null);
        await(() -> shown(nav, R.id.notify));
    }
}
