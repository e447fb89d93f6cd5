/*
 * Repeats a slot on one day of each month, skipping months too short to have that day.
 */
package com.welsatro.loadsheddingnotifier;

import java.util.Calendar;

/**
 * A slot that repeats on the same day of every month.
 */
public class MonthlyEntry extends BaseTimeslot {
    int dayOfMonth;
    int duration;

    /**
     * Moves to the next month that has dayOfMonth, as the loader picks the first one.
     */
    @Override
    public boolean rollForward() {
        // Moving to day 1 first keeps the month step from clamping the day. From 31 January with
        // dayOfMonth 31: February 1 (28 days, too short), then March 1, then March 31.
        start.set(Calendar.DAY_OF_MONTH, 1);
        do {
            start.add(Calendar.MONTH, 1);
        } while (start.getActualMaximum(Calendar.DAY_OF_MONTH) < dayOfMonth);
        start.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        end = (Calendar) start.clone();
        end.add(Calendar.MINUTE, duration);
        return true;
    }
}
