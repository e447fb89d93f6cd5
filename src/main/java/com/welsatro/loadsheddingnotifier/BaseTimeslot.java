package com.welsatro.loadsheddingnotifier;

import android.util.Log;

import java.util.Calendar;

public abstract class BaseTimeslot {
    public int stage = -1;
    public Calendar startTime = null;
    public Calendar endTime = null;
    public String notes = "";
    public String summary = "";

    String rawText = "";

    public void setRawText(String rawText) {
        this.rawText = rawText;
    }

    public String getRawText() {
        return rawText;
    }

    public abstract boolean computeEnd();

    /**
     * startTime and endTime must be set on both objects or this throws NullPointerException;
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
        if (startTime.getTimeInMillis() != ts.startTime.getTimeInMillis())
            return false;
        if (endTime.getTimeInMillis() != ts.endTime.getTimeInMillis())
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 1;
        hash = hash * 31 + this.getRawText().hashCode();
        hash = hash * 31 + stage;
        hash = hash * 31 + (int) this.startTime.getTimeInMillis();
        hash = hash * 31 + (int) this.endTime.getTimeInMillis();

        Log.d("timeslot", "hashcode: " + stage + " " + getRawText() + " " + hash);
        return hash;
    }
}
