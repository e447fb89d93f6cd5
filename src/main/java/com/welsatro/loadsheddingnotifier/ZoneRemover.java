/*
 * Deletes one zone's stored settings and cancels its schedule update job if one was recorded. It
 * then shifts the later zone files down by one index and lowers num_zones, so the remaining zones
 * stay numbered without a gap.
 */
package com.welsatro.loadsheddingnotifier;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.abisoft.util.PrefsUtils;

import java.io.File;

public class ZoneRemover {
    public static void removeZones(Context context, int location, int zoneCount) {
        // remove the suburb updater
        SharedPreferences zonePreferences = context.getSharedPreferences("zone_" + location, Context.MODE_MULTI_PROCESS);
        int suburbId = zonePreferences.getInt("suburb_id", -1);
        if(suburbId >= 0) {
            SharedPreferences preferences = context.getSharedPreferences("schedule_updaters", Context.MODE_MULTI_PROCESS);
            String key = String.format("%d", suburbId);
            // schedule_updaters maps the suburb id, written as a decimal string, to the job id; -1
            // means no job was recorded.
            int jobId = preferences.getInt(key, -1);
            if(jobId >= 0) {
                ScheduleUpdateJob.cancelJob(context, jobId);
                preferences.edit().remove(key).commit();
            }
        }
        // clear all the zone preferences
        zonePreferences.edit().clear().commit();
        // remove the zone files
        File zonePreferencesFile = PrefsUtils.getPreferencesFile(context, "zone_" + location + ".xml");
        if(zonePreferencesFile.exists()) {
            zonePreferencesFile.delete();
        }
        File zoneBackupFile = PrefsUtils.getPreferencesFile(context, "zone_" + location + ".bak");
        if(zoneBackupFile.exists()) {
            zoneBackupFile.delete();
        }
        // rename all the preferences
        for(int i = location; i < zoneCount; ++i) {
            File destinationFile = PrefsUtils.getPreferencesFile(context, "zone_" + i + ".xml");
            File sourceFile = PrefsUtils.getPreferencesFile(context, "zone_" + (i + 1) + ".xml");
            sourceFile.renameTo(destinationFile);
        }
        PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).edit().putInt("num_zones", zoneCount - 1).commit();
    }
}
