/*
 * Shows each stored zone in a ListView, read by its 1-based number up to the "num_zones"
 * preference, and offers Edit or Remove when a row is tapped. Edit loads the chosen zone into the
 * shared zone field and opens EditZoneDialog, which reads and changes that object through the
 * NewZoneDialogManager methods. Each quiet-time change is followed by refreshZone, so an open
 * "edit_zone" dialog redraws. Remove delegates to ZoneRemover and then calls addZone, which
 * rebuilds the list both on start and after a save; the search-related manager methods are left
 * empty.
 */
package com.welsatro.loadsheddingnotifier;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the stored zones; tap one to edit or remove it. As the host of EditZoneDialog it manages
 * the zone being edited.
 */
public class ZoneListActivity extends ThemedActivity implements NewZoneDialogManager {
    private ListView zoneList;
    /**
     * Starts as an empty Zone, so getZone never returns null; editZone replaces it and
     * clearNewZone resets it.
     */
    private ZoneStore.Zone zone = new ZoneStore.Zone();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        zoneList = new ListView(this);
        setContentView(zoneList);
        zoneList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List rows are numbered from 0 while stored zones are numbered from 1, so row 0
                // is zone 1.
                final int location = position + 1;
                new AlertDialog.Builder(ZoneListActivity.this)
                        .setTitle(parent.getItemAtPosition(position).toString())
                        .setItems(new String[] { "Edit", "Remove" }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Item 0 is "Edit"; the only other item, 1, removes.
                                if (which == 0)
                                    editZone(location);
                                else
                                    removeZone(location);
                            }
                        })
                        .show();
            }
        });
        // Fills the list for the first time; without this call the ListView has no adapter.
        addZone();
    }

    void editZone(int location) {
        // Loaded before the dialog is shown, replacing whatever zone was held before.
        zone = ZoneStore.loadZone(this, location);
        EditZoneDialog.newInstance(location).show(getSupportFragmentManager(), "edit_zone");
    }

    void removeZone(int location) {
        // The current zone count is passed along with the chosen number, and the list is rebuilt
        // afterwards so it matches the zones that remain.
        ZoneRemover.removeZones(this, location, PreferenceManager.getDefaultSharedPreferences(this).getInt("num_zones", 0));
        addZone();
    }

    /**
     * Lists the stored zones again, e.g. after the edited one was saved.
     */
    @Override
    public void addZone() {
        // Read afresh on every call, so a count of 0 gives an empty list and a saved or removed
        // zone shows at once.
        int count = PreferenceManager.getDefaultSharedPreferences(this).getInt("num_zones", 0);
        List<ZoneStore.Zone> zones = new ArrayList<>();
        for (int i = 1; i <= count; ++i)
            zones.add(ZoneStore.loadZone(this, i));
        // A new adapter is set each time rather than the old one being updated; each row shows a
        // Zone's toString().
        zoneList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, zones));
    }

    @Override
    public ZoneStore.Zone getZone() {
        return zone;
    }

    @Override
    public void addQuietTime(ZoneStore.Zone.QuietTime quietTime) {
        zone.quietTimes.add(quietTime);
        refreshZone();
    }

    @Override
    public void updateQuietTime(int index, ZoneStore.Zone.QuietTime quietTime) {
        // index is a position in zone.quietTimes; an index outside the list makes set throw
        // IndexOutOfBoundsException.
        zone.quietTimes.set(index, quietTime);
        refreshZone();
    }

    @Override
    public void deleteQuietTime(int quietTimeIndex) {
        // Removes by position, because an int argument selects List.remove(int) rather than
        // remove(Object).
        zone.quietTimes.remove(quietTimeIndex);
        refreshZone();
    }

    @Override
    public void refreshZone() {
        // Looked up by the tag that editZone and SuburbSearchDialog show it under; when no such
        // dialog is attached, the change is only kept in the field.
        EditZoneDialog editZoneDialog = (EditZoneDialog) getSupportFragmentManager().findFragmentByTag("edit_zone");
        if (editZoneDialog != null)
            editZoneDialog.refreshZone();
    }

    @Override
    public void clearNewZone() {
        zone = new ZoneStore.Zone();
    }

    // No zone is added or searched for here
    @Override
    public void addTimeslot(Suburb suburb) {
    }

    @Override
    public void dismissNewZoneDialog() {
    }

    @Override
    public void showDialog(Dialog dialog) {
    }

    @Override
    public void showMissingAreaDialog() {
    }
}
