/*
 * Posts one alert notification on a high-importance channel, with an optional heavy vibration and
 * sound. Tapping it opens MainActivity with the zone's tab index in ZONE_ID. The tap intent's
 * request code is offset plus zone id, so each zone keeps its own pending intent.
 */
package com.welsatro.loadsheddingnotifier;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

/**
 * Posts a load-shedding alert whose tap opens MainActivity on the zone's tab.
 */
public class NotificationBase {
    static final String CHANNEL_ID = "load_shedding_alerts";
    private final Context context;
    /**
     * Stays 0 unless setOffset is called.
     */
    private int offset = 0;

    NotificationBase(Context context) {
        this.context = context;
    }

    /**
     * Added to the zone id to make the tap intent's request code.
     */
    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void showNotification(int notificationId, String title, String ticker, String text, int smallIcon, int largeIcon, int colour, boolean heavyVibrate, String sound, int zoneId, boolean excludeHistory) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Starts at once: 1000 ms on, 500 ms off, then 1000 ms on.
        long[] vibration = heavyVibrate ? new long[] { 0, 1000, 500, 1000 } : null;
        // A null or empty sound means silence rather than the default tone.
        Uri soundUri = sound != null && sound.length() > 0 ? Uri.parse(sound) : null;
        // From Android 8 the channel, not the notification, vibrates and plays the sound
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Load shedding alerts", NotificationManager.IMPORTANCE_HIGH);
            channel.enableVibration(heavyVibrate);
            channel.setVibrationPattern(vibration);
            channel.setSound(soundUri, Notification.AUDIO_ATTRIBUTES_DEFAULT);
            // Creating a channel whose id already exists keeps that channel's sound and vibration.
            // On Android 8 and up, only the settings of the first call take effect.
            manager.createNotificationChannel(channel);
        }

        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("ZONE_ID", zoneId);
        // SINGLE_TOP reuses a MainActivity already on top, which then gets this intent through
        // onNewIntent.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | (excludeHistory ? Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS : 0));
        // Pending intents that differ only in extras are treated as one, so a shared request code
        // would let FLAG_UPDATE_CURRENT overwrite another zone's ZONE_ID. With offset 100, zone 2
        // uses code 102.
        PendingIntent tapIntent = PendingIntent.getActivity(context, offset + zoneId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(smallIcon)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIcon))
                .setColor(colour)
                .setTicker(ticker)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(tapIntent)
                .setAutoCancel(true)
                .setVibrate(vibration)
                .setSound(soundUri);
        // Posting again with the same id replaces the shown notification.
        manager.notify(notificationId, builder.build());
    }
}
