/*
 * Robolectric tests of CheckAlertsJob. Each test stores zones with a downloaded schedule file,
 * schedules the job, runs it through AppHarness.runPendingJobs and inspects the posted
 * notifications and the alerts recorded in DatabaseHelper; levelRules calls getAlertLevel directly
 * instead. setUp cancels leftover jobs, turns FeatureFlags on and shifts the default time zone so
 * local time is about noon. tearDown restores both, and tests that change them rely on that.
 */
package com.welsatro.loadsheddingnotifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.util.Pair;

import com.abisoft.files.FileHelper;
import com.evernote.android.job.JobManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.FileWriter;
import java.util.Calendar;
import java.util.HashSet;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class CheckAlertsJobTest {
    private Context context;
    private ShadowNotificationManager notifications;
    private TimeZone zone;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        notifications = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        // Jobs scheduled by earlier tests would otherwise run again in runPendingJobs.
        JobManager.instance().cancelAll();
        FeatureFlags.enabled = true;
        // A zone where it is about noon now, so that slots from now on stay within today.
        zone = TimeZone.getDefault();
        // The offset is noon minus today's UTC time of day. At 03:00 UTC (10,800,000 ms into the
        // day) it is +9 hours, and at 18:00 UTC it is -6 hours; either way local clocks read
        // 12:00.
        TimeZone.setDefault(new SimpleTimeZone((int) (43200000L - System.currentTimeMillis() % 86400000L), "Noon"));
    }

    @After
    public void tearDown() {
        FeatureFlags.enabled = false;
        TimeZone.setDefault(zone);
    }

    /** Stores an Eskom suburb zone whose downloaded schedule is a Stage 2 slot from this minute for two hours, at Stage 2. */
    private String addZoneInForceNow(String name) throws Exception {
        // Zones are numbered from 1, so the next one is the current count plus one; the suburb id
        // 100 + n links the zone to its schedule file.
        int n = PreferenceManager.getDefaultSharedPreferences(context).getInt("num_zones", 0) + 1;
        // last_status 3 is the value levelRules' comment calls Stage 2, matching the slot written
        // below.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("num_zones", n).putInt("last_status", 3).commit();
        context.getSharedPreferences("zone_" + n, 0).edit().putString("zone_name", name).putInt("suburb_id", 100 + n).commit();
        Calendar now = Calendar.getInstance();
        Calendar end = (Calendar) now.clone();
        end.add(Calendar.HOUR_OF_DAY, 2);
        try (FileWriter out = new FileWriter(FileHelper.getFile(context, new String[] { "suburb_" + (100 + n) }))) {
            // One line per slot: the stage label, the ISO date (%tF), and the 24-hour start and
            // end times (%tR), e.g. "Stage 2,<date>,12:00,14:00".
            out.write(String.format("Stage 2,%tF,%tR,%tR\n", now, now, end));
        }
        // The same two times in the form the notification text uses, so the test can compare
        // texts.
        return String.format("%tR to %tR", now, end);
    }

    private void runJob() {
        CheckAlertsJob.schedule();
        // Fails unless the job's tag was among the tags run.
        assertTrue(AppHarness.runPendingJobs().contains("CHECK_ALERTS_JOB_TAG"));
    }

    @Test
    public void runPostsAnAlarmOnce() throws Exception {
        String times = addZoneInForceNow("Home");
        // A later slot of the zone: its WARNING is recorded, but the alarm of the slot under way stays shown.
        Calendar later = Calendar.getInstance();
        later.add(Calendar.HOUR_OF_DAY, 3);
        // Opened with append set to true, so the slot under way stays first; the end is passed as
        // a long, which %tR accepts as milliseconds.
        try (FileWriter out = new FileWriter(FileHelper.getFile(context, new String[] { "suburb_101" }), true)) {
            out.write(String.format("Stage 2,%tF,%tR,%tR\n", later, later, later.getTimeInMillis() + 7200000L));
        }
        runJob();
        // Notification id 10 belongs to the first zone, tab 0; the second zone's is 11.
        Notification n = notifications.getNotification(10);
        assertEquals(1, notifications.size());
        // The return value counts recorded WARNING alerts: one, for the later slot.
        assertEquals(1, new DatabaseHelper(context).loadAlerts(CheckAlertsJob.AlertLevel.WARNING.ordinal(), new HashSet<>()));
        assertEquals(0xFFA01010, n.color);
        assertEquals("Home load shedding alert", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Home: Stage 2 load shedding from " + times, n.extras.getString(Notification.EXTRA_TEXT));
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        runJob();
        assertEquals(0, notifications.size());
    }

    @Test
    public void flagOffPostsNothing() throws Exception {
        // Set after setUp has turned it on, so the job runs with alerts disabled.
        FeatureFlags.enabled = false;
        addZoneInForceNow("Home");
        runJob();
        assertEquals(0, notifications.size());
    }

    @Test
    public void passedAlertsDeletedAndTapOpensTheZoneTab() throws Exception {
        addZoneInForceNow("Home");
        addZoneInForceNow("Work");
        DatabaseHelper db = new DatabaseHelper(context);
        // A WARNING for a slot that ended before now; the run must delete it.
        db.insertAlert(CheckAlertsJob.AlertLevel.WARNING.ordinal(), 0, slot(3, -180, -60));
        runJob();
        HashSet<Pair<Integer, BaseTimeslot>> alerts = new HashSet<>();
        // One set collects both levels, while the returned counts are per level: no warnings left
        // and one alarm per zone.
        assertEquals(0, db.loadAlerts(CheckAlertsJob.AlertLevel.WARNING.ordinal(), alerts));
        assertEquals(2, db.loadAlerts(CheckAlertsJob.AlertLevel.ALARM.ordinal(), alerts));
        assertEquals(2, notifications.size());
        // The second zone is tab 1, posted as notification 11; its tap opens MainActivity there.
        Notification n = notifications.getNotification(11);
        assertEquals(NotificationBase.CHANNEL_ID, n.getChannelId());
        // Vibration follows "notifications_status_vibrate" (default on) through the channel
        assertTrue(((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel(NotificationBase.CHANNEL_ID).shouldVibrate());
        assertEquals(R.drawable.ic_stat_notify_alert, n.getSmallIcon().getResId());
        assertEquals(0xFFA01010, n.color);
        assertTrue(n.getLargeIcon() != null);
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // The tap intent names the zone's tab through ZONE_ID.
        assertEquals(1, tap.getIntExtra("ZONE_ID", -1));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        // Opening MainActivity with that intent selects the second tab.
        assertEquals(1, activity.getSupportActionBar().getSelectedNavigationIndex());
    }

    private static BaseTimeslot slot(int stage, int startMinutes, int endMinutes) {
        // FileEntry serves as a concrete BaseTimeslot; only stage, start and end are set.
        BaseTimeslot slot = new FileEntry();
        slot.stage = stage;
        slot.start = at(startMinutes);
        slot.end = at(endMinutes);
        return slot;
    }

    private static Calendar at(int minutes) {
        Calendar c = Calendar.getInstance();
        // A fixed day at 12:00:00.000 in the default time zone, so the offsets count minutes
        // before or after that noon.
        c.set(2024, Calendar.MAY, 15, 12, 0, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.MINUTE, minutes);
        return c;
    }

    @Test
    public void levelRules() {
        // The arguments are the slot, whether the schedule is stage-exact, the current status, the
        // grid status and the time to compare against.
        Calendar noon = at(0);
        // At Stage 2 (3), grid not constrained: a slot in force within the hour or under way is an
        // ALARM, later today a WARNING; a lower stage counts unless the schedule is stage-exact.
        assertEquals(CheckAlertsJob.AlertLevel.ALARM, CheckAlertsJob.getAlertLevel(slot(3, 60, 180), false, 3, 1, noon));
        assertEquals(CheckAlertsJob.AlertLevel.ALARM, CheckAlertsJob.getAlertLevel(slot(2, -30, 90), false, 3, 1, noon));
        // The hour boundary is inclusive: a start 60 minutes after noon is an ALARM, but 61
        // minutes after is only a WARNING.
        assertEquals(CheckAlertsJob.AlertLevel.WARNING, CheckAlertsJob.getAlertLevel(slot(3, 61, 180), false, 3, 1, noon));
        // With the stage-exact flag, a lower-stage slot gives NONE even though it starts within
        // the hour.
        assertEquals(CheckAlertsJob.AlertLevel.NONE, CheckAlertsJob.getAlertLevel(slot(2, 30, 150), true, 3, 1, noon));
        // Passed, tomorrow's and higher-stage slots post nothing while the grid is not constrained.
        assertEquals(CheckAlertsJob.AlertLevel.NONE, CheckAlertsJob.getAlertLevel(slot(3, -180, -1), false, 3, 1, noon));
        // A slot 12 hours later starts the next day and gives NONE.
        assertEquals(CheckAlertsJob.AlertLevel.NONE, CheckAlertsJob.getAlertLevel(slot(3, 720, 840), false, 3, 1, noon));
        assertEquals(CheckAlertsJob.AlertLevel.NONE, CheckAlertsJob.getAlertLevel(slot(4, 30, 150), false, 3, 2, noon));
        // Grid status 3: one stage up; grid status 4: two stages up from no load shedding.
        assertEquals(CheckAlertsJob.AlertLevel.EARLY_WARNING, CheckAlertsJob.getAlertLevel(slot(4, 30, 150), false, 3, 3, noon));
        // Grid status 3 reaches one stage past status 3: slot stage 4 gives an early warning,
        // stage 5 does not.
        assertEquals(CheckAlertsJob.AlertLevel.NONE, CheckAlertsJob.getAlertLevel(slot(5, 30, 150), false, 3, 3, noon));
        assertEquals(CheckAlertsJob.AlertLevel.EARLY_WARNING, CheckAlertsJob.getAlertLevel(slot(3, 30, 150), false, 1, 4, noon));
        // Grid status 4 reaches stage 3 from status 1, yet at status 3 a stage-5 slot still gives
        // NONE.
        assertEquals(CheckAlertsJob.AlertLevel.NONE, CheckAlertsJob.getAlertLevel(slot(5, 30, 150), false, 3, 4, noon));
    }
}
