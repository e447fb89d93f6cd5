package com.welsatro.loadsheddingnotifier;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.evernote.android.job.c_2;

public class TwitterNotificationJob extends c_2 {
    public static void scheduleWorker() {
        new com.evernote.android.job.m.b("NOTIFICATION_SUBSCRIPTION_WORKER").
                a().
                a(true).
                b().
                D();
    }

    @Override
    protected c_2.b a(c_2.a params) {
        try {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(k());
            TwitterNotificationLevel notificationLevel = TwitterNotificationLevel.ALL_LOADSHEDDING;
            // The level is stored as its ordinal in string form; the default is "2",
            // ALL_LOADSHEDDING.
            String notificationLevelString = pref.getString("twitter_notifications", String.valueOf(notificationLevel.ordinal()));
            IntParser.parse(notificationLevelString, notificationLevel.ordinal());

            com.google.firebase.messaging.a.a().a("twitter_load_shedding_outlook");
            com.google.firebase.messaging.a.a().a("twitter_load_shedding");
            com.google.firebase.messaging.a.a().a("twitter_general");
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return c_2.b.FAILURE;
        }
        return c_2.b.SUCCESS;
    }

    /**
     * Order matters: preferences hold the ordinal, so reordering or inserting constants changes
     * what saved values mean.
     */
    public enum TwitterNotificationLevel {
        NONE,
        LOADSHEDDING_OUTLOOK,
        ALL_LOADSHEDDING,
        ALL
    }
}
