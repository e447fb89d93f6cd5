package com.welsatro.loadsheddingnotifier;

import java.util.Calendar;

public class DelayedTimeslot extends BaseTimeslot {
    int stage2;
    int minuteOffset;

    @Override
    public void setRawText(String rawText) {
        // Expects "stage,offset", e.g. "3,120" splits into "3" and "120"; with no comma, substring
        // throws StringIndexOutOfBoundsException.
        int a = rawText.indexOf(",");
        stage2 = IntParser.parseOrDefault(rawText.substring(0, a), 1);
        minuteOffset = IntParser.parseOrDefault(rawText.substring(a+1), 0);
    }

    @Override
    public boolean rollForward() {
        start.add(Calendar.DAY_OF_YEAR, 8);
        end = (Calendar) start.clone();
        end.add(Calendar.MINUTE, minuteOffset);
        return true;
    }

    @Override
    public String getRawText() {
        return Integer.valueOf(stage2).toString() + "," + Integer.valueOf(minuteOffset).toString();
    }

    /**
     * Same as rollForward: one 8-day step.
     */
    public boolean advanceCycle() {
        start.add(Calendar.DAY_OF_YEAR, 8);
        end = (Calendar) start.clone();
        end.add(Calendar.MINUTE, minuteOffset);
        return true;
    }

}
