/*
 * Maps a job tag string to a new instance of the matching job class for the android-job library,
 * so each call yields a fresh job object. The seven listed tags each have their own class, and any
 * other tag falls to the default branch.
 */
package com.welsatro.loadsheddingnotifier;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;

public class AppJobCreator implements JobCreator
{
    @Override
    public Job create(String tag) {
        switch (tag) {
            case "GET_SCHEDULE_TAG":
                return new LoadSheddingScheduleService();
            case "GET_ESKOM_STATUS_JOB_TAG":
                return new EskomStatusJob();
            case "CHECK_ALERTS_JOB_TAG":
                return new CheckAlertsJob();
            case "GET_ESKOM_TWEETS_WORKER":
                return new TweetsJob();
            case "NOTIFICATION_SUBSCRIPTION_WORKER":
                return new TwitterNotificationJob();
            case "UPDATE_SCHEDULE_TAG":
                return new ScheduleUpdateJob();
            case "RESTART_BACKEND_TAG":
                return new RestartBackendJob();
            // A null result tells the job library that this creator has no job for the tag.
            default:
                return null;
        }
    }
}
