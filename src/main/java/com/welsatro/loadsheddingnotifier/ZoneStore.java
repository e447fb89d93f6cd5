/*
 * Keeps a list of zones in numbered preference files named zone_1, zone_2 and so on, with the
 * count held in num_zones in the default preferences. saveZone appends a new file at count plus
 * one, saveZoneAt rewrites the name and quiet times of an existing file, and loadZone reads a file
 * back into a Zone. Quiet times are flattened into keys that carry their list index, and
 * quiet_times holds how many were written.
 */
package com.welsatro.loadsheddingnotifier;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;

public class ZoneStore {

    public static class Zone {
        public String zoneName = "";

        public int zone = -1;
        public String cityName = "";

        public int suburbId = -1;

        String zoneProvince = "";

        /**
         * A start and end time of day, plus a bit mask of days.
         */
        static class QuietTime {
            int days = 0;
            int startHour = 0;
            int startMinute = 0;
            int endHour = 0;
            int endMinute = 0;

            public String formatRange() {
                // For example, 8, 5, 17 and 30 give "08:05 - 17:30".
                return String.format("%02d:%02d - %02d:%02d", startHour, startMinute, endHour, endMinute);
            }

            public boolean isDayActive(int day) {
                // True only when every bit of day is set in days, so a value with several bits
                // needs all of them, and 0 always gives true.
                return (days & day) == day;
            }
        }

        ArrayList<QuietTime> quietTimes = new ArrayList<>();

        /**
         * suburb and scheduleId are not restored by loadZone.
         */
        Suburb suburb = null;
        int scheduleId = -1;

        @Override
        public String toString() {
            return zoneName;
        }
    }

    public static Zone loadZone(Context context, int location) {
        SharedPreferences pref = context.getSharedPreferences("zone_" + location, Context.MODE_MULTI_PROCESS);
        Zone zone = new Zone();
        zone.zoneName = pref.getString("zone_name", "");
        zone.suburbId = pref.getInt("suburb_id", -1);
        zone.zoneProvince = pref.getString("zone_province", "");
        zone.cityName = pref.getString("city_name", "");
        // A missing zone key reads as 0 here, not the -1 the field starts with.
        zone.zone = pref.getInt("zone", 0);
        // Only the first quiet_times entries are read, so any leftover indexed keys beyond that
        // count are ignored.
        int quietTimeCount = pref.getInt("quiet_times", 0);
        for(int i = 0; i < quietTimeCount; ++i) {
            Zone.QuietTime time = new Zone.QuietTime();
            String baseline = "quiet_time_" + i + "_";
            time.days = pref.getInt(baseline + "days", 0);
            time.startHour = pref.getInt(baseline + "start_hour", 0);
            time.startMinute = pref.getInt(baseline + "start_minute", 0);
            time.endHour = pref.getInt(baseline + "end_hour", 0);
            time.endMinute = pref.getInt(baseline + "end_minute", 0);
            zone.quietTimes.add(time);
        }

        return zone;
    }


    static void saveZone(Context context, Zone entry) {
        SharedPreferences defaultPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        int location = defaultPreferences.getInt("num_zones", 0);
        // The new zone takes index num_zones + 1, and the count is committed before the zone's own
        // keys are written.
        ++location;
        defaultPreferences.edit().putInt("num_zones", location).commit();
        SharedPreferences zonePreferences = context.getSharedPreferences("zone_" + location, Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = zonePreferences.edit();
        // entry.suburb must be non-null here. A suburb id of 0 or more stores the suburb id and
        // province; otherwise the city name and zone number are stored instead.
        if(entry.suburb.getId() >= 0) {
            editor.putInt("suburb_id", entry.suburb.getId()).commit();
            editor.putString("zone_province", entry.zoneProvince).commit();
        } else {
            zonePreferences.edit().putString("city_name", entry.cityName).commit();
            zonePreferences.edit().putInt("zone", entry.zone).commit();
        }

        writeZone(editor, entry);
    }

    static void saveZoneAt(Context context, Zone zone, int location) {
        SharedPreferences preferences = context.getSharedPreferences("zone_" + location, Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        // Only the name and quiet times are written, so suburb, city and zone keys already in the
        // file stay as they were.
        writeZone(editor, zone);
    }

    private static void writeZone(SharedPreferences.Editor editor, Zone entry) {
        editor.putString("zone_name", entry.zoneName).commit();
        editor.putInt("quiet_times", entry.quietTimes.size()).commit();
        for(int i = 0; i < entry.quietTimes.size(); ++i) {
            Zone.QuietTime time = entry.quietTimes.get(i);
            String preferenceName = "quiet_time_" + i + "_";
            editor.putInt(preferenceName + "days", time.days).commit();
            editor.putInt(preferenceName + "start_hour", time.startHour).commit();
            editor.putInt(preferenceName + "start_minute", time.startMinute).commit();
            editor.putInt(preferenceName + "end_hour", time.endHour).commit();
            editor.putInt(preferenceName + "end_minute", time.endMinute).commit();
        }
    }
}
