/*
 * Tests ScheduleListAdapter and ScheduleCardAdapter side by side by binding one slot through
 * onCreateViewHolder and onBindViewHolder, with no activity running. What a row shows depends on
 * MainActivity's static status stage, gridStatus.stage and the fragment's schedule.exactStages. So
 * each case sets those before binding, and reset puts the statics back to -2 and 0 afterwards.
 * bind replaces the single slot in the shared list each time.
 */
package com.welsatro.loadsheddingnotifier.schedule;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welsatro.loadsheddingnotifier.BaseTimeslot;
import com.welsatro.loadsheddingnotifier.FileEntry;
import com.welsatro.loadsheddingnotifier.MainActivity;
import com.welsatro.loadsheddingnotifier.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ScheduleAdaptersTest {
    /**
     * Themed with AppTheme so the row layouts can resolve theme attributes when inflated.
     */
    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
    /**
     * Shared with both adapters, which read it at bind time; bind keeps exactly one slot in it.
     */
    private final ArrayList<BaseTimeslot> slots = new ArrayList<>();
    /**
     * The fragments are never attached; they only carry the schedule whose exactStages the
     * adapters consult.
     */
    private final ScheduleFragment classic = new ScheduleFragment();
    private final ScheduleFragment2 cards = new ScheduleFragment2();

    @After
    public void reset() {
        MainActivity.status.stage = -2;
        MainActivity.gridStatus.stage = 0;
    }

    private RecyclerView.Adapter[] adapters(boolean showAllStages, boolean showStage5To8) {
        return new RecyclerView.Adapter[] { new ScheduleListAdapter(classic, context, slots, showAllStages, showStage5To8),
                new ScheduleCardAdapter(cards, context, slots, showAllStages, showStage5To8) };
    }

    /** Binds a 12:00 - 14:00 slot of the given stage, days from today, and returns its row. */
    private View bind(RecyclerView.Adapter adapter, int stage, int days) {
        FileEntry slot = new FileEntry();
        slot.stage = stage;
        slot.start = Calendar.getInstance();
        // Shifts the day before fixing 12:00, so the time text is always "12:00 - 14:00" whatever
        // the current time.
        slot.start.add(Calendar.DAY_OF_YEAR, days);
        slot.start.set(Calendar.HOUR_OF_DAY, 12);
        slot.start.set(Calendar.MINUTE, 0);
        slot.end = (Calendar) slot.start.clone();
        slot.end.add(Calendar.HOUR_OF_DAY, 2);
        slots.clear();
        slots.add(slot);
        // A FrameLayout serves as inflation parent; the adapters are given view type 0.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(context), 0);
        adapter.onBindViewHolder(holder, 0);
        return holder.itemView;
    }

    private static boolean visible(View row, int id) {
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void inForceWarningAndNotInForceRules() {
        MainActivity.status.setStage(3);
        // {active, grid, stage, days from today, alarm, warning, in force}
        int[][] cases = { { 0, 3, 3, 0, 1, 0, 1 }, { 0, 3, 2, 0, 1, 0, 1 }, { 0, 3, 4, 0, 0, 1, 0 }, { 0, 3, 5, 0, 0, 0, 0 },
                { 0, 3, 3, 1, 0, 0, 1 }, { 0, 3, 4, 1, 0, 0, 0 }, { 0, 2, 4, 0, 0, 0, 0 }, { 0, 4, 5, 0, 0, 0, 0 },
                { 1, 3, 2, 0, 0, 1, 0 }, { 1, 3, 3, 0, 1, 0, 1 } };
        for (RecyclerView.Adapter adapter : adapters(false, true)) {
            for (int[] c : cases) {
                // Both fragments get the same exactStages so the two adapters are judged on
                // identical input.
                classic.schedule.exactStages = cards.schedule.exactStages = c[0] == 1;
                MainActivity.gridStatus.stage = c[1];
                View row = bind(adapter, c[2], c[3]);
                String what = adapter.getClass().getSimpleName() + Arrays.toString(c);
                assertEquals(what, "12:00 - 14:00", ((TextView) row.findViewById(R.id.text_time)).getText().toString());
                assertEquals(what, c[4] == 1, visible(row, R.id.img_alarm));
                assertEquals(what, c[5] == 1, visible(row, R.id.img_warning));
                // The card marks a slot not in force with view_disabled, while the list greys the
                // time text to 0xFFB0B0B0 instead of black.
                if (adapter instanceof ScheduleCardAdapter)
                    assertEquals(what, c[6] == 0, visible(row, R.id.view_disabled));
                else
                    assertEquals(what, c[6] == 1 ? Color.BLACK : 0xFFB0B0B0, ((TextView) row.findViewById(R.id.text_time)).getCurrentTextColor());
            }
        }
        // Grid 4 at not load shedding warns two stages up.
        MainActivity.status.setStage(1);
        MainActivity.gridStatus.stage = 4;
        classic.schedule.exactStages = cards.schedule.exactStages = false;
        for (RecyclerView.Adapter adapter : adapters(false, true)) {
            assertEquals(true, visible(bind(adapter, 3, 0), R.id.img_warning));
            assertEquals(false, visible(bind(adapter, 4, 0), R.id.img_warning));
        }
    }

    @Test
    public void stagesFiveToEightHidden() {
        MainActivity.status.setStage(2);
        int[] labels = { R.id.text_stage1, R.id.text_stage2, R.id.text_stage3, R.id.text_stage4, R.id.text_stage5, R.id.text_stage6, R.id.text_stage7, R.id.text_stage8 };
        for (boolean show : new boolean[] { true, false }) {
            for (RecyclerView.Adapter adapter : adapters(true, show)) {
                View row = bind(adapter, 2, 0);
                for (int i = 0; i < 8; ++i)
                    assertEquals(adapter + " " + show + " " + i, i < 4 || show, visible(row, labels[i]));
                assertEquals(String.valueOf(adapter), "1", ((TextView) row.findViewById(labels[0])).getText().toString());
            }
        }
        // With showAllStages false the list row uses the single text_stage label, which for a
        // stage 4 slot reads "3+".
        TextView single = bind(adapters(false, true)[0], 4, 0).findViewById(R.id.text_stage);
        assertEquals("3+", single.getText().toString());
    }
}
