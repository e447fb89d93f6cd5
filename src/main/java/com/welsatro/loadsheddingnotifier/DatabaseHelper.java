/*
 * Stores load-shedding alerts and tweets in a local SQLite database and reads them back. Alerts go
 * into ActiveAlerts keyed by zone, alert type, stage, start and end times in epoch milliseconds,
 * and detail text. insertAlert, loadAlerts and deleteAlert all agree on that column layout, and
 * deleteAlert must match every stored field exactly. Tweets go into Tweets keyed by TweetID, and
 * each insert first prunes rows older than a week.
 */
package com.welsatro.loadsheddingnotifier;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.v4.util.Pair;
import android.util.Log;


import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper
{
    Context context;

    public DatabaseHelper(Context context)
    {
        // Schema version 2 is passed here; a database still at version 1 gets the Tweets table
        // added in onUpgrade.
        super(context, "loadsheddingdb.s3db", null, 2);
        this.context = context;
    }

    /**
     * Fills outSet with one (zoneId, timeslot) pair per ActiveAlerts row of the given type and
     * returns the number of rows read. Each start and end value is turned back into a Calendar
     * from its stored milliseconds.
     */
    public int loadAlerts(int alertType, HashSet<Pair<Integer, BaseTimeslot>> outSet)
    {
        outSet.clear();

        SQLiteDatabase db = getReadableDatabase();
        Cursor query = db.rawQuery("SELECT ZoneID, StageID, StartTime, EndTime, Details FROM ActiveAlerts WHERE AlertType=" + alertType, null);

        // On an empty cursor isAfterLast is already true after moveToFirst, so the loop is skipped
        // and outSet stays empty.
        query.moveToFirst();
        while(!query.isAfterLast())
        {
            int zoneId     = query.getInt(0);
            int stage      = query.getInt(1);
            long start     = query.getLong(2);
            long end       = query.getLong(3);
            String details = query.getString(4);

            // Anonymous subclass so a stored alert can be rebuilt. A loaded timeslot has no cycle
            // to step forward.
            BaseTimeslot stageInfo = new BaseTimeslot()
            {
                @Override
                public boolean rollForward()
                {
                    return false;
                }
            };
            stageInfo.stage = stage;
            stageInfo.start = Calendar.getInstance();
            stageInfo.start.setTimeInMillis(start);
            stageInfo.end = Calendar.getInstance();
            stageInfo.end.setTimeInMillis(end);
            stageInfo.setRawText(details);
            Log.d("db", "Loaded alert: " + zoneId + ", " + alertType +", " +stageInfo.stage + ", " + stageInfo.start.getTimeInMillis() + ", " + stageInfo.end.getTimeInMillis());
            outSet.add(new Pair<>(zoneId, stageInfo));

            query.moveToNext();
        }

        // This counts cursor rows, not the entries kept in outSet, so the two can differ if two
        // pairs compare equal in the set.
        int count = query.getCount();
        query.close();
        return count;
    }

    /**
     * Returns the highest TweetID stored for the author, with a floor of 1. With no matching rows,
     * MAX yields a NULL, which getLong reads as 0 and is raised to 1. Any exception also leaves 1.
     */
    public long getLatestTweetId(String tweetAuthor)
    {
        long id = 1;
        try
        {
            SQLiteDatabase db = getReadableDatabase();
            Cursor query = db.rawQuery("SELECT MAX(TweetID) FROM Tweets WHERE TweetAuthor = ?", new String[] { tweetAuthor });
            if (query.moveToFirst())
            {
                id = query.getLong(0);
            }
            query.close();
        }
        catch(Exception e)
        {
            Log.e("loadsheddingdb", e.getMessage());
        }
        if(id == 0)
            id = 1;
        return id;
    }

    /**
     * An empty author string means no WHERE clause, so tweets from every author are loaded.
     */
    public long loadTweets(List<NotificationMessage> outSet)
    {
        return loadTweets(outSet, "");
    }

    /**
     * Rows are read in descending TweetID order, so maxId ends up holding the id of the last row
     * read, which is the smallest id. For ids 30, 20 and 10 it returns 10, and with no rows it
     * returns 1.
     */
    public long loadTweets(List<NotificationMessage> outSet, String tweetAuthor)
    {
        outSet.clear();

        SQLiteDatabase db = getReadableDatabase();
        String query = "SELECT TweetID, TweetTime, TweetAuthor, TweetText FROM Tweets";
        String[] args = null;
        // A null author would throw here; callers pass an empty string to mean all authors.
        if(tweetAuthor.length() > 0)
        {
            query += " WHERE TweetAuthor = ?";
            args = new String[] { tweetAuthor };
        }
        query += " ORDER BY TweetID DESC";

        Cursor cursor = db.rawQuery(query, args);

        long maxId = 1;
        cursor.moveToFirst();
        while(!cursor.isAfterLast())
        {
            maxId = cursor.getLong(0);
            Date time = new Date(cursor.getLong(1));
            String author = cursor.getString(2);
            String text = cursor.getString(3);

            outSet.add(new NotificationMessage(maxId, time, author, text));
            cursor.moveToNext();
        }
        cursor.close();

        Log.d("db", "Loaded tweets: " + maxId + ", " + outSet.size());
        return maxId;
    }

    public void clearAlerts()
    {
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("DELETE FROM ActiveAlerts");
        Log.d("db", "Cleared all alerts from database");
    }

    public void insertAlert(int alertType, int zoneId, BaseTimeslot timeslot)
    {
        SQLiteDatabase db = getWritableDatabase();
        // The numeric fields are concatenated into the SQL, while Details is bound as a parameter.
        // deleteAlert uses the same String.valueOf conversion, so its equality test on Details
        // matches what was stored here.
        db.execSQL("INSERT INTO ActiveAlerts (ZoneID, AlertType, StageID, StartTime, EndTime, Details) VALUES (" + zoneId + "," + alertType + "," + timeslot.stage + "," + timeslot.start.getTimeInMillis() + "," + timeslot.end.getTimeInMillis() + ", ?)", new Object[] { String.valueOf(timeslot.getRawText()) });
        Log.d("db", "Added alert: " + zoneId + ", " + alertType + ", " + timeslot.stage + ", " + timeslot.start.getTimeInMillis() + ", " + timeslot.end.getTimeInMillis());
    }

    public void insertTweet(NotificationMessage message)
    {
        try {
            // The prune runs before the insert, so old rows are removed even when the insert then
            // fails.
            SQLiteDatabase db = getWritableDatabase();
            {
                //Delete entries older than 7 days
                Calendar threshold = Calendar.getInstance();
                // Example: when this runs, the threshold is the current time minus 7 days, in
                // epoch milliseconds. TweetTime values below it are removed.
                threshold.add(Calendar.DATE, -7);
                db.execSQL("DELETE FROM Tweets WHERE TweetTime < " + threshold.getTimeInMillis());
            }
            // TweetID is the primary key, so inserting an id that already exists throws. The catch
            // below logs the error and the existing row is kept.
            db.execSQL("INSERT INTO Tweets (TweetID, TweetTime, TweetAuthor, TweetText) VALUES (" + message.id + "," + message.time.getTime() + ", ?, ?);", new Object[] { String.valueOf(message.author), String.valueOf(message.text) });
            Log.d("db", "Added tweet: " + message.id);
        } catch (Exception e)
        {
            Log.e("loadsheddingdb", e.getMessage());
        }
    }

    public void deleteAlert(int alertType, int zoneId, BaseTimeslot timeslot)
    {
        SQLiteDatabase db = getWritableDatabase();
        // Only rows whose zone, type, stage, start, end and detail text all equal the given
        // timeslot are removed. A timeslot whose times have changed since insertion deletes
        // nothing.
        db.execSQL("DELETE FROM ActiveAlerts WHERE ZoneID = " + zoneId + " AND AlertType = " + alertType + " AND StageID = " + timeslot.stage + " AND StartTime = " + timeslot.start.getTimeInMillis() + " AND EndTime = " + timeslot.end.getTimeInMillis() + " AND Details = ?", new Object[] { String.valueOf(timeslot.getRawText()) });
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        /*
            ID : Auto increment primary key
         */
        db.execSQL("CREATE TABLE ActiveAlerts (ID INTEGER PRIMARY KEY AUTOINCREMENT, ZoneID INTEGER NOT NULL, AlertType INTEGER NOT NULL, StageID INTEGER NOT NULL, StartTime INTEGER NOT NULL, EndTime INTEGER NOT NULL, Details TEXT)");
        // The Tweets table is created here for new installs; onUpgrade creates the same table for
        // databases moving up from version 1.
        db.execSQL("CREATE TABLE Tweets (TweetID INTEGER PRIMARY KEY, TweetTime INTEGER, TweetAuthor TEXT, TweetText TEXT);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int from, int to)
    {
        // Only an upgrade that starts at version 1 creates Tweets; any other from and to pair
        // leaves the schema unchanged.
        if(to > from && from == 1)
            db.execSQL("CREATE TABLE Tweets (TweetID INTEGER PRIMARY KEY, TweetTime INTEGER,TweetAuthor TEXT, TweetText TEXT);");
    }
}
