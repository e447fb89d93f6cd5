/*
 * Receives Firebase Cloud Messaging messages and turns load-shedding messages into stored records
 * and optional notifications. The title, body and channel come from the notification payload, and
 * data payload values override them. Body text can then move the message to a forecast or
 * load-shedding channel. Messages on one of three known channels are saved through DatabaseHelper,
 * but are shown only when both title and body exist and the user's notification level in
 * preferences covers the channel.
 */
package com.welsatro.loadsheddingnotifier.notifications;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.welsatro.loadsheddingnotifier.DatabaseHelper;
import com.welsatro.loadsheddingnotifier.IntParser;
import com.welsatro.loadsheddingnotifier.LoadSheddingTextMatcher;
import com.welsatro.loadsheddingnotifier.NotificationHelper;
import com.welsatro.loadsheddingnotifier.NotificationMessage;
import com.welsatro.loadsheddingnotifier.R;
import com.welsatro.loadsheddingnotifier.TwitterNotificationJob;

import java.util.Date;
import java.util.Map;

public class LoadSheddingFirebaseMessagingService extends FirebaseMessagingService {

    private static int notificationCount = 0;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // The general channel is the fallback when the message has no notification payload.
        String title = null, body = null, channelId = getString(R.string.twitter_notification_channel_id);

        RemoteMessage.Notification lNotification = remoteMessage.getNotification();
        if(lNotification != null) {
            Log.d("FirebaseMsgService", "FCM Message NOTIFICATION: " + lNotification.toString());
            title = lNotification.getTitle();
            body = lNotification.getBody();
            // The payload's channel replaces the fallback and may itself be null, in which case
            // the message is dropped unless the body text assigns a channel below.
            channelId = lNotification.getChannelId();
        }

        Map<String, String> messageData = remoteMessage.getData();
        if (messageData != null) {
            Log.d("FirebaseMsgService", "FCM Message DATA: " + messageData.toString());
            if (messageData.containsKey("title")) title = messageData.get("title");
            if (messageData.containsKey("body")) body = messageData.get("body");

            // The forecast check runs first, so a body matching both checks goes to the outlook
            // channel. A body matching neither keeps the channel chosen above.
            if (LoadSheddingTextMatcher.isLoadSheddingForecast(body))
                channelId = "fcm_twitter_loadshedding_outlook_channel";
            else
            if (LoadSheddingTextMatcher.isLoadSheddingText(body))
                channelId = "fcm_twitter_loadshedding_channel";

            // Messages on any other channel, or with no channel, are neither shown nor stored.
            if (channelId != null && (channelId.equals(getString(R.string.twitter_loadshedding_outlook_notification_channel_id))
                    || channelId.equals(getString(R.string.twitter_loadshedding_notification_channel_id))
                    || channelId.equals(getString(R.string.twitter_notification_channel_id)))) {

                // Falls back to a random id from 0 to 99999 when the sender gives none. A
                // notificationId that is not a number makes Long.parseLong throw
                // NumberFormatException out of this method.
                long notificationId = (long) (Math.random() * 100000);
                if(messageData.containsKey("notificationId")) {
                    notificationId = Long.parseLong(messageData.get("notificationId"));
                }

                if(title != null && body != null) {
                    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    int defaultNotificationLevel = TwitterNotificationJob.TwitterNotificationLevel.ALL_LOADSHEDDING.ordinal();
                    // The level is stored as a string preference; a missing or unparsable value
                    // falls back to the ALL_LOADSHEDDING ordinal.
                    int twitterNotificationsLevel = IntParser.parseOrDefault(sharedPref.getString("twitter_notifications", String.valueOf(defaultNotificationLevel)), defaultNotificationLevel);

                    // Only notify when the user's chosen level covers this channel
                    boolean enableNotification = (twitterNotificationsLevel >= TwitterNotificationJob.TwitterNotificationLevel.LOADSHEDDING_OUTLOOK.ordinal() && channelId.equals(getString(R.string.twitter_loadshedding_outlook_notification_channel_id))) ||
                            (twitterNotificationsLevel >= TwitterNotificationJob.TwitterNotificationLevel.ALL_LOADSHEDDING.ordinal() && channelId.equals(getString(R.string.twitter_loadshedding_notification_channel_id))) ||
                            (twitterNotificationsLevel >= TwitterNotificationJob.TwitterNotificationLevel.ALL.ordinal());
                    // Each channel needs its own minimum level: outlook needs
                    // LOADSHEDDING_OUTLOOK, load-shedding needs ALL_LOADSHEDDING, and a level of
                    // at least ALL enables every known channel, including the general one.
                    if(enableNotification) {
                        boolean vibrate = sharedPref.getBoolean("notifications_status_vibrate", true);
                        // Without saved settings, notifications vibrate and use "DEFAULT_SOUND".
                        String ringtone = sharedPref.getString("notifications_ringtone", "DEFAULT_SOUND");
                        new NotificationHelper(getApplicationContext()).showNotification(notificationId, title, body, vibrate, ringtone);
                    }
                }
                // Runs even when the title or body is missing or notifications are off. It stores
                // only the body, the current time and a fixed "Eskom_SA" source under the same id.
                new DatabaseHelper(getApplicationContext()).insertTweet(new NotificationMessage(notificationId, new Date(), "Eskom_SA", body));
            }
        }
    }

    @Override
    public void onNewToken(String token) {
        // The token is only logged and is not sent or saved anywhere.
        Log.d("FirebaseMsgService", "Refreshed token: " + token);
    }
}
