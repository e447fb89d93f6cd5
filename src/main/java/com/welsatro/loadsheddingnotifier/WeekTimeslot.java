/*
 * A weekly slot parsed from "dayOfWeek,duration". rollForward moves start on 7 days and sets end
 * duration minutes after it. For example, a 150-minute slot starting at 10:00 ends at 12:30.
 */
package com.welsatro.loadsheddingnotifier;

import java.util.Calendar;

public class WeekTimeslot extends BaseTimeslot {
    int dayOfWeek;
    int duration;

    @Override
    public void setRawText(String rawText) {
        // "2,150" splits into dayOfWeek "2" and duration "150"; text without a comma makes
        // substring throw.
        int comma = rawText.indexOf(",");
        dayOfWeek = IntParser.parseOrDefault(rawText.substring(0, comma), 1);
        duration = IntParser.parseOrDefault(rawText.substring(comma+1), 0);
    }

    @Override
    public boolean rollForward() {
        start.add(Calendar.DAY_OF_YEAR, 7);
        // Cloned so that end is a separate Calendar from start.
        end = (Calendar) start.clone();
        end.add(Calendar.MINUTE, duration);
        return true;
    }

    @Override
    public String getRawText() {
        return Integer.valueOf(dayOfWeek).toString() + "," + Integer.valueOf(duration).toString();
    }
}
