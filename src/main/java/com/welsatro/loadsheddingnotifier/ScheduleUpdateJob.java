/*
 * Refreshes one suburb's load-shedding schedule in the background. scheduleSuburbUpdate stores the
 * serialised suburb in the job extras and returns the job id. onRunJob deserialises the suburb and
 * passes it to LoadSheddingScheduleService. cancelJob removes the job by that id.
 */
package com.welsatro.loadsheddingnotifier;

import android.content.Context;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.support.PersistableBundleCompat;

import java.util.concurrent.TimeUnit;

public class ScheduleUpdateJob extends Job {
    public static int scheduleSuburbUpdate(Suburb suburb) {
        String suburbArg = Suburb.serialize(suburb);

        PersistableBundleCompat bundle = new PersistableBundleCompat();
        bundle.putString("ESKOM_SUBURB_ARG", suburbArg);

        // setUpdateCurrent(false) leaves existing requests with this tag alone, so each suburb
        // gets its own job repeating every 13 hours. Callers keep the returned id to cancel it
        // later.
        return new JobRequest.Builder("UPDATE_SCHEDULE_TAG").
                setPeriodic(TimeUnit.HOURS.toMillis(13)).
                setExtras(bundle).
                setUpdateCurrent(false).
                build().
                schedule();
    }

    public static void cancelJob(Context context, int jobId) {
        JobManager.create(context).cancel(jobId);
    }

    @Override
    protected Job.Result onRunJob(Job.Params params) {
        // A missing extra reaches deserialize as "".
        String suburbArg = params.getExtras().getString("ESKOM_SUBURB_ARG", "");
        Suburb eskomSuburb = Suburb.deserialize(suburbArg);

        LoadSheddingScheduleService.scheduleForSuburb(eskomSuburb);

        // Reports SUCCESS once scheduleForSuburb returns.
        return Job.Result.SUCCESS;
    }
}
