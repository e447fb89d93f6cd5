/*
 * Subscribes the device to three Firebase Cloud Messaging topics for Twitter-sourced messages.
 * scheduleWorker queues the job to run at once, and onRunJob makes the subscriptions. The job
 * reports FAILURE if any of the three calls throws.
 */
package com.welsatro.loadsheddingnotifier;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;
import com.google.firebase.messaging.FirebaseMessaging;

public class TwitterNotificationJob extends Job {
    public static void scheduleWorker() {
        // startNow runs the job as soon as possible, and setUpdateCurrent(true) replaces any
        // pending request with this tag.
        new JobRequest.Builder("NOTIFICATION_SUBSCRIPTION_WORKER").
                startNow().
                setUpdateCurrent(true).
                build().
                schedule();
    }

    @Override
    protected Job.Result onRunJob(Job.Params params) {
        try {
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
     * Levels run from no messages up to all messages.
     */
    public enum TwitterNotificationLevel {
        NONE,
        LOADSHEDDING_OUTLOOK,
        ALL_LOADSHEDDING,
        ALL
    }
}
