/*
 * Shows one saved zone's schedule as a RecyclerView list, with a text view that appears when
 * loading fails. newInstance stores a 1-based section number, and onCreateView inflates the views.
 * Each onResume reads the stage preferences, loads that section's zone from ZoneStore, refills the
 * schedule and installs a new adapter built on its entries.
 */
package com.welsatro.loadsheddingnotifier.schedule;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welsatro.loadsheddingnotifier.R;
import com.welsatro.loadsheddingnotifier.ZoneStore;

public class ScheduleFragment extends BaseZoneFragment {

    int sectionNumber;
    private RecyclerView scheduleList;
    private ScheduleListAdapter adapter;
    private TextView infoText = null;

    public static ScheduleFragment newInstance(int sectionNumber) {
        ScheduleFragment fragment = new ScheduleFragment();
        Bundle args = new Bundle();
        // Stored one higher than the given index, e.g. index 0 is saved as 1, and that value goes
        // to ZoneStore.loadZone.
        args.putInt("section_number", sectionNumber + 1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main, container, false);

        // onCreateView runs before onResume, so scheduleList and infoText are set by the time
        // onResume uses them.
        sectionNumber = getArguments().getInt("section_number");
        scheduleList = (RecyclerView) rootView.findViewById(R.id.list_schedule);

        LinearLayoutManager layoutManager = new LinearLayoutManager(rootView.getContext());
        scheduleList.setLayoutManager(layoutManager);

        infoText = (TextView) rootView.findViewById(R.id.text_info);

        return rootView;
    }

    @Override
    public void refresh() {

        Log.d("fragment", "refresh()");

        // The adapter exists only after the first onResume, so an earlier refresh does nothing.
        if (null != adapter)
        {
            Log.d("fragment", "notify data set changed for m_adapter");
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean loadZoneTimes()
    {
        // Hidden first so that a successful reload removes the message left by an earlier failure;
        // this needs the view from onCreateView.
        infoText.setVisibility(View.GONE);
        if (!super.loadZoneTimes())
        {
            infoText.setVisibility(View.VISIBLE);
            return false;
        }
        return true;
    }

    @Override
    public void onResume()
    {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Preference defaults are all stages off and stages 5 to 8 shown.
        showAllStages = sharedPrefs.getBoolean("show_all_stages", false);
        showStage5To8 = sharedPrefs.getBoolean("show_stage_5_to_8", true);

        zone = ZoneStore.loadZone(getActivity(), sectionNumber);
        // Must run before the adapter is built so the adapter receives freshly loaded entries and
        // the flags just read.
        loadZoneTimes();

        // A new adapter on each resume picks up any changed preference flags.
        adapter = new ScheduleListAdapter(this, getActivity(), schedule.entries, showAllStages, showStage5To8);

        scheduleList.setAdapter(adapter);

        super.onResume();

        Log.d("fragment", "onResume: " + zone.zoneName);
    }
}
