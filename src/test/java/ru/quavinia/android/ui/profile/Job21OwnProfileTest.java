/*
 * Edits the signed-in user's own profile through its tappable texts and edit dialogs. Each change
 * is checked twice: at once on the open screen, and after reopen loads the profile again.
 */
package ru.quavinia.android.ui.profile;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;

import ru.quavinia.android.R;

public class Job21OwnProfileTest extends ProfileTestCase {

    /** Back to the menu and into my profile again: a fresh load from the server. */
    private String reopen(Activity nav) {
        // Going back leaves the own profile and returns to the menu, where openOwnProfile can
        // click "my account" again.
        nav.onBackPressed();
        return texts(openOwnProfile(nav));
    }

    @Test
    public void statusAndAboutMeEditsShowAtOnceAndAreKeptByTheServer() {
        Activity nav = openApp("anna");
        Activity own = openOwnProfile(nav);
        // The own profile shows the logout item and hides the favourite item that other members'
        // profiles offer.
        assertTrue(shadowOf(own).getOptionsMenu().findItem(R.id.logout).isVisible());
        assertFalse(shadowOf(own).getOptionsMenu().findItem(R.id.menu_favorite).isVisible());
        tap(own, "No status");
        confirmEditDialog("Coffee & long walks");
        tap(own, "Hi, I am Anna.");
        confirmEditDialog("I like long walks");
        String shown = texts(own);
        assertTrue(shown, shown.contains("Coffee & long walks") && shown.contains("I like long walks"));
        shown = reopen(nav);
        assertTrue(shown, shown.contains("Coffee & long walks") && shown.contains("I like long walks"));
    }

    @Test
    public void anEmptyStatusDeletesIt() {
        Activity nav = openApp("anna");
        tap(openOwnProfile(nav), "No status");
        confirmEditDialog("Looking for friends");
        reopen(nav);
        // The own profile lives inside the main screen, so the text is searched for in nav.
        tap(nav, "Looking for friends");
        // Confirming an empty text clears the status, and the "No status" placeholder comes back.
        confirmEditDialog("");
        assertTrue(texts(nav).contains("No status"));
        String shown = reopen(nav);
        assertTrue(shown, shown.contains("No status") && !shown.contains("Looking for friends"));
    }
}
