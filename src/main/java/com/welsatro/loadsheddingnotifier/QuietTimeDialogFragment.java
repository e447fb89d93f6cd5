/*
 * Dialog for adding or editing a quiet time, with seven weekday boxes and start and end time
 * pickers. These are preset either from an existing quiet time or from one of several presets. OK
 * packs the ticked boxes into a days bit mask and sends the result to the host. The host is cast
 * to NewZoneDialogManager in onAttach. It receives addQuietTime for a new entry, or
 * updateQuietTime with the stored index for an edit. Unticking the last day box disables OK.
 */
package com.welsatro.loadsheddingnotifier;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TimePicker;

public class QuietTimeDialogFragment extends DialogFragment {
    /**
     * Chooses a preset when no quiet time is given. It is 0 after the no-argument constructor.
     */
    private int presetType;
    private NewZoneDialogManager quietTimeListener;
    /**
     * Non-null means edit mode, and this same object is changed in place when OK is pressed.
     */
    private ZoneStore.Zone.QuietTime quietTime = null;
    /**
     * Position handed back to updateQuietTime. It stays -1 when adding.
     */
    private int quietTimeIndex = -1;
    /**
     * Kept so the day-box listeners can reach the OK button.
     */
    private AlertDialog quietTimeDialog;

    /**
     * For the framework, which recreates the dialog after a rotation or a restore; the days and
     * times shown come back from the dialog's saved state, and OK adds them as a new quiet time.
     */
    public QuietTimeDialogFragment() {
    }

    public QuietTimeDialogFragment(int presetType) {
        this.presetType = presetType;
    }

    /**
     * index should be quietTime's position in the host's list, because it is only passed back to
     * updateQuietTime.
     */
    public QuietTimeDialogFragment(int index, ZoneStore.Zone.QuietTime quietTime) {
        this.quietTimeIndex = index;
        this.quietTime = quietTime;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            quietTimeListener = (NewZoneDialogManager) activity;
        } catch (ClassCastException ex) {
            throw new ClassCastException(activity.toString()
                    + " must implement NewZoneDialogManager");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.fragment_quiet_time, null);

        // Box i stands for bit 1 << i of days, with Monday at 0 and Sunday at 6.
        final CheckBox dayBoxes[] = new CheckBox[7];

        dayBoxes[0] = (CheckBox) dialogView.findViewById(R.id.chk_monday);
        dayBoxes[1] = (CheckBox) dialogView.findViewById(R.id.chk_tuesday);
        dayBoxes[2] = (CheckBox) dialogView.findViewById(R.id.chk_wednesday);
        dayBoxes[3] = (CheckBox) dialogView.findViewById(R.id.chk_thursday);
        dayBoxes[4] = (CheckBox) dialogView.findViewById(R.id.chk_friday);
        dayBoxes[5] = (CheckBox) dialogView.findViewById(R.id.chk_saturday);
        dayBoxes[6] = (CheckBox) dialogView.findViewById(R.id.chk_sunday);

        final TimePicker startPicker = (TimePicker)dialogView.findViewById(R.id.time_start_time);
        final TimePicker endPicker = (TimePicker)dialogView.findViewById(R.id.time_end_time);
        // Both pickers follow the device's 12- or 24-hour setting.
        startPicker.setIs24HourView(DateFormat.is24HourFormat(getActivity()));
        endPicker.setIs24HourView(DateFormat.is24HourFormat(getActivity()));

        if (quietTime != null) {
            for (int i = 0; i < 7; i++) {
                // For example, days 31 (binary 11111) ticks Monday to Friday and leaves Saturday
                // and Sunday clear.
                dayBoxes[i].setChecked((quietTime.days & (1 << i)) != 0);
            }

            startPicker.setCurrentHour(quietTime.startHour);
            startPicker.setCurrentMinute(quietTime.startMinute);
            endPicker.setCurrentHour(quietTime.endHour);
            endPicker.setCurrentMinute(quietTime.endMinute);
        }
        else if (presetType == 0) {
            for (int i = 0; i < 5; i++) {
                dayBoxes[i].setChecked(true);
            }

            startPicker.setCurrentHour(8);
            startPicker.setCurrentMinute(0);
            endPicker.setCurrentHour(17);
            endPicker.setCurrentMinute(0);
        }
        else if (presetType == 1) {
            for (int i = 0; i < 5; i++) {
                dayBoxes[i].setChecked(true);
            }

            startPicker.setCurrentHour(17);
            startPicker.setCurrentMinute(0);
            endPicker.setCurrentHour(8);
            endPicker.setCurrentMinute(0);
        }
        else if (presetType == 2) {
            for (int i = 5; i < 7; i++) {
                dayBoxes[i].setChecked(true);
            }

            startPicker.setCurrentHour(0);
            startPicker.setCurrentMinute(0);
            endPicker.setCurrentHour(0);
            endPicker.setCurrentMinute(0);
        }
        else if (presetType == 3) {
            for (int i = 0; i < 7; i++) {
                dayBoxes[i].setChecked(true);
            }

            startPicker.setCurrentHour(22);
            startPicker.setCurrentMinute(0);
            endPicker.setCurrentHour(6);
            endPicker.setCurrentMinute(0);
        }
        else {
            for (int i = 0; i < 7; i++) {
                dayBoxes[i].setChecked(true);
            }

            startPicker.setCurrentHour(6);
            startPicker.setCurrentMinute(0);
            endPicker.setCurrentHour(18);
            endPicker.setCurrentMinute(0);
        }

        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(quietTime == null ? "Add Quiet Time" : "Edit Quiet Time");
        builder.setView(dialogView)
                .setInverseBackgroundForced(true)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        ZoneStore.Zone.QuietTime newQuietTime;
                        if (quietTime == null) {
                            newQuietTime = new ZoneStore.Zone.QuietTime();
                        }
                        else {
                            newQuietTime = quietTime;
                        }
                        // days is reset first so that an edit drops any day that was unticked.
                        // Each ticked box adds its own distinct bit, so the sum equals a bitwise
                        // OR. For example, Saturday and Sunday give 32 + 64 = 96.
                        newQuietTime.days = 0;
                        for (int i=0; i<7; i++) {
                            if (dayBoxes[i].isChecked()) {
                                newQuietTime.days += (1 << i);
                            }
                        }

                        // getCurrentHour reports 0 to 23 whichever display mode the picker uses.
                        newQuietTime.startHour = startPicker.getCurrentHour();
                        newQuietTime.startMinute = startPicker.getCurrentMinute();
                        newQuietTime.endHour = endPicker.getCurrentHour();
                        newQuietTime.endMinute = endPicker.getCurrentMinute();

                        // The mode decided at construction picks the callback, so an edit never
                        // adds a second entry.
                        if (quietTime == null)
                            quietTimeListener.addQuietTime(newQuietTime);
                        else
                            quietTimeListener.updateQuietTime(quietTimeIndex, newQuietTime);
                    }})
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // User cancelled the dialog
                    }});

        quietTimeDialog =  builder.create();
        // The listeners are attached only after the preset setChecked calls above, so those calls
        // trigger none of them. Each change rescans all seven boxes and enables OK only if at
        // least one is ticked.
        for (int i = 0; i < 7; i++) {
            dayBoxes[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    for (int i = 0; i < 7; i++) {
                        if (dayBoxes[i].isChecked()) {
                            quietTimeDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                            return;
                        }
                    }
                    quietTimeDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                }
            });
        }

        return quietTimeDialog;
    }

}
