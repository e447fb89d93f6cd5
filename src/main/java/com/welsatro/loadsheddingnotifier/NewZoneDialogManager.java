/*
 * Callbacks that the zone-editing dialogs expect from their host activity, which they get by
 * casting it in onAttach. They cover closing the new-zone chooser, adding, editing and deleting
 * quiet times by index, and adding timeslots and zones.
 */
package com.welsatro.loadsheddingnotifier;

import android.app.Dialog;

public interface NewZoneDialogManager {
    void dismissNewZoneDialog();

    void updateQuietTime(int index, ZoneStore.Zone.QuietTime quietTime);
    void addTimeslot(Suburb suburb);

    void addQuietTime(ZoneStore.Zone.QuietTime quietTime);

    void showDialog(Dialog dialog);

    ZoneStore.Zone getZone();

    void deleteQuietTime(int quietTimeIndex);

    void clearNewZone();

    void refreshZone();

    void addZone();

    void showMissingAreaDialog();
}
