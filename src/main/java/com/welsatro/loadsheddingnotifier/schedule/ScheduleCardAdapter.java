/*
 * Binds a list of BaseTimeslot entries to card rows in a RecyclerView, showing each slot's time
 * range, stage labels and status icons. Each bind reads the current stage from
 * MainActivity.status, the grid stage from MainActivity.gridStatus and exactStages from the owning
 * ScheduleFragment2's schedule, so all three must be set before rows bind. A slot counts as
 * scheduled when its stage matches the current one under that rule. Unscheduled slots get a
 * disabled overlay and may get a warning icon, while scheduled ones get an alarm icon.
 * CardViewHolder looks up each card's views once and opens an explanatory dialog when either icon
 * is tapped.
 */
package com.welsatro.loadsheddingnotifier.schedule;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welsatro.loadsheddingnotifier.BaseTimeslot;
import com.welsatro.loadsheddingnotifier.MainActivity;
import com.welsatro.loadsheddingnotifier.R;

import java.util.ArrayList;
import java.util.Calendar;

public class ScheduleCardAdapter extends RecyclerView.Adapter {

    /**
     * Used by CardViewHolder's icon click handlers to build their dialogs.
     */
    Context context;
    int layoutId;
    /**
     * Kept by reference and read by position on each bind, so changes to this list show once
     * notifyDataSetChanged is called.
     */
    ArrayList<BaseTimeslot> slots = null;
    /**
     * Selects the all-stages card layout with one numbered label per stage, instead of a single
     * label.
     */
    boolean showAllStages = false;
    /**
     * When false, labels 5 to 8 are hidden in the all-stages layout.
     */
    boolean showStage5To8 = false;
    /**
     * Read on every bind for schedule.exactStages.
     */
    private ScheduleFragment2 fragment;

    public ScheduleCardAdapter(ScheduleFragment2 fragment, Context context, ArrayList<BaseTimeslot> slots, boolean showAllStages, boolean showStage5To8)
    {
        this.fragment = fragment;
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
        // viewType is ignored, so every row uses the same layout.
        return this.createCardViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindViewHolder((CardViewHolder) holder, position);
    }

