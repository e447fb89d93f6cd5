package com.welsatro.loadsheddingnotifier;

import java.util.Calendar;

public class WeekTimeslot extends BaseTimeslot {
    int weekStage;
    int minuteOffset;

    @Override
    public void setRawText(String rawText) {
        // "2,150" splits into weekStage "2" and offset "150"; text without a comma makes substring
        // throw.
        int a = rawText.indexOf(",");
        weekStage = IntParser.parse(rawText.substring(0, a), 1);
        minuteOffset = IntParser.parse(rawText.substring(a+1), 0);
    }

    @Override
    public boolean computeEnd() {
        startTime.add(Calendar.DAY_OF_YEAR, 7);
        endTime = (Calendar) startTime.clone();
        endTime.add(Calendar.MINUTE, minuteOffset);
        return true;
    }

    @Override
    public String getRawText() {
        return Integer.valueOf(weekStage).toString() + "," + Integer.valueOf(minuteOffset).toString();
    }
}
