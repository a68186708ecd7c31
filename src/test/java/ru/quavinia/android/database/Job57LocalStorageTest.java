/*
 * Tests that the menu's message badge is filled from the locally stored counters after another
 * member sends a message. It also tests that logout both empties the stored counters and removes
 * the saved credentials.
 */
package ru.quavinia.android.database;

import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import ru.quavinia.android.Injection;
import ru.quavinia.android.R;
import ru.quavinia.android.testing.CometTestCase;
import ru.quavinia.android.ui.navigation.NavigationActivity;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.AuthHelper;
import ru.quavinia.android.utils.network.CookieUtil;

public class Job57LocalStorageTest extends CometTestCase {

    @Test
    public void theMenuBadgesComeFromTheStoredCountersWhichLogoutWipesWithTheSession() throws Exception {
        // The message is sent before signing in, so the counter already holds one when the menu
        // first loads.
        member("ivan", "messages/chat", "message-send", "{\"contact\":\"anna\",\"text\":\"Hi\"}");
        signIn("anna", "password");
        Context app = RuntimeEnvironment.getApplication();
        Activity main = launch(NavigationActivity.class, NavigationActivity.createTabIntent(app, 4));
        TextView messages = main.findViewById(R.id.menu_messages_counter);
        await(() -> messages.getVisibility() == View.VISIBLE && "1".equals(messages.getText().toString()));

        AuthHelper.logout(main);
        // blockingFirst waits for the repository's first emission; await repeats the read until
        // that emission is empty.
        await(() -> Injection.createCounterRepository(app).getCounters().blockingFirst().isEmpty());
        assertFalse(CookieUtil.hasAllCredentials(AppPreferences.getInstance()));
    }
}