    public void bindViewHolder(CardViewHolder holder, int position) {
        BaseTimeslot slot = slots.get(position);

        // %tR formats a Calendar as 24-hour hours:minutes, so a slot from 8:00 to 10:30 reads
        // "08:00 - 10:30".
        holder.timeText.setText(String.format("%tR", slot.start) + " - " + String.format("%tR", slot.end));

        int[] colors = {Color.TRANSPARENT, 0xFFEDA02F, 0xFFBD0F0F, 0xFF303030, Color.BLACK, Color.BLACK, Color.BLACK, Color.BLACK, Color.BLACK};

        int curDayOfYear;
        int slotDayOfYear;
        // Icons may only show for slots that start on the current day of the year; the year itself
        // is not compared.
        int visibility = View.GONE;

        slotDayOfYear = slot.start.get(Calendar.DAY_OF_YEAR);
        curDayOfYear = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        if(slotDayOfYear == curDayOfYear)
            visibility = View.VISIBLE;

        // Stays true when the slot is not scheduled at the current stage, which turns on the
        // disabled overlay below.
        boolean hide = true;
        // With exact stages, only the exact current stage counts as scheduled; otherwise
        // any stage up to the current one counts.
        if (fragment.schedule.exactStages && slot.stage == MainActivity.status.stage || !fragment.schedule.exactStages && slot.stage <= MainActivity.status.stage) {
            // Both icons are set in each branch because a recycled holder keeps the visibility
            // left by its previous slot.
            hide = false;
            holder.warningIcon.setVisibility(View.GONE);
            holder.alarmIcon.setVisibility(visibility);
        }
        else {
            //only display warning if it is likely that this stage will actually become active:
            boolean showWarning = false;
            // A warning needs grid stage 3 or 4. Grid 3 warns for slots at most one stage above
            // the current stage. Grid 4 allows two above when the current stage is 1, and one
            // above when it is higher. For example, with current 1 and grid 4, slot stages up to 3
            // warn; with current 2 and grid 3, stage 3 warns but 4 does not. With grid 4 and a
            // current stage of 0 or below, nothing warns.
            if((MainActivity.gridStatus.stage == 3 && slot.stage <= (MainActivity.status.stage + 1))
                    || (MainActivity.gridStatus.stage == 4 && (((MainActivity.status.stage == 1) && slot.stage <= (MainActivity.status.stage + 2)) || (MainActivity.status.stage > 1 && slot.stage <= (MainActivity.status.stage + 1))))) {
                showWarning = true;
            }

            if (showWarning)
                holder.warningIcon.setVisibility(visibility);
            else
                holder.warningIcon.setVisibility(View.GONE);

            holder.alarmIcon.setVisibility(View.GONE);
        }

        int bgColor = Color.WHITE;

        //show the overlay on slots that are not scheduled at the current stage
        if(hide)
            holder.disabledOverlay.setVisibility(View.VISIBLE);
        else
            holder.disabledOverlay.setVisibility(View.GONE);

        if(showAllStages) {
            // Label i stands for slot stage i+1. With exact stages, only that label keeps its
            // number. Otherwise every label from slot.stage-1 upward keeps its number and the
            // lower ones are blanked.
            for (int i = 1; i <= 8; i++) {
                if ((!fragment.schedule.exactStages || i + 1 == slot.stage) && (fragment.schedule.exactStages || i + 1 >= slot.stage))
                    holder.stageLabels[i].setText(i + "");
                else {
                    holder.stageLabels[i].setText("");
                    colors[i] = bgColor;
                }
            }
        }

        if(showAllStages) {
            // Labels below slot.stage-1 are dropped. For slot stages above 5, those up to 4 become
            // GONE and free their space, while the rest become INVISIBLE and keep it. For example,
            // slot stage 7 sets labels 1-4 GONE and 5 INVISIBLE and shows 6-8; slot stage 3 sets
            // label 1 INVISIBLE and shows 2-8.
            for(int i=1; i <= 8; i++) {
                if(i < (slot.stage - 1) && i <= 4 && slot.stage > 5)
                    holder.stageLabels[i].setVisibility(View.GONE);
                else if(i < (slot.stage - 1)) {
                    holder.stageLabels[i].setVisibility(View.INVISIBLE);
                }
                else {
                    holder.stageLabels[i].setVisibility(View.VISIBLE);
                }

                // Active-stage labels are always hidden in this layout.
                holder.activeStageLabels[i].setVisibility(View.GONE);
            }

            // Runs after the loop, so it overrides any visibility the loop gave labels 5 to 8.
            if(!showStage5To8) {
                for(int i=5; i <= 8; i++) {
                    holder.stageLabels[i].setVisibility(View.GONE);
                    holder.activeStageLabels[i].setVisibility(View.GONE);
                }
            }
        }
        else {
            // Single-label mode shows only label slot.stage-1, for example label 3 for slot stage
            // 4. A slot stage of 1, or above 9, shows no label.
            for(int i=1; i <= 8; i++) {
                if(slot.stage - 1 == i) {
                    holder.stageLabels[i].setVisibility(View.VISIBLE);
                    holder.activeStageLabels[i].setVisibility(View.GONE);
                }
                else {
                    holder.stageLabels[i].setVisibility(View.GONE);
                    holder.activeStageLabels[i].setVisibility(View.GONE);
                }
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

    public CardViewHolder createCardViewHolder(ViewGroup parent, int viewType)
    {
        // The inflated layout depends only on showAllStages.
        int id = R.layout.fragment_schedule;
        if(showAllStages)
            id = R.layout.fragment_schedule_all;

        // attachToRoot is false because RecyclerView attaches each row itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(id, parent, false);
        return new CardViewHolder(view);
    }

    /**
     * Caches a card's views, looked up once per inflated row, so that binding does not repeat
     * findViewById.
     */
    public class CardViewHolder extends RecyclerView.ViewHolder {

        public final View rootView;
        public final CardView cardView;
        public final View disabledOverlay;
        public final TextView timeText;
        /**
         * Both arrays are sized 9 so that index i matches stage label i, leaving index 0 empty.
         */
        public final TextView[] stageLabels = new TextView[9];
        public final TextView[] activeStageLabels = new TextView[9];
        public final TextView dateSeparator;
        public final ImageView warningIcon;
        public final ImageView alarmIcon;

        public CardViewHolder(View itemView) {
            super(itemView);

            rootView = itemView;
            cardView = (CardView) itemView.findViewById(R.id.card_view);
            disabledOverlay = itemView.findViewById(R.id.view_disabled);

            timeText = (TextView) itemView.findViewById(R.id.text_time);
            stageLabels[1] = (TextView) itemView.findViewById(R.id.text_stage1);
            stageLabels[2] = (TextView) itemView.findViewById(R.id.text_stage2);
            stageLabels[3] = (TextView) itemView.findViewById(R.id.text_stage3);
            stageLabels[4] = (TextView) itemView.findViewById(R.id.text_stage4);
            stageLabels[5] = (TextView) itemView.findViewById(R.id.text_stage5);
            stageLabels[6] = (TextView) itemView.findViewById(R.id.text_stage6);
            stageLabels[7] = (TextView) itemView.findViewById(R.id.text_stage7);
            stageLabels[8] = (TextView) itemView.findViewById(R.id.text_stage8);
            activeStageLabels[1] = (TextView) itemView.findViewById(R.id.text_stage1_active);
            activeStageLabels[2] = (TextView) itemView.findViewById(R.id.text_stage2_active);
            activeStageLabels[3] = (TextView) itemView.findViewById(R.id.text_stage3_active);
            activeStageLabels[4] = (TextView) itemView.findViewById(R.id.text_stage4_active);
            activeStageLabels[5] = (TextView) itemView.findViewById(R.id.text_stage5_active);
            activeStageLabels[6] = (TextView) itemView.findViewById(R.id.text_stage6_active);
            activeStageLabels[7] = (TextView) itemView.findViewById(R.id.text_stage7_active);
            activeStageLabels[8] = (TextView) itemView.findViewById(R.id.text_stage8_active);

            dateSeparator = (TextView) itemView.findViewById(R.id.date_separator);
            warningIcon = (ImageView) itemView.findViewById(R.id.img_warning);
            alarmIcon = (ImageView) itemView.findViewById(R.id.img_alarm);

            // Dialogs use the enclosing adapter's context. setCancelable lets the user dismiss
            // them with back or by tapping outside.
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

            // Explains why the warning icon appeared: the slot is unscheduled now but could apply
            // if the stage rises.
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
