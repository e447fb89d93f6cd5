/*
 * Base for entries in a sorted timeslot list. Order comes from comparing date keys as strings and,
 * on a tie, sort keys, so subclasses must format both keys to sort in the intended order.
 */
package com.welsatro.loadsheddingnotifier;

import android.app.Activity;

public abstract class Timeslot implements Comparable<Object> {
    public abstract int getPriority();
    public abstract String getDateKey();
    public abstract String getSortKey();
    public abstract String getLabel();
    public abstract String getMessage();
    public abstract boolean isToday();
    public abstract void attachTo(Activity activity);
    public abstract boolean isSelectable();

    /**
     * Returns -1 unless a subclass overrides it.
     */
    public int getIndex() {
        return -1;
    }

    public int compareWith(Timeslot timeslot) {
        int res = getDateKey().compareTo(timeslot.getDateKey());
        if (res==0)
            return getSortKey().compareTo(timeslot.getSortKey());
        return res;
    }

    @Override
    public int compareTo(Object timeslot) {
        // The argument must be a Timeslot, or the cast throws ClassCastException.
        return compareWith((Timeslot)timeslot);
    }
}
