/*
 * Orders BaseTimeslot objects by start time, earliest first. Both start fields must be set, and
 * any other object type fails the cast.
 */
package com.welsatro.loadsheddingnotifier;

import java.util.Comparator;

public class TimeslotDateComparator implements Comparator {
    @Override
    public int compare(Object a, Object b) {
        return compareStartTimes((BaseTimeslot)a, (BaseTimeslot)b);
    }

    public int compareStartTimes(BaseTimeslot a, BaseTimeslot b) {
        return a.start.compareTo(b.start);
    }
}
