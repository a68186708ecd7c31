/*
 * Tests how FcmService turns incoming pushes into notifications. push builds a RemoteMessage the
 * way FCM delivers it and hands it straight to a freshly set-up service. The tests read the posted
 * notification through the shadow NotificationManager and follow its content intent through
 * SplashActivity to the main screen. They also check that a data-only push posts nothing and that
 * a later push replaces the earlier one.
 */
package ru.quavinia.android.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import ru.quavinia.android.testing.AppTestCase;
import ru.quavinia.android.ui.navigation.NavigationActivity;
import ru.quavinia.android.ui.splash.SplashActivity;

public class Job54ReceivePushTest extends AppTestCase {

    /** A push as FCM delivers it: the notification payload travels as gcm.n.* keys beside the data. */
    private static void push(String title, String... data) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("sender@fcm.googleapis.com");
        // A null title leaves out every gcm.n.* key, which yields a data-only message.
        if (title != null) message.addData("gcm.n.e", "1").addData("gcm.n.title", title).addData("gcm.n.body", "Open the app");
        // The varargs are read as key, value pairs; an odd count throws
        // ArrayIndexOutOfBoundsException when the last key is reached.
        for (int i = 0; i < data.length; i += 2) message.addData(data[i], data[i + 1]);
        // setupService creates and starts a new service for every push, so no service instance
        // carries over between calls.
        Robolectric.setupService(FcmService.class).onMessageReceived(message.build());
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void aPushShowsANotificationWhoseTapOpensTheMainScreenWithThePushData() {
        signIn("anna", "password");
        push("Ivan wrote to you", "login", "ivan");
        // The notification must be posted under id 1.
        Notification shown = notifications().getNotification(1);
        assertEquals("Ivan wrote to you", shadowOf(shown).getContentTitle().toString());
        assertEquals("Open the app", shadowOf(shown).getContentText().toString());

        // The pending intent's saved intent is launched by hand, as a tap would launch it, so the
        // push data must survive from the notification through splash to the main screen.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        launch(SplashActivity.class, tap);
        Activity main = followStarted();
        assertEquals(NavigationActivity.class, main.getClass());
        assertEquals("ivan", main.getIntent().getStringExtra("login"));
    }

    @Test
    public void aDataOnlyPushShowsNothingAndANewPushReplacesThePreviousOne() {
        push(null, "login", "ivan");
        assertTrue(notifications().getAllNotifications().isEmpty());
        push("First");
        push("Second");
        // Both pushes use id 1, so the second overwrites the first and only one notification
        // remains.
        assertEquals(1, notifications().size());
        assertEquals("Second", shadowOf(notifications().getNotification(1)).getContentTitle().toString());
    }
}
