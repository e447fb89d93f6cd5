/*
 * Binds a list of BaseTimeslot entries to flat list rows in a RecyclerView, colouring each row by
 * whether its slot is scheduled at the current stage. Each bind reads the current and grid stages
 * from MainActivity's static status objects and exactStages from the owning ScheduleFragment's
 * schedule. Unscheduled rows are greyed and their stage colours made half-transparent.
 * showAllStages chooses both the inflated layout and whether a row shows one "N+" label or a
 * numbered label per stage. ListViewHolder caches each row's views and opens an explanatory dialog
 * when the alarm or warning icon is tapped.
 */
package com.welsatro.loadsheddingnotifier.schedule;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welsatro.loadsheddingnotifier.BaseTimeslot;
import com.welsatro.loadsheddingnotifier.MainActivity;
import com.welsatro.loadsheddingnotifier.R;

import java.util.ArrayList;
import java.util.Calendar;

class ScheduleListAdapter extends RecyclerView.Adapter {

    /**
     * Used by the holder's click handlers to build dialogs.
     */
    Context context;
    /**
     * Inflated for every row: list_item2 in all-stages mode, list_item otherwise.
     */
    int layoutId;
    /**
     * Kept by reference and indexed by position on each bind.
     */
    ArrayList<BaseTimeslot> slots = null;
    boolean showAllStages = false;
    boolean showStage5To8 = false;
    /**
     * Read on every bind for schedule.exactStages.
     */
    private ScheduleFragment owner;

    public ScheduleListAdapter(ScheduleFragment owner, Context context, ArrayList<BaseTimeslot> slots, boolean showAllStages, boolean showStage5To8)
    {
        this.owner = owner;
        this.context = context;
        this.layoutId = (showAllStages? R.layout.list_item2 : R.layout.list_item);
        this.slots = slots;
        this.showAllStages = showAllStages;
        this.showStage5To8 = showStage5To8;
    }

    @Override
    public int getItemCount() {
        return slots.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, so all rows share layoutId.
        return this.createListViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindViewHolder((ListViewHolder) holder, position);
    }

