package com.welsatro.loadsheddingnotifier;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;
import com.google.firebase.messaging.FirebaseMessaging;

public class TwitterNotificationJob extends Job {
    public static void scheduleWorker() {
        new JobRequest.Builder("NOTIFICATION_SUBSCRIPTION_WORKER").
                startNow().
                setUpdateCurrent(true).
                build().
                schedule();
    }

    @Override
    protected Job.Result onRunJob(Job.Params params) {
        try {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getContext());
            TwitterNotificationLevel notificationLevel = TwitterNotificationLevel.ALL_LOADSHEDDING;
            // The level is stored as its ordinal in string form; the default is "2",
            // ALL_LOADSHEDDING.
            String notificationLevelString = pref.getString("twitter_notifications", String.valueOf(notificationLevel.ordinal()));
            IntParser.parseOrDefault(notificationLevelString, notificationLevel.ordinal());

            FirebaseMessaging.getInstance().subscribeToTopic("twitter_load_shedding_outlook");
            FirebaseMessaging.getInstance().subscribeToTopic("twitter_load_shedding");
            FirebaseMessaging.getInstance().subscribeToTopic("twitter_general");
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return Job.Result.FAILURE;
        }
        return Job.Result.SUCCESS;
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
