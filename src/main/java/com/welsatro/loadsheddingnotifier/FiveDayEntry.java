package com.welsatro.loadsheddingnotifier;

import java.util.Calendar;

/**
 * A slot of the five-day cycle; the loader adds copies 5 to 25 days later, so one step moves 30
 * days.
 */
public class FiveDayEntry extends BaseTimeslot {
    int stage2;
    int minuteOffset;

    @Override
    public boolean computeEnd() {
        start.add(Calendar.DAY_OF_YEAR, 30);
        end = (Calendar) start.clone();
        end.add(Calendar.MINUTE, minuteOffset);
        return true;
    }
}
