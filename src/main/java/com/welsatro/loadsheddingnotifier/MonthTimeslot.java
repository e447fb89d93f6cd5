package com.welsatro.loadsheddingnotifier;

import java.util.Calendar;

public class MonthTimeslot extends BaseTimeslot {
    int monthStage;
    int weekIndex;
    int minuteOffset;

    @Override
    public void setRawText(String rawText) {
        // Three fields, "stage,week,offset", e.g. "2,1,90"; fewer than two commas makes substring
        // throw.
        int a = rawText.indexOf(",");
        monthStage = IntParser.parse(rawText.substring(0, a), 1);
        rawText = rawText.substring(a+1);
        a = rawText.indexOf(",");
        weekIndex = IntParser.parse(rawText.substring(0, a), 1);
        minuteOffset = IntParser.parse(rawText.substring(a+1), 0);
    }

    @Override
    public boolean computeEnd() {
        startTime.add(Calendar.DAY_OF_YEAR, 49);
        endTime = (Calendar) startTime.clone();
        endTime.add(Calendar.MINUTE, minuteOffset);
        return true;
    }

    @Override
    public String getRawText() {
        return Integer.valueOf(monthStage).toString() + "," + Integer.valueOf(weekIndex).toString() + "," + Integer.valueOf(minuteOffset).toString();
    }
}
