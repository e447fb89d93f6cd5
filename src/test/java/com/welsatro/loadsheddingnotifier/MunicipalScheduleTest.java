/*
 * Tests the municipal schedules shipped with the app. They are loaded into ZoneSchedule, repeating
 * cycles are rolled forward so the first slot of each stage has not yet ended, stages 5 to 8 can
 * be trimmed, and the result is shown in the ScheduleFragment2 tab. Cycle checks count days from
 * BASE, so the expectations hold on whatever day the tests run. ZoneTests supplies the context,
 * zone storage, activity start and tab helpers.
 */
package com.welsatro.loadsheddingnotifier;

import static com.welsatro.loadsheddingnotifier.ZoneTests.*;
import static org.junit.Assert.*;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.welsatro.loadsheddingnotifier.schedule.BaseZoneFragment;
import com.welsatro.loadsheddingnotifier.schedule.ScheduleFragment2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MunicipalScheduleTest {
    /**
     * Epoch day of a fixed reference date; a cycle position is the day count from it modulo the
     * cycle length.
     */
    private static final long BASE = LocalDate.of(2024, 1, 1).toEpochDay();

    private static long day(Calendar c) {
        // Uses only the year, month and day, so time of day does not affect the count; Calendar
        // months are zero-based, hence the plus one.
        return LocalDate.of(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)).toEpochDay();
    }

    private static int stage(BaseTimeslot slot) {
        // Stage names must have the form "Stage n", so the number follows the first six
        // characters.
        return Integer.parseInt(slot.stageName.substring(6));
    }

    /** Stage n: copies slots step days apart, the first offsets[n] days after 2024-01-01 mod period, the next not yet ended. */
    private static void checkCycle(ZoneSchedule schedule, long before, int[] offsets, int copies, int step, int period) {
        // Together with the earlier time, this brackets the load, so the checks tolerate the clock
        // moving during loading.
        long after = System.currentTimeMillis();
        // offsets[0] is unused. Stages run from 1 to offsets.length - 1, and each has copies
        // slots.
        assertEquals((offsets.length - 1) * copies, schedule.entries.size());
        for (int n = 1; n < offsets.length; ++n) {
            List<BaseTimeslot> slots = new ArrayList<>();
            for (BaseTimeslot slot : schedule.entries)
                if (stage(slot) == n)
                    slots.add(slot);
            assertEquals(copies, slots.size());
            BaseTimeslot first = slots.get(0);
            // The first slot of stage n must fall on cycle day offsets[n].
            assertEquals(first.stageName, offsets[n], Math.floorMod(day(first.start) - BASE, period));
            // The slot must not have ended before loading began, yet its end moved back one period
            // must fall before loading finished. So the loader picked the earliest occurrence
            // still current, not a later one.
            assertTrue(first.end.getTimeInMillis() >= before);
            Calendar earlier = (Calendar) first.end.clone();
            earlier.add(Calendar.DAY_OF_YEAR, -period);
            assertTrue(earlier.getTimeInMillis() < after);
            for (int k = 1; k < copies; ++k) {
                // Later copies follow k*step days after the first and keep its start and end clock
                // times; for example, the eight-day loader gives 4 copies 8 days apart.
                assertEquals(step * k, day(slots.get(k).start) - day(first.start));
                assertEquals(String.format("%tR %tR", first.start, first.end), String.format("%tR %tR", slots.get(k).start, slots.get(k).end));
            }
        }
    }

    @Test
    public void tabShowsMunicipalSchedule() {
        storeZones(new Object[] { "City of Cape Town - Zone 1", "City of Cape Town", 1 });
        MainActivity activity = startMain(92);
        assertEquals(Arrays.asList("CITY OF CAPE TOWN - ZONE 1"), tabs(activity));
        ScheduleFragment2 tab = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            if (fragment instanceof ScheduleFragment2)
                tab = (ScheduleFragment2) fragment;
        RecyclerView list = (RecyclerView) tab.getView();
        assertTrue(list.getChildCount() > 0);
        for (int i = 0; i < list.getChildCount(); ++i)
            assertTrue(((TextView) list.getChildAt(i).findViewById(R.id.text_time)).getText().toString()
                    .matches("(00:00 - 02:30|06:00 - 08:00|10:00 - 12:30|14:00 - 16:00|18:00 - 20:30|20:00 - 22:00|04:00 - 06:30|12:00 - 14:00|16:00 - 18:30|08:30 - 10:30)"));
        String label = ((TextView) list.getChildAt(0).findViewById(R.id.date_separator)).getText().toString();
        // The first row's date label is Today, Tomorrow, or a weekday followed by a year-month-day
        // date.
        assertTrue(label, label.matches("Today|Tomorrow|[A-Z][a-z]+day - \\d{4}-\\d\\d-\\d\\d"));
    }

    @Test
    public void cycleLoadersRollPastSlotsForward() {
        long before = System.currentTimeMillis();
        ZoneSchedule weekday = new ZoneSchedule();
        weekday.loadRawDayOfWeek(context(), "buffalo_city_zone1", true);
        // The arguments are stage offsets, copies, step and period. Day-of-week uses a 7-day
        // period with one copy per stage, and weekly uses a 49-day cycle. Eight-day gives 4 copies
        // 8 days apart, and five-day gives 6 copies 5 days apart, with stages 6 to 8 reusing
        // offsets 0, 2 and 4.
        checkCycle(weekday, before, new int[] { 0, 6, 0, 1, 2, 3, 4, 5, 6 }, 1, 0, 7);
        ZoneSchedule weekly = new ZoneSchedule();
        weekly.loadRawWeekly(context(), "umhlathuze_zone1");
        checkCycle(weekly, before, new int[] { 0, 0, 3, 8, 16, 25, 33, 41, 42 }, 1, 0, 49);
        ZoneSchedule eightDay = new ZoneSchedule();
        eightDay.loadRawEightDay(context(), "pe_zone1", true);
        checkCycle(eightDay, before, new int[] { 0, 0, 1, 2, 3, 4, 5, 6, 7 }, 4, 8, 8);
        ZoneSchedule fiveDay = new ZoneSchedule();
        fiveDay.loadRawFiveDay(context(), "abaqulusi_zone1");
        checkCycle(fiveDay, before, new int[] { 0, 0, 1, 2, 3, 4, 0, 2, 4 }, 6, 5, 5);
    }

    @Test
    public void monthlyLoaderRollsToTheNextMonthWithTheDay() {
        long before = System.currentTimeMillis();
        ZoneSchedule all = new ZoneSchedule();
        // false keeps every entry, while true keeps only entries starting within 31 days of
        // loading, as the final loop checks.
        all.loadRawZoneFiltered(context(), "capetown_zone1", false);
        ZoneSchedule month = new ZoneSchedule();
        month.loadRawZoneFiltered(context(), "capetown_zone1", true);
        long after = System.currentTimeMillis();
        assertEquals(10, all.entries.size());
        // Each entry's start time and day of month must match one of these pairs, for example
        // 14:00 on day 11.
        List<String> days = Arrays.asList("00:00 1", "06:00 4", "10:00 8", "14:00 11", "18:00 15", "20:00 19", "04:00 22", "12:00 25", "16:00 28", "08:30 31");
        for (BaseTimeslot slot : all.entries) {
            int dayOfMonth = slot.start.get(Calendar.DAY_OF_MONTH);
            assertTrue(days.contains(String.format("%tR ", slot.start) + dayOfMonth));
            assertTrue(slot.end.getTimeInMillis() >= before);
            Calendar earlier = (Calendar) slot.end.clone();
            // Steps back whole months to the previous month long enough for this day, so day 31
            // skips over a 30-day month. That earlier occurrence must fall before loading ended,
            // which proves the entry is the next one and not a later one.
            earlier.set(Calendar.DAY_OF_MONTH, 1);
            do
                earlier.add(Calendar.MONTH, -1);
            while (earlier.getActualMaximum(Calendar.DAY_OF_MONTH) < dayOfMonth);
            earlier.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            assertTrue(earlier.getTimeInMillis() < after);
        }
        assertFalse(month.entries.isEmpty());
        for (BaseTimeslot slot : month.entries)
            assertTrue(slot.start.getTimeInMillis() < after + 31 * 86400000L);
    }

    @Test
    public void zoneTimesHideStagesFiveToEight() {
        ZoneStore.Zone zone = new ZoneStore.Zone();
        zone.cityName = "City of Cape Town";
        zone.zone = 1;
        ZoneSchedule schedule = new ZoneSchedule();
        // The last argument keeps stages 5 to 8 when true. The full load must contain some of
        // them, so the trim below is really tested.
        assertTrue(new BaseZoneFragment.ZoneTimes(context(), schedule, zone, true).loadZoneTimes());
        int high = 0;
        for (BaseTimeslot slot : schedule.entries)
            high += stage(slot) >= 5 ? 1 : 0;
        assertTrue(high > 0);
        int count = schedule.entries.size();
        // The same schedule object is loaded again, and the count must drop by exactly the
        // high-stage slots, so loadZoneTimes replaces the entries rather than adding to them.
        assertTrue(new BaseZoneFragment.ZoneTimes(context(), schedule, zone, false).loadZoneTimes());
        assertEquals(count - high, schedule.entries.size());
    }

    @Test
    public void municipalSearchOffersOnlyShippedSchedules() {
        String[] names = context().getResources().getStringArray(R.array.municipal_names);
        int[] counts = context().getResources().getIntArray(R.array.municipal_zone_counts);
        // The name and zone-count arrays are read in parallel, so a municipality added to one must
        // also be added to the other.
        assertEquals(names.length, counts.length);
        for (int i = 0; i < names.length; ++i)
            for (int n = 1; n <= counts[i]; ++n) {
                ZoneStore.Zone zone = new ZoneStore.Zone();
                zone.cityName = names[i];
                zone.zone = n;
                ZoneSchedule schedule = new ZoneSchedule();
                // Every zone the search offers, for every municipality, must load a non-empty
                // schedule.
                assertTrue(names[i], new BaseZoneFragment.ZoneTimes(context(), schedule, zone, true).loadZoneTimes());
                assertFalse(names[i] + " " + n, schedule.entries.isEmpty());
            }
    }
}
