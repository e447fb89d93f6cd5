/*
 * Fetches Eskom's stage and grid status over HTTP in a one-off job and reports both to the app in
 * one "STATUS_CHANGED" broadcast. fetch returns null on any failure, so callers tell failure apart
 * from content. A stage read without errors is also stored as "last_status", which CheckAlertsJob
 * falls back on.
 */
package com.welsatro.loadsheddingnotifier;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches Eskom's status and grid status and broadcasts them as "STATUS_CHANGED".
 */
public class EskomStatusJob extends Job {
    static String statusUrl = "http://loadshedding.eskom.co.za/LoadShedding/GetStatus";
    static String gridStatusUrl = "http://loadshedding.eskom.co.za/LoadShedding/GetGridStatus";

    /**
     * A one-off request that runs as soon as it can; setUpdateCurrent makes a pending request with
     * the same tag be replaced rather than duplicated.
     */
    public static void schedule() {
        new JobRequest.Builder("GET_ESKOM_STATUS_JOB_TAG").
                startNow().
                setUpdateCurrent(true).
                build().
                schedule();
    }

    /**
     * The trimmed body of a 200 answer, or null when the service gives none.
     */
    static String fetch(String address) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
            // Waits at most 15 seconds to connect and 15 seconds between reads, so a stalled
            // server ends in null rather than a hung job.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            try {
                if (conn.getResponseCode() != 200)
                    return null;
                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                StringBuilder sb = new StringBuilder();
                String line;
                // Lines are joined with '\n', and trim then removes the final newline and any
                // outer spaces, so a body of "3\n" comes back as "3".
                while ((line = in.readLine()) != null)
                    sb.append(line).append('\n');
                in.close();
                return sb.toString().trim();
            } finally {
                // Runs on every path, including the early return for a non-200 code.
                conn.disconnect();
            }
        } catch (IOException e) {
            // Covers a bad address, a timeout and a read failure alike.
            return null;
        }
    }

    @Override
    protected Job.Result onRunJob(Job.Params params) {
        String body = fetch(statusUrl);
        // No answer is a connection error (-1); an answer that is not a number is a response error.
        MainActivity.status.setStage(body == null ? -1 : IntParser.parseOrDefault(body, 0));
        // Only a clean reading is stored, so "last_status" keeps the last good stage across failed
        // fetches.
        if (!MainActivity.status.connectionError && !MainActivity.status.responseError)
            PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putInt("last_status", MainActivity.status.stage).commit();

        Intent intent = new Intent("STATUS_CHANGED");
        intent.putExtra("STAGE_NUMBER", MainActivity.status.stage);
        intent.putExtra("CONNECTION_ERROR", MainActivity.status.connectionError);
        intent.putExtra("RESPONSE_ERROR", MainActivity.status.responseError);
        // Fetched after the status, so a failed grid fetch leaves the stage extras as they are and
        // only omits GRID_STATUS.
        String gridStatus = fetch(gridStatusUrl);
        // StatusWindow.parse needs the "a,b" form
        if (gridStatus != null && gridStatus.contains(","))
            intent.putExtra("GRID_STATUS", gridStatus);
        // Sent even when both fetches failed, so receivers see the error flags.
        getContext().sendBroadcast(intent);
        return Job.Result.SUCCESS;
    }
}
