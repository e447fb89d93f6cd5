/*
 * Repeats a slot every 5 days. Each rollForward moves the start 5 days on and rebuilds the end
 * from it.
 */
package com.welsatro.loadsheddingnotifier;

import java.util.Calendar;

/**
 * A slot of the five-day cycle; one step moves 5 days, and the loader adds copies 5 to 25 days
 * later.
 */
public class FiveDayEntry extends BaseTimeslot {
    int cycleDay;
    int duration;

    @Override
    public boolean rollForward() {
        start.add(Calendar.DAY_OF_YEAR, 5);
        // The end is rebuilt from start plus duration minutes rather than moved on its own. For
        // example, a 150-minute slot at 22:00 ends at 00:30 the next day.
        end = (Calendar) start.clone();
        end.add(Calendar.MINUTE, duration);
        return true;
    }
}
