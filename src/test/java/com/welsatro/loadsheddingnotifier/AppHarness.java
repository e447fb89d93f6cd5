/*
 * A test helper that starts an EskomStandIn server from a data file and points every static
 * service address of the app at it. It also drives the android-job library's requests through
 * PlatformJobService. Tests call startEskom before anything fetches, and they stop the returned
 * server themselves.
 */
package com.welsatro.loadsheddingnotifier;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;
import com.evernote.android.job.v21.PlatformJobService;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import eskomstandin.EskomStandIn;

/**
 * Test helper: the Eskom stand-in with the app's addresses pointed at it, and pending jobs run as
 * the system would run them.
 */
public class AppHarness {
    public static EskomStandIn startEskom() throws IOException {
        // Reads stubs/eskom-data.txt relative to the working directory.
        EskomStandIn eskom = new EskomStandIn(new File("stubs/eskom-data.txt"));
        eskom.start();
        String base = eskom.baseUrl();
        // Only the base changes; each path and query stays as the app's own, as
        // SuburbSearchDialog.searchUrl and TweetsJob.tweetsUrl show, so the server must answer
        // those same paths.
        SuburbLoader.suburbUrl = base + "/LoadShedding/GetSurburbData/?pageSize=10000&pageNum=1&searchTerm=&id=";
        EskomStatusJob.statusUrl = base + "/LoadShedding/GetStatus";
        EskomStatusJob.gridStatusUrl = base + "/LoadShedding/GetGridStatus";
        LoadSheddingScheduleService.scheduleUrl = base + "/LoadShedding/GetScheduleM/";
        SuburbSearchDialog.searchUrl = base + "/LoadShedding/FindSuburbs?maxResults=300&searchText=";
        TweetsJob.tweetsUrl = base + "/tweets?since_id=";
        return eskom;
    }

    /**
     * Runs each pending job once, including those that the runs schedule, and delivers the
     * broadcasts they send. Returns the tags run.
     */
    public static Set<String> runPendingJobs() {
        // Job ids already handled; a job runs at most once here even if it stays scheduled.
        Set<Integer> done = new HashSet<>();
        Set<String> tags = new HashSet<>();
        PlatformJobService service = Robolectric.setupService(PlatformJobService.class);
        boolean ran = true;
        // The loop ends only when a whole pass meets no id outside done; any new id, pending or
        // not, forces one more pass.
        while (ran) {
            ran = false;
            for (JobRequest request : JobManager.instance().getAllJobRequests()) {
                if (!done.add(request.getJobId()))
                    continue;
                JobProxy.Common common = new JobProxy.Common(service, new JobCat("test"), request.getJobId());
                // Only a request still pending is executed and has its tag recorded.
                JobRequest pending = common.getPendingRequest(true, true);
                if (pending != null) {
                    common.executeJobRequest(pending, null);
                    tags.add(request.getTag());
                }
                ran = true;
            }
            // Lets main-looper work posted by the jobs finish before the job list is read again.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return tags;
    }
}
