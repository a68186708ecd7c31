/*
 * Drives the own-profile section editors end to end against the test server. `edit` opens an
 * editor by tapping a section and following the activity that tap starts. `save` applies the
 * editor, passes its result back to the profile screen and waits for the new text.
 * `propertyEditor` adds a wait for both car spinners to load. A test must finish one save before
 * the next `edit` on the same profile screen. The tests cover saved car and property choices,
 * interests, dating and type, the VIP-only contacts editor, and a save attempted with the server
 * stopped.
 */
package ru.quavinia.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.Spinner;
import android.widget.TextView;

import com.foxykeep.datadroid.requestmanager.Request;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import ru.quavinia.android.R;
import ru.quavinia.android.object.CarModel;
import ru.quavinia.android.object.Profile;
import ru.quavinia.android.ui.profile.ProfileTestCase;

public class Job22EditProfileDetailsTest extends ProfileTestCase {

    /** Taps the section of my profile and returns its editor. */
    private Activity edit(Activity nav, String section) {
        tap(nav, section);
        // The editor is whatever activity the tap started, so the tap must come first or there is
        // nothing to follow.
        return followStarted();
    }

    /** Applies the editor, hands its result back to the profile and waits for the reload. */
    private void save(Activity editor, Activity nav, String expected) {
        // Applying is checked by the toast text, and the editor must already be finishing before
        // its result is handed on.
        assertEquals("Settings saved", toastAfter(() -> shadowOf(editor).clickMenuItem(R.id.apply)));
        assertTrue(editor.isFinishing());
        // The profile screen only reloads once it receives the editor's result, so the wait on
        // `expected` below depends on this call.
        returnResult(editor, nav);
        await(() -> texts(nav).contains(expected));
    }

    /** Opens my property editor once its car makes and the first make's models have loaded. */
    private Activity propertyEditor(Activity nav) {
        Activity editor = edit(openOwnProfile(nav), "Property");
        Spinner firms = editor.findViewById(R.id.car_firm), models = editor.findViewById(R.id.car_model);
        // Three entries in the make spinner plus a non-empty model spinner is the loaded state the
        // doc comment describes; selecting earlier would hit empty adapters.
        await(() -> firms.getCount() == 3 && models.getCount() > 0);
        return editor;
    }

    @Test
    public void theChosenCarMakeAndModelAreSavedAndShownInTheProfile() {
        Activity nav = openApp("anna");
        Activity editor = propertyEditor(nav);
        Spinner firms = editor.findViewById(R.id.car_firm), models = editor.findViewById(R.id.car_model);
        // Picks the Car option before choosing a make and model; the next test leaves it out.
        tap(editor, "Car");
        select(firms, 1);
        // After choosing the make at index 1, the model list refills asynchronously. Waiting until
        // "Camry" heads it ensures index 1 below is picked from the new list, which gives "Toyota,
        // Corolla" rather than a model of the first make.
        await(() -> "Camry".equals(((CarModel) models.getItemAtPosition(0)).getName()));
        select(models, 1);
        save(editor, nav, "Toyota, Corolla");
    }

    @Test
    public void withoutTheCarOptionNoCarIsSaved() {
        Activity nav = openApp("anna");
        Activity editor = propertyEditor(nav);
        tap(editor, "House");
        save(editor, nav, "House");
        // Reads the profile back with a code-210 request for anna. A car firm id of 0 confirms
        // that no car was stored when only House was chosen.
        Profile profile = send(new Request(210).put("login", "anna")).getParcelable("profile");
        assertEquals(0, profile.getCarFirmId());
    }

    @Test
    public void theInterestDatingAndTypeEditorsSaveWhatTheProfileThenShows() {
        Activity nav = openApp("anna");
        // Three editors run in turn on the same profile screen. Each `save` waits for its text to
        // appear before the next `edit` taps a section again.
        Activity editor = edit(openOwnProfile(nav), "Edit interests");
        ((TextView) editor.findViewById(R.id.input_interest)).setText("chess");
        editor.findViewById(R.id.btn_add_profile_interest).performClick();
        save(editor, nav, "chess");
        Activity dating = edit(nav, "I am looking for");
        tap(dating, "Friendship");
        ((TextView) dating.findViewById(R.id.dating_target_description)).setText("Walks & talks");
        save(dating, nav, "Friendship");
        // The description is checked after the same reload that brought back "Friendship".
        assertTrue(texts(nav).contains("Walks & talks"));
        Activity type = edit(nav, "Type");
        tap(type, "Green");
        save(type, nav, "Green");
    }

    @Test
    public void contactsCanBeSavedOnlyWithVip() {
        Activity editor = edit(openOwnProfile(openApp("anna")), "Edit");
        // Here applying gives no toast; the VIP alert shown below is what the test checks.
        shadowOf(editor).clickMenuItem(R.id.apply);
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("This feature is available with VIP status", dialog.getMessage().toString());
        // Taking the negative button of the VIP alert is expected to end the editor, which the
        // wait below confirms.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        await(editor::isFinishing);
    }

    @Test
    public void aFailedSaveShowsTheConnectionErrorAndKeepsTheEditorOpen() {
        Activity editor = edit(openOwnProfile(openApp("anna")), "Type");
        // Stopping the server before applying makes the save fail. The editor must then show the
        // connection toast and stay open.
        server().stop();
        assertEquals("Could not connect to the server", toastAfter(() -> shadowOf(editor).clickMenuItem(R.id.apply)));
        assertFalse(editor.isFinishing());
    }
}
