/*
 * Robolectric tests of suburb schedules. startWithSuburbs starts EskomStandIn, saves one ZoneStore
 * zone per suburb id, launches MainActivity and runs the pending jobs, after which each suburb
 * should have its downloaded "suburb_<id>" file and its own tab. Other tests write such files by
 * hand to check ZoneSchedule.loadZoneFile, BaseZoneFragment.ZoneTimes and the day labels without
 * any activity. reset stops the server and replaces MainActivity's static status objects, which
 * otherwise outlive each test.
 */
package com.welsatro.loadsheddingnotifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.abisoft.files.FileHelper;
import com.welsatro.loadsheddingnotifier.schedule.BaseZoneFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import eskomstandin.EskomStandIn;

@RunWith(RobolectricTestRunner.class)
public class SuburbScheduleTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set only by startWithSuburbs, which is why reset checks it for null.
     */
    private EskomStandIn eskom;

    @After
    public void reset() {
        if (eskom != null)
            eskom.stop();
        // status and gridStatus are static on MainActivity, so fresh objects keep one test's stage
        // from leaking into the next.
        MainActivity.status = new StageStatus();
        MainActivity.gridStatus = new StatusWindow();
    }

    private MainActivity startWithSuburbs(int... ids) throws Exception {
        eskom = AppHarness.startEskom();
        eskom.setStatus("3");
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("version_code", 92).commit();
        for (int id : ids) {
            ZoneStore.Zone zone = new ZoneStore.Zone();
            zone.zoneName = "Suburb " + id;
            zone.suburb = new Suburb(zone.zoneName, "Emfuleni", "Gauteng", id, 1);
            ZoneStore.saveZone(context, zone);
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the download jobs the launch scheduled, so the schedule files exist before the test
        // reads them.
        AppHarness.runPendingJobs();
        return activity;
    }

    private static View tab(MainActivity activity, int index) {
        View view = activity.pagerAdapter.getFragmentAt(index).getView();
        // RecyclerView creates rows only during layout, so the tab is measured and laid out at 480
        // by 4000 pixels; without this getChildCount would not count real rows.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 4000);
        return view;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void downloadsAndShowsSuburbSchedules() throws Exception {
        MainActivity activity = startWithSuburbs(1001, 1002);
        // One periodic updater per suburb zone
        Set<Integer> updated = new HashSet<>();
        // Each UPDATE_SCHEDULE_TAG request carries its suburb serialized under ESKOM_SUBURB_ARG;
        // collecting their ids checks for exactly one updater per suburb zone.
        for (com.evernote.android.job.JobRequest request : com.evernote.android.job.JobManager.instance().getAllJobRequestsForTag("UPDATE_SCHEDULE_TAG"))
            updated.add(Suburb.deserialize(request.getExtras().getString("ESKOM_SUBURB_ARG", "")).getId());
        assertEquals(new HashSet<>(Arrays.asList(1001, 1002)), updated);
        for (int id : new int[] { 1001, 1002 }) {
            List<String> lines = Files.readAllLines(FileHelper.getFile(context, new String[] { "suburb_" + id }).toPath());
            assertTrue(lines.size() > 7);
            for (int i = 0; i < lines.size(); ++i) {
                // Each line is "Stage N,yyyy-MM-dd,HH:mm,HH:mm": the stage label, the date, the
                // start and the end.
                assertTrue(lines.get(i), lines.get(i).matches("Stage [1-8],\\d{4}-\\d\\d-\\d\\d,\\d\\d:\\d\\d,\\d\\d:\\d\\d"));
                // substring(8) skips "Stage N," (8 characters). The fixed-width date and times
                // then compare as text, so this requires lines in strictly rising time order with
                // no duplicates.
                assertTrue(i == 0 || lines.get(i - 1).substring(8).compareTo(lines.get(i).substring(8)) < 0);
            }
        }

        RecyclerView list = (RecyclerView) tab(activity, 0);
        assertTrue(list.getChildCount() > 1);
        View first = list.getChildAt(0);
        assertTrue(text(first, R.id.text_time).matches("\\d\\d:\\d\\d - \\d\\d:\\d\\d"));
        // The first row always shows its date separator, reading Today or Tomorrow.
        assertTrue(text(first, R.id.date_separator).matches("Today|Tomorrow"));
        assertEquals(View.VISIBLE, first.findViewById(R.id.date_separator).getVisibility());
        int repeats = 0;
        for (int i = 1; i < list.getChildCount(); ++i)
            repeats += list.getChildAt(i).findViewById(R.id.date_separator).getVisibility() == View.GONE ? 1 : 0;
        assertTrue(repeats > 0);
    }

    @Test
    public void classicListShowsStagesAndUnknownSuburbInfo() throws Exception {
        // Both preferences are committed before startWithSuburbs builds the activity, so the first
        // tab uses the classic list showing all stages.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("classic_interface", true).putBoolean("show_all_stages", true).commit();
        MainActivity activity = startWithSuburbs(1001, 9999);
        RecyclerView list = tab(activity, 0).findViewById(R.id.list_schedule);
        assertTrue(list.getChildCount() > 1);
        Set<String> labels = new HashSet<>();
        for (int i = 0; i < list.getChildCount(); ++i) {
            View row = list.getChildAt(i);
            assertTrue(text(row, R.id.text_time).matches("\\d\\d:\\d\\d - \\d\\d:\\d\\d"));
            // Every row shows "8" in the stage-8 column, while the stage-1 column reads either "1"
            // or empty across the rows.
            assertEquals("8", text(row, R.id.text_stage8));
            labels.add(text(row, R.id.text_stage1));
        }
        assertEquals(new HashSet<>(Arrays.asList("1", "")), labels);
        assertEquals(View.GONE, tab(activity, 0).findViewById(R.id.text_info).getVisibility());

        View unknown = tab(activity, 1);
        // Suburb 9999 gets the info text and an empty list instead of schedule rows.
        assertEquals(View.VISIBLE, unknown.findViewById(R.id.text_info).getVisibility());
        assertEquals(0, ((RecyclerView) unknown.findViewById(R.id.list_schedule)).getAdapter().getItemCount());
    }

    /**
     * Produces one file line such as "Stage 2,yyyy-MM-dd,14:00,16:00"; %tF gives the ISO date and
     * %tR the 24-hour HH:mm.
     */
    private static String record(String stage, Calendar start, int hours) {
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.HOUR_OF_DAY, hours);
        return String.format("%s,%tF,%tR,%tR\n", stage, start, start, end);
    }

    /**
     * Negative hours give a time in the past.
     */
    private static Calendar fromNow(int hours) {
        Calendar time = Calendar.getInstance();
        time.add(Calendar.HOUR_OF_DAY, hours);
        return time;
    }

    @Test
    public void loadZoneFileLimitSkipsAndStages() throws Exception {
        // Relative to now the file holds an ended slot, one in progress and three upcoming ones,
        // the last written out of time order.
        File file = FileHelper.getFile(context, new String[] { "suburb_77" });
        FileWriter writer = new FileWriter(file);
        writer.write(record("Stage 1", fromNow(-3), 1));
        writer.write(record("Stage 2", fromNow(-1), 2));
        writer.write(record("Stage 6", fromNow(2), 1));
        writer.write(record("Stage 1", fromNow(10), 1));
        writer.write(record("Stage 2", fromNow(1), 1));
        writer.close();

        ZoneSchedule schedule = new ZoneSchedule();
        // The file exists, so the call answers true and, with 5 as its last argument, keeps two of
        // the five lines; the expected stage values are 3 and 7.
        assertTrue(schedule.loadZoneFile(context, "suburb_77", 5));
        assertEquals(2, schedule.entries.size());
        assertEquals(3, schedule.entries.get(0).stage);
        assertEquals(7, schedule.entries.get(1).stage);
        // A suburb with no file gives false.
        assertFalse(new ZoneSchedule().loadZoneFile(context, "suburb_78", 5));

        ZoneStore.Zone zone = new ZoneStore.Zone();
        zone.suburbId = 77;
        schedule = new ZoneSchedule();
        // ZoneTimes finds the same "suburb_77" file through zone.suburbId; three entries are
        // expected, none with a stage of 6 or more, and the first starting before the second.
        assertTrue(new BaseZoneFragment.ZoneTimes(context, schedule, zone, false).loadZoneTimes());
        assertEquals(3, schedule.entries.size());
        for (BaseTimeslot slot : schedule.entries)
            assertTrue(slot.stage < 6);
        assertTrue(schedule.entries.get(0).start.before(schedule.entries.get(1).start));
    }

    @Test
    public void dayLabelsAndRepeats() {
        ZoneSchedule schedule = new ZoneSchedule();
        // Two entries each at noon of today, tomorrow and the day after.
        for (int day : new int[] { 0, 0, 1, 1, 2, 2 }) {
            FileEntry entry = new FileEntry();
            entry.start = Calendar.getInstance();
            entry.start.set(Calendar.HOUR_OF_DAY, 12);
            entry.start.add(Calendar.DAY_OF_YEAR, day);
            schedule.formatDayLabel(entry);
            schedule.entries.add(entry);
        }
        Calendar later = schedule.entries.get(4).start;
        // Days after tomorrow are labelled with weekday and ISO date, e.g. "Wednesday -
        // yyyy-MM-dd".
        String[] labels = { "Today", "", "Tomorrow", "", String.format("%tA - %tF", later, later), "" };
        // Blanks the label of every entry that falls on the same day as the one before it, leaving
        // only the first of each day.
        schedule.clearRepeatedLabels();
        for (int i = 0; i < labels.length; ++i)
            assertEquals(labels[i], schedule.entries.get(i).dayLabel);
    }
}
