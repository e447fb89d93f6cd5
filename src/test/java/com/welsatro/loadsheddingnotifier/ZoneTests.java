/*
 * Static helpers shared by the zone tests. They write zones into per-zone preferences, start
 * MainActivity with a given version_code, read its tab titles, find dialog fragments and the views
 * inside them, and press dialog buttons. Each action that can post work is followed by idle, so
 * dialogs and fragment transactions have finished before the next lookup.
 */
package com.welsatro.loadsheddingnotifier;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Helpers for the zone tests. */
class ZoneTests {
    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(context());
    }

    /** Stores zone_n for each {name, city, zone}. */
    static void storeZones(Object[]... zones) {
        for (int i = 0; i < zones.length; ++i)
            context().getSharedPreferences("zone_" + (i + 1), Context.MODE_MULTI_PROCESS).edit().putString("zone_name", (String) zones[i][0])
                    .putString("city_name", (String) zones[i][1]).putInt("zone", (Integer) zones[i][2]).commit();
        // num_zones is written last and tells the app how many "zone_n" files to read.
        prefs().edit().putInt("num_zones", zones.length).commit();
    }

    static MainActivity startMain(int versionCode) {
        prefs().edit().putInt("version_code", versionCode).commit();
        // Idles after setup so work posted during start, such as migration dialogs, has run before
        // the caller checks.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    static List<String> tabs(MainActivity activity) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < activity.getSupportActionBar().getNavigationItemCount(); ++i)
            titles.add(activity.getSupportActionBar().getTabAt(i).getText().toString());
        return titles;
    }

    static void idle() {
        // Runs every task queued on the main looper, which includes dialog shows and fragment
        // transactions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Dialog dialog(FragmentActivity activity, String tag) {
        // Fails with NullPointerException when no fragment has that tag.
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /**
     * Returns the n-th matching view in depth-first order, starting with the decor view itself; n
     * past the last match throws IndexOutOfBoundsException.
     */
    static <T extends View> T view(Dialog dialog, Class<T> type, int n) {
        List<View> found = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), type, found);
        return type.cast(found.get(n));
    }

    private static void collect(View view, Class<?> type, List<View> found) {
        if (type.isInstance(view))
            found.add(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); ++i)
                collect(((ViewGroup) view).getChildAt(i), type, found);
    }

    /** The latest shown dialog that shows the text, e.g. its title. */
    static Dialog alert(String text) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Searches from the most recently shown dialog backwards, so the newest match wins; null
        // when none shows the text.
        for (int i = shown.size() - 1; i >= 0; --i) {
            ArrayList<View> found = new ArrayList<>();
            // FIND_VIEWS_WITH_TEXT matches views whose text contains the given string, ignoring
            // case.
            shown.get(i).getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty())
                return shown.get(i);
        }
        return null;
    }

    /**
     * Dialogs may be framework or support AlertDialogs; anything else fails the second cast.
     */
    static Button button(Dialog dialog, int which) {
        if (dialog instanceof AlertDialog)
            return ((AlertDialog) dialog).getButton(which);
        return ((android.support.v7.app.AlertDialog) dialog).getButton(which);
    }

    static void click(View view) {
        view.performClick();
        idle();
    }

    static void ok(Dialog dialog) {
        // BUTTON_POSITIVE is the same constant for both AlertDialog classes, so it works with
        // either.
        click(button(dialog, AlertDialog.BUTTON_POSITIVE));
    }

    static void await(java.util.concurrent.Callable<Boolean> check) throws Exception {
        // Polls up to 200 times 50 ms, about ten seconds, and returns quietly even if the check
        // never passed, so callers must assert afterwards.
        for (int i = 0; i < 200 && !check.call(); ++i) {
            Thread.sleep(50);
            idle();
        }
    }
}
