/*
 * Builds a cancelable dialog titled "Power grid status" that shows the grid-status key layout and
 * a single "Done" button. onCreateDialog inflates the view, builds the AlertDialog and keeps it in
 * a field, and the button's listener closes the dialog through that field.
 */
package com.welsatro.loadsheddingnotifier;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;

public class GridStatusDialog extends DialogFragment
{
    private AlertDialog dialog;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Use the Builder class for convenient dialog construction
        View parent = getActivity().getLayoutInflater().inflate(R.layout.fragment_grid_status_key, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Power grid status")
               .setView(parent)
               .setInverseBackgroundForced(true)
               .setNegativeButton("Done", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int id)
            {
                // This goes through the stored field rather than the listener's own dialog
                // argument; both refer to the AlertDialog created below.
                GridStatusDialog.this.dialog.cancel();
            }
        })
        .setCancelable(true);

        // The dialog is kept in the field so that the Done listener, which runs after this method
        // returns, can cancel it.
        dialog = builder.create();

        return dialog;
    }
}
