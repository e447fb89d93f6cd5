/*
 * Builds, in code, a dialog for the zone that the host activity holds: a name field, a preset
 * spinner with an add button, and a list of the zone's quiet times. Every read of the zone goes
 * through the host's NewZoneDialogManager, which owns it. Quiet-time dialogs change the zone
 * there, and refreshZone lists it again. On OK the trimmed name is written and the zone is saved,
 * either over a stored one or as a new one, and then the host is told to add the zone and close
 * the dialog.
 */
package com.welsatro.loadsheddingnotifier;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

/**
 * Names a zone and edits its quiet times. Location 0 saves the host's zone as a new one; a
 * location of 1 or more rewrites that stored zone.
 */
public class EditZoneDialog extends DialogFragment {
    /**
     * The selected entry's position, not its text, is what the add button passes to
     * QuietTimeDialogFragment.
     */
    static final String[] PRESETS = { "Weekdays 08:00 - 17:00", "Weekday nights 17:00 - 08:00", "Weekends", "Every night 22:00 - 06:00", "Every day 06:00 - 18:00" };
    /**
     * Set in onAttach from the host context. The host must implement NewZoneDialogManager, or the
     * cast there throws.
     */
    private NewZoneDialogManager manager;
    private ListView quietTimeList;

    public static EditZoneDialog newInstance(int location) {
        EditZoneDialog dialog = new EditZoneDialog();
        Bundle args = new Bundle();
        args.putInt("location", location);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Starts the host's new zone for the suburb, named zoneName, for the caller to complete and
     * show.
     */
    static ZoneStore.Zone startZone(FragmentActivity activity, Suburb suburb, String zoneName) {
        // Both search dialogs change fields of the returned zone after this call: the advanced
        // search resets cityName from its own list, and the municipal search sets the zone number.
        NewZoneDialogManager manager = (NewZoneDialogManager) activity;
        manager.addTimeslot(suburb);
        ZoneStore.Zone zone = manager.getZone();
        zone.zoneName = zoneName;
        zone.cityName = suburb.municipality;
        zone.zoneProvince = suburb.province;
        return zone;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        manager = (NewZoneDialogManager) context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // 0 means a new zone; 1 or more is the stored zone's place, which is rewritten.
        final int location = getArguments().getInt("location");
        // The OK handler writes the name to this same object. The list listeners instead ask the
        // host for its zone on each use.
        final ZoneStore.Zone zone = manager.getZone();

        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText nameText = new EditText(getActivity());
        nameText.setHint("Zone name");
        nameText.setText(zone.zoneName);
        layout.addView(nameText);

        final Spinner presets = new Spinner(getActivity());
        presets.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, PRESETS));
        layout.addView(presets);
        Button addButton = new Button(getActivity());
        addButton.setText("Add quiet time");
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens a new quiet time seeded from the preset at the spinner's selected
                // position.
                new QuietTimeDialogFragment(presets.getSelectedItemPosition()).show(getActivity().getSupportFragmentManager(), "quiet_time");
            }
        });
        layout.addView(addButton);

        // Tap a quiet time to edit it, hold it to delete it
        quietTimeList = new ListView(getActivity());
        quietTimeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Edits the quiet time at the tapped position, read from the host's current zone
                // so the list and the edit agree.
                new QuietTimeDialogFragment(position, manager.getZone().quietTimes.get(position)).show(getActivity().getSupportFragmentManager(), "quiet_time");
            }
        });
        quietTimeList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes the long press, so the item's tap listener does not also
                // open the editor.
                manager.deleteQuietTime(position);
                return true;
            }
        });
        layout.addView(quietTimeList);
        // Must come after quietTimeList is assigned; before that, refreshZone does nothing.
        refreshZone();

        return new AlertDialog.Builder(getActivity())
                .setTitle(location > 0 ? "Edit zone" : "New zone")
                .setView(layout)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Surrounding spaces are dropped, so " Home " is saved as "Home".
                        zone.zoneName = nameText.getText().toString().trim();
                        if (location > 0) {
                            ZoneStore.saveZoneAt(getActivity(), zone, location);
                        } else {
                            ZoneStore.saveZone(getActivity(), zone);
                            // A municipal zone carries suburb id -1 and has no schedule to
                            // download; only an Eskom suburb starts the download job.
                            if (zone.suburb.getId() >= 0)
                                LoadSheddingScheduleService.scheduleForSuburb(zone.suburb);
                        }
                        // The host is told to add the zone before the dialog is dismissed.
                        manager.addZone();
                        manager.dismissNewZoneDialog();
                    }
                })
                .setNegativeButton("Cancel", null)
                .create();
    }

    /**
     * Lists the host zone's quiet times again.
     */
    public void refreshZone() {
        // quietTimeList is null until onCreateDialog has run, so earlier calls do nothing. Each
        // call sets a new adapter over the zone's current list.
        if (quietTimeList != null)
            quietTimeList.setAdapter(new QuietTimeAdapter(getActivity(), manager.getZone().quietTimes));
    }
}
