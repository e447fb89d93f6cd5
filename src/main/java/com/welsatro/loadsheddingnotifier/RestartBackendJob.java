/*
 * Keeps the background jobs scheduled. runRestart schedules the status, alert and subscription
 * jobs now and registers this job to repeat every 30 minutes. Each run schedules those three jobs
 * again.
 */
package com.welsatro.loadsheddingnotifier;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;

import java.util.concurrent.TimeUnit;

public class RestartBackendJob extends Job {
    public static void runRestart() {
        scheduleRestart();

        // setUpdateCurrent(true) replaces any existing request with this tag, so repeated calls
        // leave a single periodic job.
        new JobRequest.Builder("RESTART_BACKEND_TAG").
                setPeriodic(TimeUnit.MINUTES.toMillis(30)).
                setUpdateCurrent(true).
                build().
                schedule();
    }

    private static void scheduleRestart() {
        EskomStatusJob.schedule();
        CheckAlertsJob.schedule();
        TwitterNotificationJob.scheduleWorker();
    }

    @Override
    protected Job.Result onRunJob(Job.Params params) {
        scheduleRestart();
        return Job.Result.SUCCESS;
    }
}
