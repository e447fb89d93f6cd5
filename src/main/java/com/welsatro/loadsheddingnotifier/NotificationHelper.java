/*
 * Posts a pushed message as a notification on a default-importance channel, with an optional short
 * vibration and a chosen or default sound. Tapping it opens MainActivity with notificationType
 * "twitter"; the message id serves as both the notification id and the request code.
 */
package com.welsatro.loadsheddingnotifier;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;

/**
 * Shows a pushed message; its tap opens the messages screen through MainActivity.
 */
public class NotificationHelper {
    private final Context context;

    public NotificationHelper(Context context) {
        this.context = context;
    }

    public void showNotification(long notificationId, String title, String body, boolean vibrate, String ringtone) {
        String channelId = context.getString(R.string.twitter_notification_channel_id);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // One 300 ms buzz with no delay.
        long[] vibration = vibrate ? new long[] { 0, 300 } : null;
        // "DEFAULT_SOUND" or a ringtone address
        Uri sound = ringtone.equals("DEFAULT_SOUND") ? Settings.System.DEFAULT_NOTIFICATION_URI : ringtone.length() > 0 ? Uri.parse(ringtone) : null;
        // From Android 8 the channel, not the notification, vibrates and plays the sound
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Default importance, below the high importance of the alert channel.
            NotificationChannel channel = new NotificationChannel(channelId, "Eskom messages", NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableVibration(vibrate);
            channel.setVibrationPattern(vibration);
            channel.setSound(sound, Notification.AUDIO_ATTRIBUTES_DEFAULT);
            manager.createNotificationChannel(channel);
        }

        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("notificationType", "twitter");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The long id is cut to its low 32 bits for the request code and the notification id. Two
        // ids that differ only above those bits therefore share one notification and one tap
        // intent.
        PendingIntent tapIntent = PendingIntent.getActivity(context, (int) notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.ic_stat_notify_alert)
                .setContentTitle(title)
                .setContentText(body)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                .setContentIntent(tapIntent)
                .setAutoCancel(true)
                .setVibrate(vibration)
                .setSound(sound);
        manager.notify((int) notificationId, builder.build());
    }
}
