package com.welsatro.loadsheddingnotifier;

import android.content.Context;

import com.evernote.android.job.c_2;

import java.util.concurrent.TimeUnit;

public class ScheduleUpdateJob extends c_2 {
    public static int scheduleSuburbUpdate(Suburb suburb) {
        // Serialized so the suburb fits in the job's string extras; the key "ESKOM_SUBURB_ARG"
        // must match the one read when the job runs.
        String suburbArg = Suburb.serialize(suburb);

        com.evernote.android.job.a.a.b bundle = new com.evernote.android.job.a.a.b();
        bundle.a("ESKOM_SUBURB_ARG", suburbArg);

        return new com.evernote.android.job.m.b("UPDATE_SCHEDULE_TAG").
                b(TimeUnit.HOURS.toMillis(13)).
                a(true).
                b().
                D();
    }

    public static void cancelJob(Context context, int jobId) {
        com.evernote.android.job.i.a(context).b(jobId);
    }

    @Override
    protected c_2.b a(c_2.a params) {
        // Reads with "" as the default when the key is absent.
        String suburbArg = params.d().b("ESKOM_SUBURB_ARG", "");
        Suburb eskomSuburb = Suburb.deserialize(suburbArg);

        LoadSheddingScheduleService.scheduleForSuburb(eskomSuburb);

        return null;
    }
}
