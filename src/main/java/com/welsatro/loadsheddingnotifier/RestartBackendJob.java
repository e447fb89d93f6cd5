package com.welsatro.loadsheddingnotifier;

import com.evernote.android.job.c_2;

import java.util.concurrent.TimeUnit;

public class RestartBackendJob extends c_2 {
    /**
     * Schedules the three jobs now, then this job after 30 minutes; each run schedules the three
     * jobs again.
     */
    public static void schedule() {
        scheduleRestart();

        new com.evernote.android.job.m.b("RESTART_BACKEND_TAG").
                b(TimeUnit.MINUTES.toMillis(30)).
                a(true).
                b().
                D();
    }

    private static void scheduleRestart() {
        EskomStatusJob.schedule();
        CheckAlertsJob.schedule();
        TwitterNotificationJob.scheduleWorker();
    }

    @Override
    protected c_2.b a(c_2.a params) {
        scheduleRestart();
        return null;
    }
}
