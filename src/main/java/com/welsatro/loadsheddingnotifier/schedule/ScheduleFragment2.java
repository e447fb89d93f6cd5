package com.welsatro.loadsheddingnotifier.schedule;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welsatro.loadsheddingnotifier.R;
import com.welsatro.loadsheddingnotifier.ZoneStore;

/**
 * Shows one zone's timeslots as cards. The zone comes from the section number given to
 * newInstance.
 */
public class ScheduleFragment2 extends BaseZoneFragment {

    /**
     * The fragment argument representing the section number for this
     * fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";
    int sectionNumber;

    private RecyclerView recyclerView;
    private ScheduleCardAdapter adapter;

    private OnListFragmentInteractionListener listener;

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */
    public static ScheduleFragment2 newInstance(int sectionNumber) {
        ScheduleFragment2 fragment = new ScheduleFragment2();
        Bundle args = new Bundle();
        // Stored one-based: section 0 is saved as 1, and that value is later passed to
        // ZoneStore.loadZone.
        args.putInt(ARG_SECTION_NUMBER, sectionNumber+1);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_schedule_list, container, false);

        // recyclerView is set only when the layout root is a RecyclerView. onResume() dereferences it, so
        // the root must be one.
        if (view instanceof RecyclerView) {
            Context context = view.getContext();
            recyclerView = (RecyclerView) view;
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
        }
        return view;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement OnListFragmentInteractionListener, or this throws.
        if (context instanceof OnListFragmentInteractionListener) {
            listener = (OnListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When getArguments() returns null, sectionNumber stays 0.
        if (getArguments() != null) {
            sectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);
        }
    }

    @Override
    public void refresh()
    {
        Log.d("fragment", "refresh()");

        // adapter is null until onResume() has run, so earlier calls do nothing.
        if(adapter != null) {
            Log.d("fragment", "notify data set changed for m_adapter");
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean loadZoneTimes()
    {
        if(!super.loadZoneTimes())
            return false;

        return true;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onResume()
    {
        // Preferences are read first because the adapter fixes its layout when constructed.
        // Building a fresh adapter on each call picks up changed settings.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        showAllStages = prefs.getBoolean("show_all_stages", false);
        showStage5To8 = prefs.getBoolean("show_stage_5_to_8", true);

        zone = ZoneStore.loadZone(getActivity(), sectionNumber);
        // Times must load before the adapter is built on schedule.entries.
        loadZoneTimes();
        adapter = new ScheduleCardAdapter(this, getActivity(), schedule.entries, showAllStages, showStage5To8);
        recyclerView.setAdapter(adapter);

        super.onResume();

        Log.d("fragment", "onResume: " + zone.zoneName);
    }

    /**
     * Must be implemented by the activity that contains this fragment.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(int position);
    }
}
