/*
 * Holds a stage, a start and end Calendar, a ready flag and a second value. parse fills stage and
 * second from a "stage,second" string.
 */
package com.welsatro.loadsheddingnotifier;

import java.util.Calendar;

public class StatusWindow
{
    public Calendar start = Calendar.getInstance();
    public Calendar end = Calendar.getInstance();
    public boolean ready = false;
    public int stage = 0;
    int second = 0;

    public void parse(String element)
    {
        // "3,45" sets stage 3 and second 45. A string without a comma gives indexOf -1, and
        // substring(0, -1) then throws StringIndexOutOfBoundsException.
        int comma = element.indexOf(",");
        stage = IntParser.parseOrDefault(element.substring(0, comma), 0);
        second = IntParser.parseOrDefault(element.substring(comma + 1), 0);
    }
}
