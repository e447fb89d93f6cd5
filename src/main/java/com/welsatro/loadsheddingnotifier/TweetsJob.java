/*
 * A background job that asks the server for messages after the newest stored "Eskom_SA" id, parses
 * the JSON array and inserts each row as a NotificationMessage. It returns FAILURE when no body
 * arrives or a row cannot be parsed.
 */
package com.welsatro.loadsheddingnotifier;

import com.evernote.android.job.Job;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

/**
 * Stores Eskom's messages that are newer than the latest one stored.
 */
public class TweetsJob extends Job {
    static String tweetsUrl = "http://loadshedding.eskom.co.za/tweets?since_id=";

    @Override
    protected Job.Result onRunJob(Job.Params params) {
        DatabaseHelper db = new DatabaseHelper(getContext());
        String body = EskomStatusJob.fetch(tweetsUrl + db.getLatestTweetId("Eskom_SA"));
        if (body == null)
            return Job.Result.FAILURE;
        try {
            JSONArray rows = new JSONArray(body);
            for (int i = 0; i < rows.length(); ++i) {
                JSONObject row = rows.getJSONObject(i);
                // The "time" field is read as milliseconds since the epoch, as Date(long) expects.
                db.insertTweet(new NotificationMessage(row.getLong("id"), new Date(row.getLong("time")), row.getString("author"), row.getString("text")));
            }
        } catch (JSONException e) {
            // Rows inserted before the bad one stay stored.
            return Job.Result.FAILURE;
        }
        // An empty array also counts as success.
        return Job.Result.SUCCESS;
    }
}
