package com.welsatro.loadsheddingnotifier;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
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
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            manager.createNotificationChannel(new NotificationChannel(channelId, "Eskom messages", NotificationManager.IMPORTANCE_DEFAULT));

        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("notificationType", "twitter");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent tapIntent = PendingIntent.getActivity(context, (int) notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.ic_stat_notify_alert)
                .setContentTitle(title)
                .setContentText(body)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                .setContentIntent(tapIntent)
                .setAutoCancel(true);
        if (vibrate)
            builder.setVibrate(new long[] { 0, 300 });
        // "DEFAULT_SOUND" or a ringtone address
        if (ringtone.equals("DEFAULT_SOUND"))
            builder.setDefaults(NotificationCompat.DEFAULT_SOUND);
        else if (ringtone.length() > 0)
            builder.setSound(Uri.parse(ringtone));
        manager.notify((int) notificationId, builder.build());
    }
}
