/*
 * Builds a two-spinner dialog: choosing a municipality starts SuburbLoader for that municipality's
 * id, which fills the second spinner with its suburbs. On OK the chosen suburb starts a new zone
 * on the host, named after the suburb, and the zone editor opens to complete it.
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

/**
 * Picks an Eskom municipality from the shipped list, then one of its suburbs, which SuburbLoader
 * fetches.
 */
public class EskomAdvancedSearchDialogFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The two resource arrays are parallel: the id at a position belongs to the name at the
        // same position.
        final String[] names = getResources().getStringArray(R.array.eskom_municipality_names);
        final int[] ids = getResources().getIntArray(R.array.eskom_municipality_ids);

        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        final Spinner municipalities = new Spinner(getActivity());
        municipalities.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, names));
        layout.addView(municipalities);
        final Spinner suburbs = new Spinner(getActivity());
        layout.addView(suburbs);
        municipalities.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Every new choice starts its own loader for the chosen municipality's id, which
                // refills the suburb spinner.
                new SuburbLoader(getActivity(), suburbs).execute(ids[position]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        Dialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle("Eskom advanced search")
                .setView(layout)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        Suburb suburb = (Suburb) suburbs.getSelectedItem();
                        // Position 0 is the blank placeholder
                        if (suburb == null || suburb.name.length() == 0)
                            return;
                        ZoneStore.Zone zone = EditZoneDialog.startZone(getActivity(), suburb, suburb.name);
                        // Replaces the municipality that startZone copied from the suburb with the
                        // name chosen in the first spinner.
                        zone.cityName = names[municipalities.getSelectedItemPosition()];
                        // Location 0 makes the editor save the result as a new zone.
                        EditZoneDialog.newInstance(0).show(getActivity().getSupportFragmentManager(), "edit_zone");
                    }
                })
                .create();
        ((NewZoneDialogManager) getActivity()).showDialog(dialog);
        return dialog;
    }
}
