/*
 * Shows a system notification for incoming Firebase messages. The message's data map is copied as
 * extras into an intent that opens SplashActivity, and that intent is wrapped in a pending intent.
 * A notification is built only when the message carries a notification part. On Android O and
 * later the channel is created before posting, and a failure while posting is logged to
 * Crashlytics with the device, data and sound URI attached.
 */
package ru.quavinia.android.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import ru.quavinia.android.ui.splash.SplashActivity;
import ru.open24.android.R;

public class FcmService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Crashlytics.log(Log.INFO, "FcmService", "onMessageReceived");
        showNotification(remoteMessage);
    }

    public void showNotification(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();

        // FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing SplashActivity in the
        // task when the intent is delivered.
        Intent intent = new Intent(this, SplashActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if (data != null && !data.isEmpty()) {
            for (Map.Entry<String, String> entry : data.entrySet()) {
                intent.putExtra(entry.getKey(), entry.getValue());
            }
        }
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification reuse one pending
        // intent, whose extras are replaced by the latest message's data. FLAG_ONE_SHOT lets that
        // pending intent fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        RemoteMessage.Notification notification = remoteMessage.getNotification();
        // Data-only messages have no notification part, so nothing is posted for them.
        if (notification != null) {
            String channelId = getString(R.string.default_notification_channel_id);

            Uri pushSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);


            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId)
                    .setSmallIcon(R.drawable.ic_push)
                    .setColor(getResources().getColor(R.color.ic_push_bkgcolor))
                    .setContentTitle((CharSequence) notification.getTitle())
                    .setContentText((CharSequence) notification.getBody())
                    .setAutoCancel(true)
                    .setSound(pushSoundUri)
                    .setContentIntent(pendingIntent);
            // A non-empty icon string from the payload is passed to setCategory.
            String icon = notification.getIcon();
            if (!TextUtils.isEmpty(icon)) {
                builder.setCategory(notification.getIcon());
            }

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            if (notificationManager != null) {
                try {
                    // Notification channels exist only from API 26. Creating a channel with an id
                    // that already exists leaves that channel in place.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        NotificationChannel channel = new NotificationChannel(channelId,
                                getString(R.string.page_notifications),
                                NotificationManager.IMPORTANCE_DEFAULT);
                        notificationManager.createNotificationChannel(channel);
                    }

                    // The fixed id 1 makes each new notification replace the one shown before it.
                    notificationManager.notify(1, builder.build());
                } catch (Exception e) {
                    Crashlytics.setString("device", Build.DEVICE);
                    Crashlytics.setString("data", String.valueOf(data));
                    Crashlytics.setString("push_sound", pushSoundUri == null ? "_null_" : pushSoundUri.toString());
                    Crashlytics.logException(e);
                }
            }
        }
    }
}
