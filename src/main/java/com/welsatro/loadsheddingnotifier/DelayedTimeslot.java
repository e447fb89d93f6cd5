/*
 * A slot that repeats every 8 days. setRawText parses "cycleDay,duration" and getRawText rebuilds
 * that text from the parsed fields. rollForward moves start on 8 days and sets end duration
 * minutes later.
 */
package com.welsatro.loadsheddingnotifier;

import java.util.Calendar;

public class DelayedTimeslot extends BaseTimeslot {
    int cycleDay;
    int duration;

    @Override
    public void setRawText(String rawText) {
        // Expects "cycleDay,duration", e.g. "3,120" splits into "3" and "120"; with no comma,
        // substring throws StringIndexOutOfBoundsException.
        int comma = rawText.indexOf(",");
        // 1 and 0 are the values handed to parseOrDefault for cycleDay and duration.
        cycleDay = IntParser.parseOrDefault(rawText.substring(0, comma), 1);
        duration = IntParser.parseOrDefault(rawText.substring(comma+1), 0);
    }

    @Override
    public boolean rollForward() {
        start.add(Calendar.DAY_OF_YEAR, 8);
        // end is a clone, so later shifts of start do not move end as well.
        end = (Calendar) start.clone();
        end.add(Calendar.MINUTE, duration);
        return true;
    }

    @Override
    public String getRawText() {
        // The text is rebuilt from parsed ints, so "03,120" compares equal to "3,120" in equals.
        return Integer.valueOf(cycleDay).toString() + "," + Integer.valueOf(duration).toString();
    }

    /**
     * Same as rollForward: one 8-day step.
     */
    public boolean advanceCycle() {
        start.add(Calendar.DAY_OF_YEAR, 8);
        end = (Calendar) start.clone();
        end.add(Calendar.MINUTE, duration);
        return true;
    }

}
