/*
 * Tests of what comet events do on the device. A message from ivan, sent through member while
 * anna's main screen runs, must post one notification and broadcast a launcher badge of 1, and
 * opening the chat with ivan clears that notification. A typing event from ivan must reveal the
 * chat's typing view. Both tests wait for Realplexer.isRunning before member sends anything.
 */
package ru.quavinia.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.List;

import ru.quavinia.android.R;
import ru.quavinia.android.comet.Realplexer;
import ru.quavinia.android.testing.CometTestCase;
import ru.quavinia.android.ui.chat.ChatActivity;
import ru.quavinia.android.ui.navigation.NavigationActivity;

public class Job58NewMessageNotificationTest extends CometTestCase {

    /**
     * The broadcast action for badge counts; lastBadge reads the badge_count extra of the newest
     * one.
     */
    private static final String BADGE = "android.intent.action.BADGE_COUNT_UPDATE";

    /** A launcher on the device that shows app badges it is sent (as ShortcutBadger's default). */
    private void installBadgeLauncher() {
        // Registers a receiver that takes BADGE broadcasts in the shadow package manager, so the
        // device has a launcher to send badges to.
        ComponentName receiver = new ComponentName("fr.neamar.kiss", "fr.neamar.kiss.BadgeReceiver");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addReceiverIfNotPresent(receiver);
        pm.addIntentFilterForReceiver(receiver, new IntentFilter(BADGE));
    }

    private int lastBadge() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Scans from the newest broadcast back, so a later count wins. The result is -1 both when
        // no badge was broadcast and when the newest one lacks badge_count.
        for (int i = sent.size() - 1; i >= 0; i--) if (BADGE.equals(sent.get(i).getAction())) return sent.get(i).getIntExtra("badge_count", -1);
        return -1;
    }

    @Test
    public void aNewMessageNotifiesAndBadgesTheLauncherUntilTheChatIsOpened() throws Exception {
        installBadgeLauncher();
        Context app = RuntimeEnvironment.getApplication();
        signIn("anna", "password");
        launch(NavigationActivity.class, NavigationActivity.createTabIntent(app, 0));
        await(Realplexer::isRunning);
        member("ivan", "messages/chat", "message-send", "{\"contact\":\"anna\",\"text\":\"Hi Anna\"}");
        ShadowNotificationManager bar = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // Both effects of the one message are awaited together: exactly one notification and a
        // badge of 1.
        await(() -> bar.size() == 1 && lastBadge() == 1);
        Notification shown = bar.getAllNotifications().get(0);
        assertEquals("New message", shadowOf(shown).getContentText().toString());
        // The notification's PendingIntent holds an intent whose data path is /messages/.
        assertEquals("/messages/", shadowOf(shown.contentIntent).getSavedIntent().getData().getPath());

        // The check follows launch with no await, so the notification must be gone by the time
        // launch returns.
        launch(ChatActivity.class, ChatActivity.createLoginIntent(app, "ivan"));
        assertTrue(bar.getAllNotifications().isEmpty());
    }

    @Test
    public void theChatShowsWhileTheContactIsTyping() throws Exception {
        signIn("anna", "password");
        Activity chat = launch(ChatActivity.class, ChatActivity.createLoginIntent(RuntimeEnvironment.getApplication(), "ivan"));
        TextView typing = chat.findViewById(R.id.message_typing_view);
        // The view's text already names Ivan while it is still GONE, so the await can tell the
        // chat has loaded before the typing event is sent.
        await(() -> Realplexer.isRunning() && typing.getText().toString().contains("Ivan"));
        assertEquals(View.GONE, typing.getVisibility());
        member("ivan", "messages/chat", "message-typing", "{\"contact\":\"anna\",\"status\":1}");
        // The message-typing event from ivan is what makes the view VISIBLE.
        await(() -> typing.getVisibility() == View.VISIBLE);
    }
}
