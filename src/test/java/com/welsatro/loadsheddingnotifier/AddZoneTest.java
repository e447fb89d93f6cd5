/*
 * Robolectric tests of the zone-adding flows. Name search, advanced search and municipal search
 * each end in the "edit_zone" dialog, whose OK must store zone_1 and show a single tab. Further
 * tests cover which fields ZoneStore.saveZone keeps for suburb and municipal zones, the quiet-time
 * presets and editor, and the missing-area email. Flows that query the server start EskomStandIn
 * through AppHarness and stop it afterwards; dialog, view, click, ok, idle, await and startMain
 * come from ZoneTests.
 */
package com.welsatro.loadsheddingnotifier;

import static com.welsatro.loadsheddingnotifier.ZoneTests.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Arrays;

import eskomstandin.EskomStandIn;

@RunWith(RobolectricTestRunner.class)
public class AddZoneTest {
    private EskomStandIn eskom;

    @After
    public void stopEskom() {
        if (eskom != null)
            eskom.stop();
    }

    /** OK on "edit_zone"; the zone must be zone_1 and the only tab. */
    private void saveAndCheck(MainActivity activity, String name, int suburbId) {
        ok(dialog(activity, "edit_zone"));
        ZoneStore.Zone zone = ZoneStore.loadZone(activity, 1);
        // The name and suburb id are joined so one assertion checks both, e.g. "Wellington1022".
        assertEquals(name + suburbId, zone.zoneName + zone.suburbId);
        // Tab titles appear upper-cased.
        assertEquals(Arrays.asList(name.toUpperCase()), tabs(activity));
    }

