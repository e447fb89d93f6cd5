/*
 * Robolectric tests of the zone list and of zone migration on start. Zones are written straight
 * into the per-zone preferences with ZoneTests.storeZones, MainActivity is started with a chosen
 * version_code, and results are read back through ZoneStore.loadZone, the num_zones preference and
 * the tab titles. choose drives ZoneListActivity by clicking a list row and then an item of the
 * dialog it opens. It idles the main looper after each click so the posted dialog and its outcome
 * are complete before the next step.
 */
package com.welsatro.loadsheddingnotifier;

import static com.welsatro.loadsheddingnotifier.ZoneTests.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ZoneListTest {
    /** Taps a zone, picks Edit (0) or Remove (1). */
    private static ZoneListActivity choose(int position, int item) {
        ZoneListActivity activity = Robolectric.buildActivity(ZoneListActivity.class).setup().get();
        ((ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).performItemClick(null, position, position);
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
        idle();
        return activity;
    }

    @Test
    public void removingAZoneShiftsTheLaterOnes() {
        storeZones(new Object[] { "Moqhaka - Zone 1", "Moqhaka", 1 }, new Object[] { "Moqhaka - Zone 2", "Moqhaka", 2 },
                new Object[] { "Abaqulusi - Zone 1", "Abaqulusi", 1 });
        MainActivity main = startMain(92);
        assertEquals(3, tabs(main).size());
        // Removes the second of the three zones.
        choose(1, 1);
        assertEquals(2, prefs().getInt("num_zones", 0));
        ZoneStore.Zone second = ZoneStore.loadZone(context(), 2);
        // The former third zone now sits in slot 2, and slot 3 reads as empty.
        assertEquals("Abaqulusi - Zone 1 Abaqulusi 1", second.zoneName + " " + second.cityName + " " + second.zone);
        assertEquals("", ZoneStore.loadZone(context(), 3).zoneName);
        // A freshly started MainActivity shows the remaining zone names upper-cased as tab titles.
        assertEquals(Arrays.asList("MOQHAKA - ZONE 1", "ABAQULUSI - ZONE 1"), tabs(startMain(92)));
    }

    @Test
    public void editingAZoneSavesNameAndQuietTimes() {
        storeZones(new Object[] { "Moqhaka - Zone 1", "Moqhaka", 1 }, new Object[] { "Moqhaka - Zone 2", "Moqhaka", 2 });
        ZoneListActivity list = choose(1, 0);
        Dialog edit = dialog(list, "edit_zone");
        // The trailing space is entered on purpose; the saved name is expected as "Home" without
        // it.
        view(edit, EditText.class, 0).setText("Home ");
        // The first button opens the "quiet_time" dialog, whose defaults are accepted next, giving
        // one quiet time with days 31.
        click(view(edit, Button.class, 0));
        ok(dialog(list, "quiet_time"));
        ok(edit);
        ZoneStore.Zone zone = ZoneStore.loadZone(context(), 2);
        assertEquals("Home Moqhaka 2 1 31", zone.zoneName + " " + zone.cityName + " " + zone.zone + " " + zone.quietTimes.size() + " " + zone.quietTimes.get(0).days);
        assertEquals(Arrays.asList("MOQHAKA - ZONE 1", "HOME"), tabs(startMain(92)));
    }

    @Test
    public void quietTimeDialogSurvivesRecreation() {
        ActivityController<ZoneListActivity> controller = Robolectric.buildActivity(ZoneListActivity.class).setup();
        EditZoneDialog.newInstance(0).show(controller.get().getSupportFragmentManager(), "edit_zone");
        idle();
        click(view(dialog(controller.get(), "edit_zone"), Button.class, 0));
        // recreate destroys and rebuilds the activity while the quiet time dialog is open; the
        // fragment manager restores it under the same tag.
        controller.recreate();
        idle();
        ok(dialog(controller.get(), "quiet_time"));
        // The accepted quiet time reaches the zone held by the recreated activity.
        assertEquals(31, controller.get().getZone().quietTimes.get(0).days);
    }

    @Test
    public void migrationRenumbersZones() {
        storeZones(new Object[] { "Paarl - Zone 3", "Drakenstein", 3 }, new Object[] { "Paarl - Zone 1", "Drakenstein", 1 },
                new Object[] { "Paarl", "Drakenstein", 0 });
        // Starting with version_code 50 runs the migrations these tests expect.
        startMain(50);
        // The zone numbers are expected to change from 3 to 11 and from 1 to 8, while 0 stays 0.
        assertEquals(11, ZoneStore.loadZone(context(), 1).zone);
        assertEquals(8, ZoneStore.loadZone(context(), 2).zone);
        assertEquals(0, ZoneStore.loadZone(context(), 3).zone);
    }

    @Test
    public void migrationRenamesZones() {
        storeZones(new Object[] { "Berea - 2B", "Johannesburg (City Power)", 2 }, new Object[] { "Berea - 2B", "Tlokwe", 2 });
        startMain(50);
        ZoneStore.Zone zone = ZoneStore.loadZone(context(), 1);
        // The rename depends on the city as well: the same name under Tlokwe is left alone.
        assertEquals("Berea - 1A 1", zone.zoneName + " " + zone.zone);
        assertEquals("Berea - 2B", ZoneStore.loadZone(context(), 2).zoneName);
    }

    @Test
    public void migrationRemovesUnknownZonesAndShifts() {
        storeZones(new Object[] { "Unknown - Block 9", "Tzaneen", 9 }, new Object[] { "Other - Block 9", "Tzaneen", 9 },
                new Object[] { "Georges Valley - Block 12", "Tzaneen", 12 }, new Object[] { "Seshego", "Polokwane", 1 },
                new Object[] { "Moqhaka - Zone 2", "Moqhaka", 2 });
        MainActivity main = startMain(50);
        // Three of the five zones, Unknown, Other and Seshego, are removed, and the two survivors
        // shift down to slots 1 and 2.
        assertEquals(2, prefs().getInt("num_zones", 0));
        ZoneStore.Zone zone = ZoneStore.loadZone(context(), 1);
        // The surviving block is renamed and renumbered from 12 to 1.
        assertEquals("Georges Valley - Block 1 1", zone.zoneName + " " + zone.zone);
        assertEquals("Moqhaka - Zone 2", ZoneStore.loadZone(context(), 2).zoneName);
        assertEquals(Arrays.asList("GEORGES VALLEY - BLOCK 1", "MOQHAKA - ZONE 2"), tabs(main));
    }

    @Test
    public void migrationShowsScheduleChanges() {
        storeZones(new Object[] { "Richards Bay - Zone 1", "uMhlathuze", 1 });
        startMain(70);
        // version_code 70 shows the "Schedule changes" alert but leaves the zone name as it was.
        assertNotNull(alert("Schedule changes"));
        assertEquals("Richards Bay - Zone 1", ZoneStore.loadZone(context(), 1).zoneName);
    }
}
