/*
 * Tests the profile settings screen: a valid change of name, region and search visibility is saved
 * and the screen closes, while an empty name shows an error on the form and leaves the server
 * unchanged. The request whose result holds a ProfileSettings under "settings" reads back what the
 * server holds.
 */
package ru.quavinia.android.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.foxykeep.datadroid.requestmanager.Request;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import ru.quavinia.android.R;
import ru.quavinia.android.object.setting.ProfileSettings;

public class Job44ChangeProfileSettingsTest extends SignedInTestCase {

    /**
     * A selected city means the form's data has loaded; before that, the fields the tests read may
     * still be empty.
     */
    private Activity openProfileSettings() {
        SettingsActivity settings = launch(SettingsActivity.class, new Intent());
        settings.findViewById(R.id.settings_profile).performClick();
        Activity screen = followStarted();
        Spinner city = screen.findViewById(R.id.settings_city);
        await(() -> city.getSelectedItem() != null);
        return screen;
    }

    @Test
    public void renamingMovingAndHidingFromSearchIsSaved() {
        signIn("ivan", "password");
        Activity screen = openProfileSettings();
        EditText name = screen.findViewById(R.id.settings_name);
        assertEquals("Ivan", name.getText().toString());
        assertEquals("Moscow", ((TextView) screen.findViewById(R.id.region_description)).getText().toString());

        name.setText("Ivan Petrov");
        // Picking the region at index 1 reloads the city list, so the wait below holds until the
        // new city is selected, before saving.
        select(screen.findViewById(R.id.settings_region), 1);
        Spinner city = screen.findViewById(R.id.settings_city);
        await(() -> "Saint Petersburg".equals(city.getSelectedItem()));
        ((CheckBox) screen.findViewById(R.id.settings_is_search)).setChecked(true);
        shadowOf(screen).clickMenuItem(R.id.apply);
        await(screen::isFinishing);
        assertEquals("Settings have been saved", ShadowToast.getTextOfLatestToast());

        // Read after the screen finished, so the save has already completed.
        ProfileSettings saved = send(new Request(243)).getParcelable("settings");
        assertEquals("Ivan Petrov", saved.getLogin());
        assertEquals(3, saved.getAge());
        assertFalse(saved.isVisibleInSearch());
    }

    @Test
    public void anEmptyNameIsRefusedInRedOnTheForm() {
        signIn("ivan", "password");
        Activity screen = openProfileSettings();
        ((EditText) screen.findViewById(R.id.settings_name)).setText("");
        shadowOf(screen).clickMenuItem(R.id.apply);
        TextView error = screen.findViewById(R.id.settings_error_message_view);
        // The error appears on the form rather than as a toast, and it is waited for because it
        // may show after the click returns.
        await(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("Enter your name", error.getText().toString());
        assertFalse(screen.isFinishing());
        // The stored name is still the old one.
        assertEquals("Ivan", ((ProfileSettings) send(new Request(243)).getParcelable("settings")).getLogin());
    }
}
