package com.welsatro.loadsheddingnotifier;

import android.app.Dialog;

import com.abisoft.loadsheddingnotifier.QuietTimeRecord;

/**
 * Implemented by the host activity; the zone and quiet-time dialogs cast their activity to this
 * type.
 */
public interface NewZoneDialogManager {
    void dismissNewZoneDialog();

    void updateQuietTime(int index, QuietTimeRecord quietTime);
    void addTimeslot(Timeslot newTimeslot) ;

    void addQuietTime(ZoneStore.Zone.QuietTime quietTime);

    void showDialog(Dialog dialog);

    ZoneStore.Zone getQuietTimes();

    void deleteQuietTime(int quietTimeIndex);

    void clearNewZone();

    void refreshZone();
}
