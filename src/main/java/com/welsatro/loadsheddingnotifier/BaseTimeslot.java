/*
 * Holds the shared state of a recurring load-shedding slot: stage, start and end times, labels,
 * and a raw text that subclasses parse into their own fields. Subclasses advance the slot by one
 * period through rollForward. equals and hashCode both use the raw text, stage, start and end, so
 * equal slots hash alike.
 */
package com.welsatro.loadsheddingnotifier;

import android.util.Log;

import java.util.Calendar;

public abstract class BaseTimeslot {
    /**
     * A stage of -1 and null start/end mean the slot has not been filled in yet. equals and
     * hashCode need start and end set.
     */
    public int stage = -1;
    public Calendar start = null;
    public Calendar end = null;
    public String dayLabel = "";
    public String stageName = "";
    public String summary = "";

    String rawText = "";

    public void setRawText(String rawText) {
        this.rawText = rawText;
    }

    public String getRawText() {
        return rawText;
    }

    public abstract boolean rollForward();

    /**
     * start and end must be set on both objects or this throws NullPointerException;
     * getRawText lets subclasses compare their derived text.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;
        BaseTimeslot ts = (BaseTimeslot)obj;
        if (!getRawText().equals(ts.getRawText()))
            return false;
        if (stage != ts.stage)
            return false;
        if (start.getTimeInMillis() != ts.start.getTimeInMillis())
            return false;
        if (end.getTimeInMillis() != ts.end.getTimeInMillis())
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 1;
        hash = hash * 31 + this.getRawText().hashCode();
        hash = hash * 31 + stage;
        // Casting the millis to int keeps only the low 32 bits, but equal timestamps still give
        // equal hashes.
        hash = hash * 31 + (int) this.start.getTimeInMillis();
        hash = hash * 31 + (int) this.end.getTimeInMillis();

        // Logs every hash computation, for example on each HashSet or HashMap lookup.
        Log.d("timeslot", "hashcode: " + stage + " " + getRawText() + " " + hash);
        return hash;
    }
}
