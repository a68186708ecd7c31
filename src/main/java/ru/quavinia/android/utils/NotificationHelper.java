package ru.quavinia.android.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import ru.quavinia.android.ui.splash.SplashActivity;
import ru.open24.android.R;

/**
 * The status-bar notification about new chat messages and the chat's typing indicator.
 */
public final class NotificationHelper {

    private static final int NEW_MESSAGE_ID = 2;

    /**
     * Tapping it opens the app on the messages page (the "/messages/" deep link).
     */
    public static void notifyNewMessage(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        String channelId = context.getString(R.string.default_notification_channel_id);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(channelId,
                    context.getString(R.string.page_notifications), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent intent = new Intent(context, SplashActivity.class)
                .setData(Uri.parse("https://" + AppPreferences.getInstance().getApiHost() + "/messages/"))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.ic_push)
                .setColor(ContextCompat.getColor(context, R.color.ic_push_bkgcolor))
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText("New message")
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, NEW_MESSAGE_ID, intent, flags));
        if (AppPreferences.getInstance().isSound()) {
            builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        }
        manager.notify(NEW_MESSAGE_ID, builder.build());
    }

    public static void cancelNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(NEW_MESSAGE_ID);
        }
    }

    /**
     * Shows the "is typing" line while the contact's typing state is positive.
     */
    public static void setTypingState(Context context, TextView typingView, int state) {
        if (context == null || typingView == null) {
            return;
        }
        typingView.setVisibility(state > 0 ? View.VISIBLE : View.GONE);
    }
}