    public void bindViewHolder(ListViewHolder holder, int position) {
        BaseTimeslot slot = slots.get(position);

        // %tR gives 24-hour hours:minutes, for example "08:00 - 10:30".
        holder.timeText.setText(String.format("%tR", slot.start) + " - " + String.format("%tR", slot.end));

        // ARGB backgrounds for the labels: index 0 for the single "N+" label and 1 to 8 for the
        // per-stage labels. The array is rebuilt on each bind, so the changes made below never
        // carry over to another row.
        int[] colors = {Color.TRANSPARENT, 0xFFEDA02F, 0xFFBD0F0F, 0xFF303030, Color.BLACK, Color.BLACK, Color.BLACK, Color.BLACK, Color.BLACK};

        int curDayOfYear;
        int slotDayOfYear;
        // Icons may only show for slots starting on the current day of the year; the year is not
        // compared.
        int visibility = View.GONE;

        slotDayOfYear = slot.start.get(Calendar.DAY_OF_YEAR);
        curDayOfYear = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        if(slotDayOfYear == curDayOfYear)
            visibility = View.VISIBLE;

        boolean hide = true;
        // && binds tighter than ||. With exact stages, a slot counts as scheduled only at
        // exactly the current stage; otherwise it counts at any stage up to the current one.
        if (owner.schedule.exactStages && slot.stage == MainActivity.status.stage || !owner.schedule.exactStages && slot.stage <= MainActivity.status.stage) {
            hide = false;
            // The colours are reset here because a recycled holder may still carry the grey of a
            // hidden slot.
            holder.timeText.setTextColor(Color.BLACK);
            holder.timeText.setBackgroundColor(Color.WHITE);
            holder.warningIcon.setVisibility(View.GONE);

            holder.alarmIcon.setVisibility(visibility);
        }
        else {
            //only display warning if it is likely that this stage will actually become active:
            boolean showWarning = false;
            // Grid stage 3 warns for slots at most one stage above the current stage. Grid stage 4
            // allows two above when the current stage is 1, and one above when it is higher. For
            // example, with current 2 and grid 4, slot stage 3 warns but stage 4 does not.
            if((MainActivity.gridStatus.stage == 3 && slot.stage <= (MainActivity.status.stage + 1))
                    || (MainActivity.gridStatus.stage == 4 && (((MainActivity.status.stage == 1) && slot.stage <= (MainActivity.status.stage + 2)) || (MainActivity.status.stage > 1 && slot.stage <= (MainActivity.status.stage + 1))))) {
                showWarning = true;
            }

            if (showWarning)
                holder.warningIcon.setVisibility(visibility);
            else
                holder.warningIcon.setVisibility(View.GONE);

            // Unscheduled slots never show the alarm icon.
            holder.alarmIcon.setVisibility(View.GONE);
        }

        int bgColor = Color.WHITE;
        if (hide) {
            // Hidden rows use a grey background. Labels blanked later also take this colour, so
            // they blend into the row.
            bgColor = 0xFFE0E0E0;

            holder.timeText.setTextColor(0xFFB0B0B0);
            holder.timeText.setBackgroundColor(bgColor);

            for (int i = 1; i <= 8; i++) {
                // Subtracting 0x7F000000 lowers the alpha byte from 0xFF to 0x80, so 0xFFEDA02F
                // becomes 0x80EDA02F, roughly half opacity. Index 0 starts transparent (0) and is
                // skipped; subtracting would wrap it to alpha 0x81.
                colors[i] = (colors[i] - 0x7F000000);
            }
        }

        if(!showAllStages) {
            // The text is slot.stage-1 followed by "+", so slot stage 3 reads "2+".
            holder.stageLabels[0].setText((slot.stage - 1) + "+");

            // The chain copies colors[slot.stage-1] into index 0. A slot stage outside 2 to 9
            // leaves the label transparent.
            if (slot.stage == 2)
                colors[0] = colors[1];
            else if (slot.stage == 3)
                colors[0] = colors[2];
            else if (slot.stage == 4)
                colors[0] = colors[3];
            else if (slot.stage == 5)
                colors[0] = colors[4];
            else if (slot.stage == 6)
                colors[0] = colors[5];
            else if (slot.stage == 7)
                colors[0] = colors[6];
            else if (slot.stage == 8)
                colors[0] = colors[7];
            else if (slot.stage == 9)
                colors[0] = colors[8];
        }
        else {
            // Label i stands for slot stage i+1. With exact stages, only that one label shows.
            // Otherwise, labels from slot.stage-1 upward show; for example, slot stage 3 shows
            // labels 2 to 8.
            for (int i = 1; i <= 8; i++) {
                // Label i stands for slot stage i+1. With exact stages only that one label
                // shows; otherwise labels from slot.stage-1 upward show, e.g. slot stage 3 shows
                // labels 2 to 8.
                if ((!owner.schedule.exactStages || i + 1 == slot.stage) && (owner.schedule.exactStages || i + 1 >= slot.stage))
                    holder.stageLabels[i].setText(i + "");
                else {
                    holder.stageLabels[i].setText("");
                    // A blanked label takes the row background, white or grey, so no coloured
                    // block remains.
                    colors[i] = bgColor;
                }
            }
        }

        // Only the labels used by the current mode get a background.
        if(!showAllStages)
            holder.stageLabels[0].setBackgroundColor(colors[0]);
        else {
            holder.stageLabels[1].setBackgroundColor(colors[1]);
            holder.stageLabels[2].setBackgroundColor(colors[2]);
            holder.stageLabels[3].setBackgroundColor(colors[3]);
            holder.stageLabels[4].setBackgroundColor(colors[4]);
            holder.stageLabels[5].setBackgroundColor(colors[5]);
            holder.stageLabels[6].setBackgroundColor(colors[6]);
            holder.stageLabels[7].setBackgroundColor(colors[7]);
            holder.stageLabels[8].setBackgroundColor(colors[8]);

            if(!showStage5To8) {

                //align right side of stage 4 with the parent
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)holder.stageLabels[4].getLayoutParams();
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                // RelativeLayout.removeRule exists only from API 17, so older devices keep the
                // LEFT_OF rule next to the new one.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                    params.removeRule(RelativeLayout.LEFT_OF);
                holder.stageLabels[4].setLayoutParams(params);

                // Labels 5 to 8 are removed so that stage 4 can take their place at the edge.
                holder.stageLabels[5].setVisibility(View.GONE);
                holder.stageLabels[6].setVisibility(View.GONE);
                holder.stageLabels[7].setVisibility(View.GONE);
                holder.stageLabels[8].setVisibility(View.GONE);
            }
        }