    @Test
    public void suburbSearchAddsZone() throws Exception {
        eskom = AppHarness.startEskom();
        MainActivity activity = startMain(92);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_add_zone));
        idle();
        Dialog search = dialog(activity, "new_zone");
        // The term goes into the dialog's first EditText, and its first Button starts the search.
        view(search, EditText.class, 0).setText("Wellington");
        click(view(search, Button.class, 0));
        ListView results = view(search, ListView.class, 0);
        // Polls until the background search has filled the list.
        await(() -> results.getCount() > 0);
        // The click itself records the term, before any result arrives.
        assertTrue(((BaseApp) activity.getApplication()).getSearchHistory().contains("Wellington"));
        // Clicks the first match, which the data served by EskomStandIn gives id 1022.
        results.performItemClick(null, 0, 0);
        idle();
        saveAndCheck(activity, "Wellington", 1022);
    }

    @Test
    public void advancedSearchAddsZone() throws Exception {
        eskom = AppHarness.startEskom();
        MainActivity activity = startMain(92);
        activity.showMissingAreaDialog();
        idle();
        // The neutral button of the "Can't find your area?" alert leads on to the advanced search.
        click(button(alert("Can't find your area?"), AlertDialog.BUTTON_NEUTRAL));
        click(dialog(activity, "new_zone").findViewById(R.id.btn_eskom_advanced_search));
        Dialog search = dialog(activity, "new_zone");
        view(search, Spinner.class, 0).setSelection(2);
        idle();
        Spinner suburbs = view(search, Spinner.class, 1);
        // The second spinner fills only after the first one's choice has been handled in the
        // background; it must hold more than one entry before index 1 can be picked.
        await(() -> suburbs.getCount() > 1);
        suburbs.setSelection(1);
        ok(search);
        saveAndCheck(activity, "Paarl Central", 1021);
    }

    @Test
    public void municipalSearchAddsZone() {
        MainActivity activity = startMain(92);
        // Shown directly, without the menu; this flow needs no server, so eskom stays null.
        new NewZoneDialogFragment().show(activity.getSupportFragmentManager(), "new_zone");
        idle();
        click(dialog(activity, "new_zone").findViewById(R.id.btn_municipal_search));
        Dialog search = dialog(activity, "new_zone");
        view(search, Spinner.class, 0).setSelection(1);
        idle();
        view(search, Spinner.class, 1).setSelection(1);
        ok(search);
        // Municipal zones carry suburb id -1.
        saveAndCheck(activity, "Moqhaka - Zone 2", -1);
        ZoneStore.Zone zone = ZoneStore.loadZone(activity, 1);
        assertEquals("Moqhaka 2", zone.cityName + " " + zone.zone);
    }

    private static String fields(ZoneStore.Zone z) {
        // Flattens the fields the save test compares, ending with the number of quiet times.
        return z.zoneName + "," + z.suburbId + "," + z.zoneProvince + "," + z.cityName + "," + z.zone + "," + z.quietTimes.size();
    }

    @Test
    public void saveZoneKeepsSuburbOrMunicipalFields() {
        ZoneStore.Zone zone = new ZoneStore.Zone();
        // The suburb object supplies the id 1012 that is later read back as suburbId;
        // zone.suburbId is never set here.
        zone.suburb = new Suburb("Kagiso", "Mogale City", "Gauteng", 1012, 1);
        zone.zoneName = "Kagiso";
        zone.zoneProvince = "Gauteng";
        zone.cityName = "Mogale City";
        ZoneStore.Zone.QuietTime time = new ZoneStore.Zone.QuietTime();
        // With startHour 22, endMinute 30 and the other fields at their defaults, formatRange
        // gives "22:00 - 00:30".
        time.days = 96;
        time.startHour = 22;
        time.endMinute = 30;
        zone.quietTimes.add(time);
        ZoneStore.saveZone(context(), zone);
        // The same object is saved again with municipal values; saveZone appends, so num_zones
        // becomes 2.
        zone.suburb = new Suburb("Moqhaka", "Moqhaka", "", -1, 0);
        zone.zoneName = "Moqhaka - Zone 1";
        zone.cityName = "Moqhaka";
        zone.zone = 1;
        zone.quietTimes.clear();
        ZoneStore.saveZone(context(), zone);
        assertEquals(2, prefs().getInt("num_zones", 0));
        ZoneStore.Zone first = ZoneStore.loadZone(context(), 1);
        // A suburb zone keeps its province but drops the city it was given, and its zone number
        // stays 0.
        assertEquals("Kagiso,1012,Gauteng,,0,1", fields(first));
        assertEquals("96 22:00 - 00:30", first.quietTimes.get(0).days + " " + first.quietTimes.get(0).formatRange());
        // A municipal zone keeps its city and zone number, while the province still set on the
        // object is dropped.
        assertEquals("Moqhaka - Zone 1,-1,,Moqhaka,1,0", fields(ZoneStore.loadZone(context(), 2)));
    }

    @Test
    public void quietTimePresetsSetDaysAndTimes() {
        MainActivity activity = startMain(92);
        activity.addTimeslot(new Suburb("Moqhaka", "Moqhaka", "", -1, 0));
        EditZoneDialog.newInstance(0).show(activity.getSupportFragmentManager(), "edit_zone");
        idle();
        Dialog edit = dialog(activity, "edit_zone");
        // days is a bit set over the seven day checkboxes: 31 sets the first five, 96 the sixth
        // and seventh, and 127 all seven.
        String[] expected = { "31 08:00 - 17:00", "31 17:00 - 08:00", "96 00:00 - 00:00", "127 22:00 - 06:00", "127 06:00 - 18:00" };
        for (int preset = 0; preset < expected.length; ++preset) {
            view(edit, Spinner.class, 0).setSelection(preset);
            // The first Button adds a quiet time from the preset chosen in the first Spinner,
            // through a "quiet_time" dialog.
            click(view(edit, Button.class, 0));
            ok(dialog(activity, "quiet_time"));
            assertEquals(expected[preset], activity.getZone().quietTimes.get(preset).days + " " + activity.getZone().quietTimes.get(preset).formatRange());
        }
        ListView list = view(edit, ListView.class, 0);
        assertEquals(5, list.getAdapter().getCount());
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("08:00 - 17:00", ((TextView) row.findViewById(R.id.text_time)).getText().toString());
        assertTrue(row.findViewById(R.id.text_friday).isEnabled());
        // Row 0 holds preset 31: Friday's label is enabled and Saturday's is not.
        assertFalse(row.findViewById(R.id.text_saturday).isEnabled());

        // Clearing every day of the weekend preset disables OK
        list.performItemClick(null, 2, 2);
        idle();
        Dialog quiet = dialog(activity, "quiet_time");
        Button okButton = ((AlertDialog) quiet).getButton(AlertDialog.BUTTON_POSITIVE);
        // Checkboxes 5 and 6 are the two days of preset 96; clearing both leaves no day, so OK is
        // disabled.
        view(quiet, CheckBox.class, 5).setChecked(false);
        view(quiet, CheckBox.class, 6).setChecked(false);
        assertFalse(okButton.isEnabled());
        view(quiet, CheckBox.class, 0).setChecked(true);
        assertTrue(okButton.isEnabled());
        ok(quiet);
        // Checking only box 0 turns 96 into 1. The preset is edited in place, so the count stays
        // 5.
        assertEquals(1, activity.getZone().quietTimes.get(2).days);
        assertEquals(5, activity.getZone().quietTimes.size());
    }

    @Test
    public void missingAreaEmailNeedsSearchHistory() {
        MainActivity activity = startMain(92);
        activity.showMissingAreaDialog();
        idle();
        // With an empty history, OK only shows a further alert and starts no activity.
        ok(alert("Can't find your area?"));
        assertNotNull(alert("First search for suburbs"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        ((BaseApp) activity.getApplication()).getSearchHistory().addAll(Arrays.asList("Paarl", "Kagiso"));
        activity.showMissingAreaDialog();
        idle();
        ok(alert("Can't find your area?"));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        // Terms are listed one per line, in the order they were added.
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("Search history:\nPaarl\nKagiso\n"));
    }
}
