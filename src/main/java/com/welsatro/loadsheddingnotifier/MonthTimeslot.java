/*
 * A slot that repeats every 49 days, which is seven weeks, parsed from "dayOfWeek,week,duration".
 * rollForward moves start on 49 days and sets end duration minutes after it.
 */
package com.welsatro.loadsheddingnotifier;

import java.util.Calendar;

public class MonthTimeslot extends BaseTimeslot {
    int dayOfWeek;
    int week;
    int duration;

    @Override
    public void setRawText(String rawText) {
        // Three fields, "dayOfWeek,week,duration", e.g. "2,1,90"; fewer than two commas makes
        // substring throw.
        int comma = rawText.indexOf(",");
        dayOfWeek = IntParser.parseOrDefault(rawText.substring(0, comma), 1);
        // Traced for "2,1,90": dayOfWeek is 2, and the rest "1,90" then gives week 1 and duration
        // 90.
        rawText = rawText.substring(comma+1);
        comma = rawText.indexOf(",");
        week = IntParser.parseOrDefault(rawText.substring(0, comma), 1);
        duration = IntParser.parseOrDefault(rawText.substring(comma+1), 0);
    }

    @Override
    public boolean rollForward() {
        start.add(Calendar.DAY_OF_YEAR, 49);
        // end is cloned from start so the two Calendars stay separate objects.
        end = (Calendar) start.clone();
        end.add(Calendar.MINUTE, duration);
        return true;
    }

    @Override
    public String getRawText() {
        // Rebuilt from the three parsed values, so equals compares normalised numbers.
        return Integer.valueOf(dayOfWeek).toString() + "," + Integer.valueOf(week).toString() + "," + Integer.valueOf(duration).toString();
    }
}
