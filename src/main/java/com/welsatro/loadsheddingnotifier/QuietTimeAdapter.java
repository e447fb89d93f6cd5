/*
 * Adapts a list of quiet times to list rows, where each row shows the time range and enables or
 * disables one label per weekday. A row is inflated only when the list offers no view to reuse.
 * Every field is then filled afresh for the position.
 */
package com.welsatro.loadsheddingnotifier;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class QuietTimeAdapter extends ArrayAdapter<ZoneStore.Zone.QuietTime> {
    private Context context;
    public QuietTimeAdapter(Context context, ArrayList<ZoneStore.Zone.QuietTime> objects) {
        super(context, R.layout.quiet_time_item, objects);
        // Kept so getView can look up the inflater service.
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // parent supplies the layout parameters, and false keeps the row from being added to
            // it; the list attaches the row itself.
            convertView = inflater.inflate(R.layout.quiet_time_item, parent, false);
        }

        ZoneStore.Zone.QuietTime quietTime = getItem(position);

        TextView timeView = (TextView)convertView.findViewById(R.id.text_time);
        timeView.setText(quietTime.formatRange());

        // One bit per weekday, Monday first
        TextView textMonday = (TextView)convertView.findViewById(R.id.text_monday);
        // The values are 1 << 0 through 1 << 6, the same bit positions QuietTimeDialogFragment
        // gives its day boxes. For example, Wednesday is 4, which is bit 2.
        textMonday.setEnabled(quietTime.isDayActive(1));
        TextView textTuesday = (TextView)convertView.findViewById(R.id.text_tuesday);
        textTuesday.setEnabled(quietTime.isDayActive(2));
        TextView textWednesday = (TextView)convertView.findViewById(R.id.text_wednesday);
        textWednesday.setEnabled(quietTime.isDayActive(4));
        TextView textThursday = (TextView)convertView.findViewById(R.id.text_thursday);
        textThursday.setEnabled(quietTime.isDayActive(8));
        TextView textFriday = (TextView)convertView.findViewById(R.id.text_friday);
        textFriday.setEnabled(quietTime.isDayActive(16));
        TextView textSaturday = (TextView)convertView.findViewById(R.id.text_saturday);
        textSaturday.setEnabled(quietTime.isDayActive(32));
        TextView textSunday = (TextView)convertView.findViewById(R.id.text_sunday);
        // Every label is set on each call, so a reused view keeps no state from its previous
        // position.
        textSunday.setEnabled(quietTime.isDayActive(64));

        return convertView;
    }
}
