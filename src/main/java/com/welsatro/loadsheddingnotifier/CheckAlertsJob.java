/*
 * Runs every 15 minutes to turn each stored zone's timetable for today into alert notifications.
 * Each run loads the alerts already posted at every level from the database and deletes those
 * whose slot has ended. It then rebuilds each zone's schedule, grades every slot with
 * getAlertLevel and records each slot that is new at its level. A zone gets at most one
 * notification per run, for its most urgent new slot.
 */
package com.welsatro.loadsheddingnotifier;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.util.Pair;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;
import com.welsatro.loadsheddingnotifier.schedule.BaseZoneFragment;

import java.util.Calendar;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

/**
 * Posts each stored zone's load shedding of today once per level, by the schedule screens' rules:
 * ALARM for a slot in force at the current stage that starts within ALARM_MINUTES (or is under
 * way), WARNING for one in force that starts later today, EARLY_WARNING for one a stage or two up
 * while the grid is constrained (grid status 3 or 4). Alerts of slots that have ended are dropped.
 */
public class CheckAlertsJob extends Job {
    static final int ALARM_MINUTES = 60;

    public enum AlertLevel {
        NONE,
        EARLY_WARNING,
        WARNING,
        ALARM
    }

    /**
     * A 15-minute periodic request under one tag; setUpdateCurrent makes a repeat call replace the
     * earlier request instead of adding a second one.
     */
    public static void schedule() {
        new JobRequest.Builder("CHECK_ALERTS_JOB_TAG").
                setPeriodic(TimeUnit.MINUTES.toMillis(15)).
                setUpdateCurrent(true).
                build().
                schedule();
    }

    static AlertLevel getAlertLevel(BaseTimeslot slot, boolean exactStages, int stage, int gridStage, Calendar now) {
        // Only slots that have not ended and whose start falls on today's date are graded. The day
        // is read from the start, so a slot that began yesterday gets NONE even while under way.
        if (slot.end.before(now) || slot.start.get(Calendar.YEAR) != now.get(Calendar.YEAR)
                || slot.start.get(Calendar.DAY_OF_YEAR) != now.get(Calendar.DAY_OF_YEAR))
            return AlertLevel.NONE;
        // && binds before ||: with exactStages a slot is in force only at exactly the current
        // stage, otherwise at that stage or any lower one.
        if (exactStages && slot.stage == stage || !exactStages && slot.stage <= stage) {
            Calendar soon = (Calendar) now.clone();
            soon.add(Calendar.MINUTE, ALARM_MINUTES);
            // With now at 14:00, soon is 15:00. A slot starting at 14:45, or one that began at
            // 13:30 and has not ended, is not after 15:00 and gets ALARM; a slot starting at 16:00
            // gets WARNING.
            return slot.start.after(soon) ? AlertLevel.WARNING : AlertLevel.ALARM;
        }
        // Reached only for slots above the current stage. With gridStage 4 and stage 1, slots up
        // to stage 3 get EARLY_WARNING. With stage 2 the limit is stage 3, and with gridStage 3 at
        // stage 2 it is also stage 3.
        if ((gridStage == 3 && slot.stage <= stage + 1)
                || (gridStage == 4 && ((stage == 1 && slot.stage <= stage + 2) || (stage > 1 && slot.stage <= stage + 1))))
            return AlertLevel.EARLY_WARNING;
        return AlertLevel.NONE;
    }

    @Override
    protected Job.Result onRunJob(Job.Params params) {
        // Returns success at once, leaving stored alerts untouched.
        if (!FeatureFlags.isAlertsEnabled())
            return Job.Result.SUCCESS;

        Context context = getContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The last stage a good status fetch stored, falling back to the in-memory status before
        // one has been stored.
        int stage = prefs.getInt("last_status", MainActivity.status.stage);
        boolean showStage5To8 = prefs.getBoolean("show_stage_5_to_8", true);
        boolean vibrate = prefs.getBoolean("notifications_status_vibrate", true);
        String sound = prefs.getString("notifications_ringtone", "");
        Calendar now = Calendar.getInstance();
        DatabaseHelper db = new DatabaseHelper(context);
        AlertNotification notification = new AlertNotification(context);

        AlertLevel[] levels = AlertLevel.values();
        // One set per level, indexed by ordinal. A slot already posted as WARNING can therefore
        // still be posted again once it becomes ALARM.
        HashSet<Pair<Integer, BaseTimeslot>>[] posted = new HashSet[levels.length];
        for (AlertLevel level : levels) {
            posted[level.ordinal()] = new HashSet<>();
            db.loadAlerts(level.ordinal(), posted[level.ordinal()]);
            for (Pair<Integer, BaseTimeslot> alert : posted[level.ordinal()]) {
                // An ended alert leaves the database but stays in the set. That set entry is never
                // matched again, as getAlertLevel gives NONE to any slot that ended before now.
                if (alert.second.end.before(now))
                    db.deleteAlert(level.ordinal(), alert.first, alert.second);
            }
        }

        int zoneCount = prefs.getInt("num_zones", 0);
        for (int i = 1; i <= zoneCount; ++i) {
            ZoneStore.Zone zone = ZoneStore.loadZone(context, i);
            ZoneSchedule schedule = new ZoneSchedule();
            new BaseZoneFragment.ZoneTimes(context, schedule, zone, showStage5To8).loadZoneTimes();
            // The zone's tab index, which MainActivity reads as ZONE_ID
            int zoneId = i - 1;
            // A zone has one alert notification, so it shows the most urgent new alert: the
            // highest level, and of that level the earliest slot.
            AlertLevel shown = AlertLevel.NONE;
            BaseTimeslot first = null;
            for (BaseTimeslot slot : schedule.entries) {
                AlertLevel level = getAlertLevel(slot, schedule.exactStages, stage, MainActivity.gridStatus.stage, now);
                // add returns false when an equal pair was already posted at this level, which
                // skips the slot. When it returns true, the set now holds the pair, so a later
                // equal slot in this run is skipped too.
                if (level == AlertLevel.NONE || !posted[level.ordinal()].add(new Pair<>(zoneId, slot)))
                    continue;
                db.insertAlert(level.ordinal(), zoneId, slot);
                // level is never NONE here. While shown is still NONE the first test holds, so
                // first, still null, is not read; from then on first always holds a slot.
                if (level.compareTo(shown) > 0 || level == shown && slot.start.before(first.start)) {
                    shown = level;
                    first = slot;
                }
            }
            if (first != null) {
                // %tR prints a Calendar as 24-hour HH:MM, giving for example "Stage 2 load
                // shedding from 14:00 to 16:30".
                String text = String.format("%s load shedding from %tR to %tR", first.stageName, first.start, first.end);
                notification.showAlert(shown, zoneId, zone.zoneName, text, vibrate, sound, false);
            }
        }
        return Job.Result.SUCCESS;
    }
}
