/*
 * Drives MainActivity's menus, settings and dialogs through Robolectric. Menu items are clicked
 * and the activity they would start is read back, and settings are written to the default
 * SharedPreferences before start or between pause and resume. Dialogs are found through
 * ShadowDialog or fragment tags, and a helper searches their view trees so assertions check the
 * text the user would read. Most tests store version_code 92 so What's New stays closed; the
 * What's New test stores 91 to trigger it.
 */
package com.welsatro.loadsheddingnotifier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.welsatro.loadsheddingnotifier.schedule.ScheduleFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** Issue 10: settings, theme, classic interface, help, menu items and the main screen's dialogs. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenExtrasTest {
    /**
     * Milliseconds in one day, used to place first_run and last_rate_request relative to now.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    /**
     * These are the same default preferences the activity reads, so writes here steer its
     * behaviour.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search of a view tree for any TextView whose text contains the fragment; the
     * first match anywhere returns true.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text))
            return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); ++i)
                if (shows(((ViewGroup) view).getChildAt(i), text))
                    return true;
        return false;
    }

    private static boolean shows(Dialog dialog, String text) {
        // A dialog that is not showing never counts, even if its views still hold the text.
        return dialog.isShowing() && shows(dialog.getWindow().getDecorView(), text);
    }

    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Started with the current version stored, so no What's New dialog opens. */
    private MainActivity startCurrent() {
        prefs.edit().putInt("version_code", 92).commit();
        return start();
    }

    private static Intent click(MainActivity activity, int id) {
        shadowOf(activity).clickMenuItem(id);
        // Returns the intent the click started. For share and email this is a chooser, and its
        // EXTRA_INTENT holds the real send intent.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void saveZone() {
        ZoneStore.Zone zone = new ZoneStore.Zone();
        zone.zoneName = "City of Cape Town - Zone 1";
        zone.cityName = "City of Cape Town";
        zone.zone = 1;
        // Saving a zone changes what start does: the classic schedule has something to load, and a
        // different dialog follows What's New.
        zone.suburb = new Suburb("", "", "", -1, 0);
        ZoneStore.saveZone(RuntimeEnvironment.getApplication(), zone);
    }

    @Test
    public void settingsMenuOpensTheScreenOfTheSettingsTheCodeReads() {
        Intent intent = click(startCurrent(), R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        PreferenceScreen screen = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get().getPreferenceScreen();
        Set<String> keys = new HashSet<>();
        for (int i = 0; i < screen.getPreferenceCount(); ++i)
            keys.add(screen.getPreference(i).getKey());
        // The set must match exactly, so adding or removing a preference on the settings screen
        // fails this test.
        assertEquals(new HashSet<>(Arrays.asList("ui_theme", "classic_interface", "show_all_stages", "show_stage_5_to_8",
                "twitter_notifications", "notifications_status_vibrate", "notifications_ringtone")), keys);
    }

    @Test
    public void themeChangeRestartsOnNextResumeInTheDarkTheme() {
        prefs.edit().putInt("version_code", 92).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // With the default ui_theme, the activity uses AppTheme.
        assertEquals(R.style.AppTheme, (int) ReflectionHelpers.callInstanceMethod(activity, "getThemeResId"));
        controller.pause();
        // Changing an unrelated setting while paused must not restart the activity.
        prefs.edit().putBoolean("show_all_stages", true).commit();
        controller.resume();
        assertFalse(activity.isFinishing());
        controller.pause();
        prefs.edit().putString("ui_theme", "1").commit();
        // Changing ui_theme has no effect until the next resume. Then the activity finishes,
        // starts itself again, and the new instance uses AppTheme_Dark for ui_theme "1".
        assertFalse(activity.isFinishing());
        controller.resume();
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertEquals(R.style.AppTheme_Dark, (int) ReflectionHelpers.callInstanceMethod(restarted, "getThemeResId"));
    }

    @Test
    public void classicInterfaceShowsTheClassicSchedule() {
        saveZone();
        prefs.edit().putBoolean("classic_interface", true).commit();
        MainActivity activity = startCurrent();
        idle();
        boolean classic = false;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments())
            classic |= fragment instanceof ScheduleFragment;
        assertTrue(classic);
    }

    @Test
    public void helpMenuShowsTheHelpPage() throws Exception {
        Intent intent = click(startCurrent(), R.id.action_help);
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
        // The help activity's content view holds the WebView as its first child.
        WebView webView = (WebView) ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("file:///android_asset/help.html", shadowOf(webView).getLastLoadedUrl());
        // The asset must also be packaged and non-empty, because the URL would be recorded even if
        // the file were missing.
        assertTrue(help.getAssets().open("help.html").available() > 0);
    }

    @Test
    public void shareMenuOpensAChooserForTheShareText() {
        Intent chooser = click(startCurrent(), R.id.action_share);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share text must carry the app's package id.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.welsatro.loadsheddingnotifier"));
    }

    @Test
    public void emailMenusSendSubjectVersionAndBody() {
        MainActivity activity = startCurrent();
        Intent email = click(activity, R.id.action_email_developer).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("Load Shedding Notifier", email.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body starts with the version name and a blank line, and the schedule-error report
        // appends its instructions after that.
        assertEquals("App version: 3.0\n\n", email.getStringExtra(Intent.EXTRA_TEXT));
        Intent report = click(activity, R.id.action_report_schedule_errors).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Load Shedding Notifier - Schedule errors", report.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(report.getStringExtra(Intent.EXTRA_TEXT).startsWith("App version: 3.0\n\nPlease give a detailed description"));
    }

    @Test
    public void whatsNewOnANewVersionAndWhatFollowsItsDismissal() {
        // A stored version 91 is older than the current one, so start shows What's New and stores
        // 92.
        prefs.edit().putInt("version_code", 91).commit();
        MainActivity activity = start();
        Dialog whatsNew = ShadowDialog.getLatestDialog();
        assertTrue(shows(whatsNew, "What's New") && shows(whatsNew, "up to 8 load shedding stages"));
        assertEquals(92, prefs.getInt("version_code", 0));
        whatsNew.dismiss();
        idle();
        // With no zone saved, dismissing What's New opens the suburb search under the tag
        // new_zone.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("new_zone") instanceof SuburbSearchDialog);

        saveZone();
        // With a zone saved and show_stage_5_to_8 off, dismissal shows the New User Interface
        // dialog instead and turns show_stage_5_to_8 on.
        prefs.edit().putInt("version_code", 91).putBoolean("show_stage_5_to_8", false).commit();
        start();
        ShadowDialog.getLatestDialog().dismiss();
        idle();
        assertTrue(shows(ShadowDialog.getLatestDialog(), "New User Interface"));
        assertTrue(prefs.getBoolean("show_stage_5_to_8", false));

        // Version 92 is now stored, so a further start opens no dialog and the latest dialog stays
        // the same.
        Dialog before = ShadowDialog.getLatestDialog();
        start();
        assertEquals(before, ShadowDialog.getLatestDialog());
    }

    /** Presses Back and returns the dialog it opened, or null. */
    private static Dialog back(MainActivity activity) {
        Dialog before = ShadowDialog.getLatestDialog();
        activity.onBackPressed();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Comparing with the latest dialog from before the press tells a newly opened dialog apart
        // from one left over from earlier.
        return dialog == before ? null : dialog;
    }

    private void noThanks(Dialog dialog, boolean dontAskAgain) {
        // Declines the rating prompt, first setting the don't-show-again box as asked.
        assertTrue(shows(dialog, "Rate 5 stars"));
        ((android.widget.CheckBox) dialog.findViewById(R.id.check_dont_show_again)).setChecked(dontAskAgain);
        ((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
    }

    @Test
    public void ratingPromptWindowsOnBack() {
        long now = System.currentTimeMillis();
        // The cases below pin the timing. 20 days after first_run is too soon and 22 days asks.
        // After a decline, 3 days since last_rate_request is too soon and 11 days asks again. Once
        // declined_rating is set, even 30 days asks no more.
        prefs.edit().putInt("run_count", 1).putLong("first_run", now - 20 * DAY).commit();
        MainActivity activity = startCurrent();
        assertNull(back(activity));

        prefs.edit().putLong("first_run", now - 22 * DAY).commit();
        noThanks(back(activity), false);
        // Declining without ticking the box leaves declined_rating false, so the prompt can come
        // back later.
        assertFalse(prefs.getBoolean("declined_rating", false));
        prefs.edit().putLong("first_run", now - 25 * DAY).putLong("last_rate_request", now - 3 * DAY).commit();
        assertNull(back(activity));

        prefs.edit().putLong("last_rate_request", now - 11 * DAY).commit();
        noThanks(back(activity), true);
        assertTrue(prefs.getBoolean("declined_rating", false));
        prefs.edit().putLong("last_rate_request", now - 30 * DAY).commit();
        assertNull(back(activity));
    }

    @Test
    public void barsShowTheGridStatusKeyUntilDone() {
        MainActivity activity = startCurrent();
        // Clicking the bars image opens GridStatusDialog under the tag grid_status_key.
        activity.findViewById(R.id.img_bars).performClick();
        idle();
        GridStatusDialog key = (GridStatusDialog) activity.getSupportFragmentManager().findFragmentByTag("grid_status_key");
        assertTrue(shows(key.getDialog(), "Grid stable"));
        ((android.app.AlertDialog) key.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // Passes whether the negative button destroyed the dialog or only hid it.
        assertFalse(key.getDialog() != null && key.getDialog().isShowing());
    }
}
