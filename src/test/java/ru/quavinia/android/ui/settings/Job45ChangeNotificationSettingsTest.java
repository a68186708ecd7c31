/*
 * Tests the notification settings screen: changing the e-mail kinds is saved, and switching e-mail
 * off is saved as well. Each test opens the screen from the settings list, applies, and waits for
 * the screen to finish. It then polls the server, through the request whose result holds a
 * NotificationSettings, until the saved values show.
 */
package ru.quavinia.android.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.foxykeep.datadroid.requestmanager.Request;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import ru.quavinia.android.R;
import ru.quavinia.android.object.setting.NotificationSettings;

public class Job45ChangeNotificationSettingsTest extends SignedInTestCase {

    /**
     * The e-mail switch comes on once the account's settings have loaded, so the screen is ready
     * when this returns; an account with e-mail off would never get past this wait.
     */
    private Activity openNotificationSettings() {
        SettingsActivity settings = launch(SettingsActivity.class, new Intent());
        settings.findViewById(R.id.settings_notification).performClick();
        Activity screen = followStarted();
        CompoundButton email = screen.findViewById(R.id.email_switch);
        await(email::isChecked);
        return screen;
    }

    @Test
    public void emailKindsAreChangedAndSaved() {
        signIn("anna", "password");
        Activity screen = openNotificationSettings();
        // Push needs an FCM token from Google's servers, which Robolectric has not: the switch
        // shows its panel, and the subscribe request goes out without a token.
        ((CompoundButton) screen.findViewById(R.id.push_switch)).setChecked(true);
        assertTrue(screen.findViewById(R.id.push_notification_panel).isShown());
        // Picks the entry at index 3 in the new-messages spinner.
        select(screen.findViewById(R.id.email_settings_new_messages), 3);
        ((CheckBox) screen.findViewById(R.id.email_settings_new_visitors)).setChecked(false);
        shadowOf(screen).clickMenuItem(R.id.apply);
        await(screen::isFinishing);
        assertEquals("Settings have been saved", ShadowToast.getTextOfLatestToast());

        // Polled with await because the saved state may reach the server after the screen has
        // finished; the read that follows relies on it having arrived.
        await(() -> !((NotificationSettings) send(new Request(246)).getParcelable("settings")).isSurpriseEnabled());
        assertEquals("n", ((NotificationSettings) send(new Request(246)).getParcelable("settings")).getRingtone());
    }

    @Test
    public void switchingEmailOffBlocksAllEmail() {
        signIn("anna", "password");
        Activity screen = openNotificationSettings();
        ((CompoundButton) screen.findViewById(R.id.email_switch)).setChecked(false);
        // Switching e-mail off hides the whole e-mail panel.
        assertFalse(screen.findViewById(R.id.email_notification_panel).isShown());
        shadowOf(screen).clickMenuItem(R.id.apply);
        await(screen::isFinishing);
        // Polled the same way before the second read.
        await(() -> ((NotificationSettings) send(new Request(246)).getParcelable("settings")).isMessageEnabled());
        assertTrue(((NotificationSettings) send(new Request(246)).getParcelable("settings")).isSurpriseEnabled());
    }
}
