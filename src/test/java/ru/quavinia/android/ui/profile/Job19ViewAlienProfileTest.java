/*
 * Drives another member's profile screen the way a user reaches it, then checks what its menu,
 * views and dialogs do by reading toasts, menu titles and visible texts. Each test signs in, opens
 * the main screen, and taps a search card or follows a profile link. Changes made through the menu
 * are checked by launching the profile activity again with the same intent. That fresh screen
 * builds its menu from newly loaded data, not from the state already on screen.
 */
package ru.quavinia.android.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import ru.quavinia.android.R;
import ru.quavinia.android.ui.splash.SplashActivity;
import ru.quavinia.android.utils.NavigationUtils;

public class Job19ViewAlienProfileTest extends ProfileTestCase {

    @Test
    public void aSearchCardOpensTheProfileAndItsMenuFavouritesAndBlocks() {
        Activity profile = openFromSearch(openApp("anna"), "Ivan");
        String shown = texts(profile);
        // The header joins name, age and place, and the test matches them as one string. It also
        // checks that the "Incognito" label is absent.
        assertTrue(shown, shown.contains("Ivan, 31 years, Moscow, Russia, ") && shown.contains("Hi, I am Ivan.") && shown.contains("books") && !shown.contains("Incognito"));
        assertEquals("Ivan has been added to favorites", toastAfter(() -> shadowOf(profile).clickMenuItem(R.id.menu_favorite)));
        // The same instance's menu is not re-read here. A second launch with the first screen's
        // intent shows whether the favourite was stored.
        assertEquals("Remove from favorites", menuTitle(awaitProfile(launch(ProfileAlienActivity.class, profile.getIntent())), R.id.menu_favorite));

        // The count is taken before the click so that only toasts caused by blocking are counted.
        int shownToasts = ShadowToast.shownToastCount();
        shadowOf(profile).clickMenuItem(R.id.menu_block);
        // Blocking is expected to show exactly two toasts. Waiting for both keeps the next launch
        // from starting in the middle of the block.
        await(() -> ShadowToast.shownToastCount() == shownToasts + 2);
        Activity again = awaitProfile(launch(ProfileAlienActivity.class, profile.getIntent()));
        assertEquals("Unblock", menuTitle(again, R.id.menu_block));
        assertEquals("Report", menuTitle(again, R.id.menu_abuse));
        // This account was made a favourite earlier in this test. After blocking, the title reads
        // "Add to favorites" again.
        assertEquals("Add to favorites", menuTitle(again, R.id.menu_favorite));
    }

    @Test
    public void anOfflineUserShowsLastSeenAndCanBeWatchedForHisReturn() {
        Activity profile = openFromSearch(openApp("anna"), "Dmitry");
        // Only the prefix is checked, so the rest of the text may vary.
        assertTrue(toastAfter(() -> profile.findViewById(R.id.online_indicator).performClick()).startsWith("Last seen "));
        assertEquals("Notify when back online", menuTitle(profile, R.id.menu_when_return));
        assertEquals("You will be notified when the user is back online",
                toastAfter(() -> shadowOf(profile).clickMenuItem(R.id.menu_when_return)));
        Activity again = awaitProfile(launch(ProfileAlienActivity.class, profile.getIntent()));
        assertEquals("Do not notify when back online", menuTitle(again, R.id.menu_when_return));
    }

    @Test
    public void tappingHisInterestAddsItToMyProfile() {
        // Tapping an interest shown on someone else's profile asks a question first. The confirm
        // step saves the interest.
        tap(openFromSearch(openApp("anna"), "Ivan"), "books");
        assertEquals("Settings saved", toastAfter(this::confirmDialog));
        // Starting again from the launcher gives a new main screen, so the own profile is loaded
        // from scratch.
        launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        String mine = texts(openOwnProfile(followStarted()));
        assertTrue(mine, mine.contains("books"));
    }

    @Test
    public void anUnknownProfileLinkShowsTheErrorAndClosesTheScreen() {
        Activity nav = openApp("anna");
        NavigationUtils.openProfile(nav, "https://dating.example/nobody/");
        // A one-element array lets the lambda store the started activity, which a plain local
        // variable can't do.
        Activity[] profile = new Activity[1];
        assertEquals("User not found", toastAfter(() -> profile[0] = followStarted()));
        // The profile screen shows the error and then finishes itself.
        assertTrue(profile[0].isFinishing());
    }
}
