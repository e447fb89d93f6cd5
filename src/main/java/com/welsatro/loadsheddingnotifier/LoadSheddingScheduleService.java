/*
 * Runs as a one-off job carrying an Eskom suburb as a JSON string. It fetches that suburb's slots
 * for stages 1 to 8, keeps each distinct slot once with its stage, and writes all of them, sorted,
 * over the suburb's file. Any failed fetch or write ends the job with FAILURE before the
 * broadcast, so "SCHEDULE_CHANGED" is only sent after a full write.
 */
package com.welsatro.loadsheddingnotifier;

import android.content.Intent;

import com.abisoft.files.FileHelper;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.support.PersistableBundleCompat;

import java.io.FileWriter;
import java.io.IOException;
import java.util.TreeMap;

/**
 * Downloads an Eskom suburb's schedule into the file "suburb_<id>" that ZoneSchedule.loadZoneFile
 * reads, then broadcasts "SCHEDULE_CHANGED".
 */
public class LoadSheddingScheduleService extends Job {
    static String scheduleUrl = "http://loadshedding.eskom.co.za/LoadShedding/GetScheduleM/";

    /**
     * Returns the id that the job library gives the new request.
     */
    public static int scheduleForSuburb(Suburb suburb) {
        PersistableBundleCompat extras = new PersistableBundleCompat();
        extras.putString("ESKOM_SUBURB_ARG", Suburb.serialize(suburb));
        return new JobRequest.Builder("GET_SCHEDULE_TAG").
                startNow().
                setExtras(extras).
                build().
                schedule();
    }

    @Override
    protected Job.Result onRunJob(Job.Params params) {
        // A missing extra becomes "", which deserialize turns into null.
        Suburb suburb = Suburb.deserialize(params.getExtras().getString("ESKOM_SUBURB_ARG", ""));
        if (suburb == null)
            return Job.Result.FAILURE;

        // Each "yyyy-MM-dd,HH:MM,HH:MM" slot is kept once, under the lowest stage that lists it;
        // the keys sort by start.
        TreeMap<String, String> records = new TreeMap<>();
        // Stages run upward, so the first stage to list a slot is its lowest. One failed stage
        // aborts the whole job and leaves any earlier file as it was.
        for (int stage = 1; stage <= 8; ++stage) {
            String body = EskomStatusJob.fetch(scheduleUrl + suburb.getId() + "/" + stage);
            if (body == null)
                return Job.Result.FAILURE;
            for (String slot : body.split("\n")) {
                // Blank lines are skipped. A slot that stage 2 and stage 3 both list is stored
                // once as "Stage 2,<slot>".
                if (slot.length() > 0 && !records.containsKey(slot))
                    records.put(slot, "Stage " + stage + "," + slot);
            }
        }

        try {
            // FileWriter replaces the whole file, so slots from an earlier download that the
            // service no longer lists are dropped.
            FileWriter writer = new FileWriter(FileHelper.getFile(getContext(), new String[] { "suburb_" + suburb.getId() }));
            for (String record : records.values())
                writer.write(record + "\n");
            writer.close();
        } catch (IOException e) {
            return Job.Result.FAILURE;
        }

        Intent intent = new Intent("SCHEDULE_CHANGED");
        // Tells receivers which suburb's file changed.
        intent.putExtra("SUBURB_ID", suburb.getId());
        getContext().sendBroadcast(intent);
        return Job.Result.SUCCESS;
    }
}