        // slot.dayLabel must not be null; an empty note hides the separator.
        if(slot.dayLabel.equals("")) {
            holder.dateSeparator.setVisibility(View.GONE);
        }
        else {
            holder.dateSeparator.setVisibility(View.VISIBLE);
            holder.dateSeparator.setText(slot.dayLabel);
        }
    }

    /**
     * attachToRoot is false because RecyclerView attaches rows itself.
     */
    public ListViewHolder createListViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(layoutId, parent, false);
        return new ListViewHolder(view);
    }

    /**
     * Caches a row's views once per inflated row so that binding skips repeated lookups.
     */
    public class ListViewHolder extends RecyclerView.ViewHolder {

        TextView timeText;
        /**
         * Index 0 holds the single "N+" label, and indices 1 to 8 hold the per-stage labels.
         */
        TextView[] stageLabels = new TextView[9];
        TextView dateSeparator;
        ImageView warningIcon;
        ImageView alarmIcon;

        public ListViewHolder(View itemView) {
            super(itemView);

            timeText = (TextView) itemView.findViewById(R.id.text_time);
            stageLabels[0] = (TextView) itemView.findViewById(R.id.text_stage);
            stageLabels[1] = (TextView) itemView.findViewById(R.id.text_stage1);
            stageLabels[2] = (TextView) itemView.findViewById(R.id.text_stage2);
            stageLabels[3] = (TextView) itemView.findViewById(R.id.text_stage3);
            stageLabels[4] = (TextView) itemView.findViewById(R.id.text_stage4);
            stageLabels[5] = (TextView) itemView.findViewById(R.id.text_stage5);
            stageLabels[6] = (TextView) itemView.findViewById(R.id.text_stage6);
            stageLabels[7] = (TextView) itemView.findViewById(R.id.text_stage7);
            stageLabels[8] = (TextView) itemView.findViewById(R.id.text_stage8);
            dateSeparator = (TextView) itemView.findViewById(R.id.date_separator);
            warningIcon = (ImageView) itemView.findViewById(R.id.img_warning);
            alarmIcon = (ImageView) itemView.findViewById(R.id.img_alarm);

            // Dialogs use the enclosing adapter's context and can be dismissed with back or by
            // tapping outside.
            alarmIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    new AlertDialog.Builder(context)
                            .setTitle("Load shedding warning")
                            .setIcon(R.drawable.ic_alarm)
                            .setMessage("Load shedding is scheduled for the specified times and should occur as long as the stage doesn't change.")
                            .setInverseBackgroundForced(true).setCancelable(true)
                            .create()
                            .show();
                }
            });

            // Shown when the slot is unscheduled now but could apply if the stage is raised.
            warningIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    new AlertDialog.Builder(context)
                            .setTitle("Load shedding early warning")
                            .setIcon(R.drawable.ic_warning)
                            .setMessage("Although load shedding is not currently scheduled for the specified times, it may be implemented if the stage is increased. The power grid is severely constrained and the stage could be increased at any time without warning.")
                            .setInverseBackgroundForced(true).setCancelable(true)
                            .create()
                            .show();
                }
            });
        }
    }
}
