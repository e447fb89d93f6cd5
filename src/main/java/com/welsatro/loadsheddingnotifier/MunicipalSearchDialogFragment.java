/*
 * Builds a two-spinner dialog for municipalities whose schedule files ship with the app: choosing
 * one fills the second spinner with zone numbers from 1 to that municipality's zone count. On OK a
 * new zone is started on the host with a placeholder suburb of id -1, named after the municipality
 * and zone number, and the zone editor opens to complete it.
 */
package com.welsatro.loadsheddingnotifier;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks a municipality whose schedule files ship with the app, and a zone number.
 */
public class MunicipalSearchDialogFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Parallel resource arrays: the zone count at a position belongs to the name at the same
        // position.
        final String[] names = getResources().getStringArray(R.array.municipal_names);
        final int[] zoneCounts = getResources().getIntArray(R.array.municipal_zone_counts);

        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        final Spinner municipalities = new Spinner(getActivity());
        municipalities.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, names));
        layout.addView(municipalities);
        final Spinner zones = new Spinner(getActivity());
        layout.addView(zones);
        municipalities.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                List<Integer> numbers = new ArrayList<>();
                // A count of 3 lists 1, 2 and 3; a count of 0 leaves the spinner empty.
                for (int i = 1; i <= zoneCounts[position]; ++i)
                    numbers.add(i);
                zones.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, numbers));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        Dialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle("Municipal search")
                .setView(layout)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        String name = names[municipalities.getSelectedItemPosition()];
                        // The list starts at 1, so position plus one is the number shown. With an
                        // empty list the position is -1, which gives 0.
                        int zoneNumber = zones.getSelectedItemPosition() + 1;
                        // Id -1 marks a municipal zone for ZoneStore.saveZone
                        ZoneStore.Zone zone = EditZoneDialog.startZone(getActivity(), new Suburb(name, name, "", -1, 0), name + " - Zone " + zoneNumber);
                        zone.zone = zoneNumber;
                        // Location 0 makes the editor save the result as a new zone.
                        EditZoneDialog.newInstance(0).show(getActivity().getSupportFragmentManager(), "edit_zone");
                    }
                })
                .create();
        ((NewZoneDialogManager) getActivity()).showDialog(dialog);
        return dialog;
    }
}
