/*
 * Signs in, opens the main screen on tab 4 and taps its settings button, then checks that the
 * settings screen shows its eight rows in order and that seven of them each start their own
 * screen. Each click's started intent is taken off the queue before the next click, so the list of
 * class names lines up with the rows array.
 */
package ru.quavinia.android.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.quavinia.android.R;
import ru.quavinia.android.activities.AgreementsActivity;
import ru.quavinia.android.activities.DeleteAccountActivity;
import ru.quavinia.android.testing.AppTestCase;
import ru.quavinia.android.ui.navigation.NavigationActivity;

public class Job42OpenSettingsHubTest extends AppTestCase {

    @Test
    public void theMenuOpensSettingsWhoseRowsOpenTheirScreens() {
        signIn("anna", "password");
        Activity main = launch(NavigationActivity.class, NavigationActivity.createTabIntent(RuntimeEnvironment.getApplication(), 4));
        main.findViewById(R.id.settings).performClick();
        Activity settings = followStarted();
        assertEquals(SettingsActivity.class, settings.getClass());
        // The order is the visible order of texts in the content view, including the log out row,
        // which is not clicked below.
        assertEquals(Arrays.asList("Profile", "VIP", "Notifications", "E-mail", "Password", "Agreements", "Delete profile", "Log out"),
                visibleTexts(settings.findViewById(R.id.content)));

        // This is not the on-screen order, since VIP comes before profile here; the expected
        // screens below follow this array's order, not the layout's.
        int[] rows = {R.id.settings_vip, R.id.settings_profile, R.id.settings_notification, R.id.settings_email,
                R.id.settings_password, R.id.settings_agreements, R.id.settings_delete};
        List<String> opened = new ArrayList<>();
        for (int row : rows) {
            settings.findViewById(row).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass reads the screen
            // that its own click started.
            opened.add(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        }
        List<String> screens = new ArrayList<>();
        for (Class<?> c : Arrays.asList(VipSettingsActivity.class, ProfileSettingsActivity.class, NotificationSettingsActivity.class,
                EmailSettingsActivity.class, PasswordSettingsActivity.class, AgreementsActivity.class, DeleteAccountActivity.class)) {
            screens.add(c.getName());
        }
        assertEquals(screens, opened);
    }
}
