/*
 * Shows a chooser for how to add a zone. Each of its four buttons opens a further search dialog
 * and then dismisses this one. The host activity is cast to NewZoneDialogManager in onAttach and
 * is told only when the chooser is cancelled. onAttach must run before onCancel, because onCancel
 * uses the manager it stores.
 */
package com.welsatro.loadsheddingnotifier;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

public class NewZoneDialogFragment extends DialogFragment {
    private NewZoneDialogManager dialogManager;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // A host activity that does not implement NewZoneDialogManager fails here, with a
            // message naming the activity.
            dialogManager = (NewZoneDialogManager) activity;
        } catch (ClassCastException ex) {
            throw new ClassCastException(activity.toString()
                    + " must implement NewZoneDialogManager");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // No parent view exists yet, so the layout is inflated without a root and then handed to
        // the builder.
        View dialogView = inflater.inflate(R.layout.fragment_new_zone, null);

        Button btnEasySearch = (Button) dialogView.findViewById(R.id.btn_easy_search);
        Button btnEskomQuickSearch = (Button) dialogView.findViewById(R.id.btn_eskom_quick_search);
        Button btnEskomAdvancedSearch = (Button) dialogView.findViewById(R.id.btn_eskom_advanced_search);
        Button btnMunicipalSearch = (Button) dialogView.findViewById(R.id.btn_municipal_search);

        btnEasySearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The follow-up dialog is shown through the activity's fragment manager under the
                // tag "new_zone" before this one is dismissed. Dismissing does not call onCancel,
                // so the manager is not notified on this path.
                new SuburbSearchDialog().show(getActivity().getSupportFragmentManager(), "new_zone");
                dismiss();
            }
        });

        btnEskomQuickSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the same SuburbSearchDialog as the easy search button.
                new SuburbSearchDialog().show(getActivity().getSupportFragmentManager(), "new_zone");
                dismiss();
            }
        });

        btnEskomAdvancedSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new EskomAdvancedSearchDialogFragment().show(getActivity().getSupportFragmentManager(), "new_zone");
                dismiss();
            }
        });

        btnMunicipalSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new MunicipalSearchDialogFragment().show(getActivity().getSupportFragmentManager(), "new_zone");
                dismiss();
            }
        });

        builder.setTitle(R.string.title_newzone).setView(dialogView)
                .setInverseBackgroundForced(true);

        return builder.create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Runs when the dialog is cancelled, for example by back or an outside touch, but not
        // after the button-driven dismiss calls above.
        dialogManager.dismissNewZoneDialog();
        super.onCancel(dialog);
    }
}
