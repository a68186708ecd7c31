/*
 * Tests the realtime poll run by Realplexer from the main screen's menu tab. A profile visit by
 * another member must show at once on the guests badge while the menu is open. The poll must stop
 * only after the app has stayed paused, and keep running if the app resumes in time.
 */
package ru.quavinia.android.comet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.TimeUnit;

import ru.quavinia.android.R;
import ru.quavinia.android.testing.CometTestCase;
import ru.quavinia.android.ui.navigation.NavigationActivity;

public class Job56RealtimeUpdatesTest extends CometTestCase {

    private ActivityController<NavigationActivity> openMenu() {
        signIn("anna", "password");
        ActivityController<NavigationActivity> main = start(NavigationActivity.class,
                NavigationActivity.createTabIntent(RuntimeEnvironment.getApplication(), 4));
        await(Realplexer::isRunning);
        return main;
    }

    @Test
    public void aVisitWhileTheMenuIsOpenShowsAtOnceOnTheGuestsBadge() throws Exception {
        TextView guests = openMenu().get().findViewById(R.id.menu_guests_counter);
        // The badge starts hidden with no guests, so the count shown later can only come from the
        // visit.
        await(() -> guests.getVisibility() == View.GONE);
        member("ivan", "user/profile", "", "{\"login\":\"anna\"}");
        await(() -> guests.getVisibility() == View.VISIBLE);
        assertEquals("1", guests.getText().toString());
    }

    @Test
    public void thePollStopsSixSecondsAfterTheAppLeavesTheForegroundUnlessItComesBack() {
        ActivityController<NavigationActivity> main = openMenu();
        main.pause();
        // Five seconds paused followed by a resume must leave the poll running, and five more
        // seconds in the foreground change nothing.
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        main.resume();
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        assertTrue(Realplexer.isRunning());
        main.pause();
        // Six seconds of uninterrupted pause are enough to stop the poll.
        shadowOf(Looper.getMainLooper()).idleFor(6, TimeUnit.SECONDS);
        assertFalse(Realplexer.isRunning());
    }
}
