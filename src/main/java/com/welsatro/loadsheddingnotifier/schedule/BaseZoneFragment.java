/*
 * Fills a shared ZoneSchedule with load-shedding times for the zone a fragment shows, and lets
 * subclasses redraw once the times are loaded. BaseZoneFragment keeps the schedule, zone and stage
 * flags, and passes them to the static ZoneTimes helper, which does the loading and can also be
 * used without a fragment. A zone with a suburb id is loaded from the file "suburb_<id>". Any
 * other zone is matched by its city name to a raw resource name and one of several ZoneSchedule
 * loaders. The result may then have stages 5 to 8 removed, and its repeated labels are cleared.
 */
package com.welsatro.loadsheddingnotifier.schedule;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.welsatro.loadsheddingnotifier.ZoneSchedule;
import com.welsatro.loadsheddingnotifier.ZoneStore.Zone;

public abstract class BaseZoneFragment extends Fragment {
    /**
     * One schedule object lives for the fragment's whole life; each load clears and refills it in
     * place rather than replacing it.
     */
    ZoneSchedule schedule = new ZoneSchedule();
    /**
     * Must be set before loadZoneTimes runs, since ZoneTimes reads its suburbId, zone and
     * cityName; ScheduleFragment sets it in onResume.
     */
    public Zone zone;

    /**
     * Set by a subclass; this class never reads it, and ScheduleFragment only hands it to its list
     * adapter.
     */
    boolean showAllStages;
    /**
     * When false, loadZoneTimes drops the out-of-range stages with removeOutOfRange;
     * ScheduleFragment reads it from preferences, defaulting to true.
     */
    boolean showStage5To8;

    public abstract void refresh();

    /**
     * Reads the zone's times again, e.g. after its downloaded schedule changed, and redraws.
     */
    public void reloadSchedules()
    {
        // Dispatches to any subclass override, so in ScheduleFragment this also shows or hides the
        // info text. Its boolean result is ignored here, so refresh still runs after a failed
        // load.
        loadZoneTimes();
        refresh();
    }

    public boolean loadZoneTimes()
    {
        // Builds a fresh helper on each call around this fragment's own schedule, so the fragment
        // must be attached: the helper calls getApplicationContext on what getActivity returns.
        return new ZoneTimes(getActivity(), schedule, zone, showStage5To8).loadZoneTimes();
    }

    /**
     * The schedule file choice of loadZoneTimes, usable without an attached fragment, e.g. by
     * CheckAlertsJob. getActivity() below returns the context it was given.
     */
    public static class ZoneTimes {
        /**
         * Only used to get the application context that is passed to every loader call.
         */
        private final Context context;
        /**
         * Not owned by the helper; it is the caller's schedule and is cleared and filled in place.
         */
        private final ZoneSchedule schedule;
        private final Zone zone;
        private final boolean showStage5To8;

        public ZoneTimes(Context context, ZoneSchedule schedule, Zone zone, boolean showStage5To8)
        {
            this.context = context;
            this.schedule = schedule;
            this.zone = zone;
            this.showStage5To8 = showStage5To8;
        }

        private Context getActivity()
        {
            return context;
        }

    // return false if the zone's schedule could not be loaded
    public boolean loadZoneTimes()
    {
        // Clearing first means a load never adds to entries from an earlier load, and the
        // unknown-city return below leaves the schedule empty.
        schedule.clearEntries();

        // A suburbId of -1 marks a hard-coded zone; any other value names a file, e.g. id 42 gives
        // "suburb_42". Only this branch can fail because of a loader, since the hard-coded
        // branches ignore what their loader returns.
        if (zone.suburbId != -1)
        {
            if (!schedule.loadZoneFileAll(getActivity().getApplicationContext(), "suburb_" + zone.suburbId))
                return false;
        }
        // hard coded zones
        else {
            // Copied into a local so the shifts below never change zone.zone itself.
            int zoneNum = zone.zone;

            String cityName = zone.cityName;

            // City names are matched exactly and case-sensitively. Only the uMhlathuze branch uses
            // startsWith, so any name beginning with that text takes it. Several cities share one
            // resource family such as eskom_odd_zone, joburg_zone or alberton_zone.
            if (cityName.equals("City of Cape Town")) {
                schedule.loadRawZoneFiltered(getActivity().getApplicationContext(), "capetown_zone" + zoneNum, true);
            } else if (cityName.equals("Drakenstein")) {
                schedule.loadRawZoneFiltered(getActivity().getApplicationContext(), "westerncape_zone" + zoneNum, true);
            } else if (cityName.equals("Western Cape (Eskom)")) {
                schedule.loadRawZoneFiltered(getActivity().getApplicationContext(), "westerncape_zone" + zoneNum, true);
            } else if (cityName.equals("eMalahleni (Witbank)")) {
                // zone numbers are shifted by one; 6 maps to 13
                ++zoneNum;
                // Worked example: zone 3 becomes 4 and loads "eskom_odd_zone4", while zone 5
                // becomes 6, is replaced by 13 and loads "eskom_odd_zone13".
                if (zoneNum == 6)
                    zoneNum = 13;
                schedule.loadRawZoneFiltered(getActivity().getApplicationContext(), "eskom_odd_zone" + zoneNum, true);
            } else if (cityName.startsWith("uMhlathuze")) {
                // Uses the weekly loader instead of loadRawZoneFiltered; each branch pairs a
                // resource with the loader that reads its layout.
                schedule.loadRawWeekly(getActivity().getApplicationContext(), "umhlathuze_zone" + zoneNum);
            } else if (cityName.equals("Moqhaka")) {
                schedule.loadRawZone(getActivity().getApplicationContext(), "moqhaka_zone" + zoneNum);
            } else if (cityName.equals("Tshwane")) {
                schedule.loadRawZoneFiltered(getActivity().getApplicationContext(), "eskom_odd_zone" + zoneNum, true);
            } else if (cityName.equals("Polokwane")) {
                schedule.loadRawZoneFiltered(getActivity().getApplicationContext(), "polokwane_zone" + zoneNum, true);
            }
            else if (cityName.equals("Johannesburg (City Power)")) {
                schedule.loadRawZoneFiltered(getActivity().getApplicationContext(), "joburg_zone" + zoneNum, true);
            } else if (cityName.equals("Mangaung (Bloemfontein)")) {
                schedule.loadRawZone(getActivity().getApplicationContext(), "centlec_zone" + zoneNum);
            } else if (cityName.equals("Ekurhuleni - Stage 3")) {
                // Offset by 16 before naming the resource, e.g. zone 2 loads "ekurhuleni_zone18".
                zoneNum += 16;
                schedule.loadRawZone(getActivity().getApplicationContext(), "ekurhuleni_zone" + zoneNum);
            } else if (cityName.equals("Ekurhuleni - Alberton/Thokoza - Stage 1")) {
                schedule.loadRawZoneFiltered(getActivity().getApplicationContext(), "alberton_zone" + zoneNum, true);
            } else if (cityName.equals("Ekurhuleni - Benoni/Daveyton - Stage 1")) {
                schedule.loadRawZoneFiltered(getActivity().getApplicationContext(), "benoni_zone" + zoneNum, true);
            } else if (cityName.equals("Ekurhuleni - Boksburg/Vosloorus - Stage 1")) {
                schedule.loadRawZoneFiltered(getActivity().getApplicationContext(), "alberton_zone" + zoneNum, true);
            } else if (cityName.equals("Ekurhuleni - Brakpan/Kwa Thema - Stage 1")) {
                schedule.loadRawZoneFiltered(getActivity().getApplicationContext(), "alberton_zone" + zoneNum, true);
            } else if (cityName.equals("Ekurhuleni - Edenvale/Bedfordview - Stage 1")) {
                schedule.loadRawZoneFiltered(getActivity().getApplicationContext(), "benoni_zone" + zoneNum, true);
            } else if (cityName.equals("Ekurhuleni - Germiston/Palm Ridge - Stage 1")) {
                schedule.loadRawZoneFiltered(getActivity().getApplicationContext(), "alberton_zone" + zoneNum, true);
            } else if (cityName.equals("Ekurhuleni - Kempton Park/Esselen Park - Stage 1")) {
                schedule.loadRawZoneFiltered(getActivity().getApplicationContext(), "benoni_zone" + zoneNum, true);
            } else if (cityName.equals("Ekurhuleni - Springs/Nigel - Stage 1")) {
                schedule.loadRawZoneFiltered(getActivity().getApplicationContext(), "alberton_zone" + zoneNum, true);
            } else if (cityName.equals("Ekurhuleni - Tembisa/Olifantsfontein - Stage 1")) {
                schedule.loadRawZoneFiltered(getActivity().getApplicationContext(), "alberton_zone" + zoneNum, true);
            } else if (cityName.equals("Mbombela")) {
                schedule.loadRawZoneFiltered(getActivity().getApplicationContext(), "eskom_odd_zone" + zoneNum, true);
            }
            else if (cityName.equals("eThekwini (Durban)")) {
                schedule.loadRawZone(getActivity().getApplicationContext(), "ethekwini_zone" + zoneNum);
            } else if (cityName.equals("Makana")) {
                schedule.loadRawZoneFiltered(getActivity().getApplicationContext(), "eskom_odd_zone" + zoneNum, true);
            } else if (cityName.equals("Nelson Mandela Bay")) {
                // Eight-day loader, called with the same true flag the filtered loads pass.
                schedule.loadRawEightDay(getActivity().getApplicationContext(), "pe_zone" + zoneNum, true);
            } else if (cityName.equals("Emfuleni")) {
                schedule.loadRawZone(getActivity().getApplicationContext(), "emfuleni_zone" + zoneNum);
            } else if (cityName.equals("Free State (Eskom)")) {
                schedule.loadRawZoneFiltered(getActivity().getApplicationContext(), "eskom_even_zone" + zoneNum, true);
            } else if (cityName.equals("Steve Tshwete (Middelburg)")) {
                schedule.loadRawZoneFiltered(getActivity().getApplicationContext(), "eskom_odd_zone" + zoneNum, true);
            } else if (cityName.equals("Msunduzi (Pietermaritzburg)")) {
                schedule.loadRawZone(getActivity().getApplicationContext(), "msunduzi_zone" + zoneNum);
            } else if (cityName.equals("Rustenburg")) {
                schedule.loadRawZone(getActivity().getApplicationContext(), "rustenburg_zone" + zoneNum);
            } else if (cityName.equals("Lesedi")) {
                // Offset by 9 into the even family, e.g. zone 3 loads "eskom_even_zone12".
                schedule.loadRawZoneFiltered(getActivity().getApplicationContext(), "eskom_even_zone" + (zoneNum+9), true);
            } else if (cityName.equals("Msukaligwa")) {
                schedule.loadRawZoneFiltered(getActivity().getApplicationContext(), "eskom_odd_zone" + zoneNum, true);
            } else if (cityName.equals("Tlokwe")) {
                schedule.loadRawZoneFiltered(getActivity().getApplicationContext(), "joburg_zone" + zoneNum, true);
            } else if (cityName.equals("Tzaneen")) {
                schedule.loadRawZoneFiltered(getActivity().getApplicationContext(), "tzaneen_zone" + zoneNum, true);
            } else if (cityName.equals("Mogalakwena")) {
                // A fixed resource, so every zone number of this city gets the same schedule, as
                // in the other branches with constant names.
                schedule.loadRawZone(getActivity().getApplicationContext(), "mbombela_zone14");
            } else if (cityName.equals("Buffalo City")) {
                // Day-of-week loader for this city only.
                schedule.loadRawDayOfWeek(getActivity().getApplicationContext(), "buffalo_city_zone" + zoneNum, true);
            } else if (cityName.equals("Mogale City")) {
                schedule.loadRawZoneFiltered(getActivity().getApplicationContext(), "joburg_zone16", true);
            } else if (cityName.equals("Randfontein")) {
                schedule.loadRawZoneFiltered(getActivity().getApplicationContext(), "joburg_zone" + zoneNum, true);
            } else if (cityName.equals("Midstream Estate")) {
                schedule.loadRawZoneFiltered(getActivity().getApplicationContext(), "joburg_zone16", true);
            } else if (cityName.equals("Gamagara")) {
                schedule.loadRawZone(getActivity().getApplicationContext(), "mbombela_zone3");
            } else if (cityName.equals("Govan Mbeki")) {
                schedule.loadRawZone(getActivity().getApplicationContext(), "mbombela_zone" + zoneNum);
            } else if (cityName.equals("Modimolle")) {
                schedule.loadRawZoneFiltered(getActivity().getApplicationContext(), "eskom_odd_zone" + zoneNum, true);
            } else if (cityName.equals("Midvaal")) {
                schedule.loadRawZoneFiltered(getActivity().getApplicationContext(), "eskom_even_4h_zone8", true);
            } else if (cityName.equals("Makhado")) {
                schedule.loadRawZoneFiltered(getActivity().getApplicationContext(), "eskom_odd_zone" + zoneNum, true);
            } else if (cityName.equals("Bela Bela")) {
                schedule.loadRawZone(getActivity().getApplicationContext(), "mbombela_zone" + zoneNum);
            } else if (cityName.equals("Abaqulusi")) {
                // Five-day loader for this city only.
                schedule.loadRawFiveDay(getActivity().getApplicationContext(), "abaqulusi_zone" + zoneNum);
            } else if (cityName.equals("Sol Plaatje (Kimberley)")) {
                schedule.loadRawZone(getActivity().getApplicationContext(), "kimberley_zone" + zoneNum);
            } else if (cityName.equals("Lephalale")) {
                schedule.loadRawZoneFiltered(getActivity().getApplicationContext(), "eskom_odd_zone11", true);
            } else if (cityName.equals("Umjindi (Barberton)")) {
                schedule.loadRawZoneFiltered(getActivity().getApplicationContext(), "eskom_odd_zone" + zoneNum, true);
            } else if (cityName.equals("Emnambithi (Ladysmith)")) {
                schedule.loadRawZoneFiltered(getActivity().getApplicationContext(), "ladysmith_zone" + zoneNum, true);
            } else if (cityName.equals("KwaDukuza (Stanger)")) {
                schedule.loadRawZoneFiltered(getActivity().getApplicationContext(), "eskom_even_zone11", true);
            } else if (cityName.equals("Kuruman")) {
                schedule.loadRawZoneFiltered(getActivity().getApplicationContext(), "eskom_even_zone9", true);
            } else if (cityName.equals("Kanyamazane")) {
                schedule.loadRawZoneFiltered(getActivity().getApplicationContext(), "eskom_odd_zone9", true);
            } else if (cityName.equals("//Khara Hais")) {
                // The name starts with two slashes and must be matched exactly as written.
                schedule.loadRawZoneFiltered(getActivity().getApplicationContext(), "westerncape_zone16", true);
            } else if (cityName.equals("Mkhondo")) {
                schedule.loadRawZoneFiltered(getActivity().getApplicationContext(), "eskom_odd_zone" + zoneNum, true);
            } else if (cityName.equals("Broadlands Estate")) {
                schedule.loadRawZoneFiltered(getActivity().getApplicationContext(), "eskom_odd_zone16", true);
            } else if (cityName.equals("Amahlathi")) {
                schedule.loadRawZoneFiltered(getActivity().getApplicationContext(), "eskom_odd_zone" + zoneNum, true);
            } else if (cityName.equals("Blue Crane Route")) {
                schedule.loadRawZoneFiltered(getActivity().getApplicationContext(), "eskom_odd_zone" + zoneNum, true);
            } else if (cityName.equals("King Sabata Dalindyebo")) {
                schedule.loadRawZoneFiltered(getActivity().getApplicationContext(), "eskom_odd_zone" + zoneNum, true);
            } else if (cityName.equals("Dr Beyers Naude")) {
                // Zones up to 2 load odd zone 5, zones above 4 load even zone 13, and zones 3 and
                // 4 load even zone 6.
                if (zoneNum <= 2)
                    schedule.loadRawZoneFiltered(getActivity().getApplicationContext(), "eskom_odd_zone5", true);
                else if (zoneNum > 4)
                    schedule.loadRawZoneFiltered(getActivity().getApplicationContext(), "eskom_even_zone13", true);
                else
                    schedule.loadRawZoneFiltered(getActivity().getApplicationContext(), "eskom_even_zone6", true);
            } else if (cityName.equals("Elundini")) {
                schedule.loadRawZoneFiltered(getActivity().getApplicationContext(), "eskom_even_zone6", true);
            } else if (cityName.equals("Emalahleni")) {
                schedule.loadRawZoneFiltered(getActivity().getApplicationContext(), "eskom_odd_zone5", true);
            } else if (cityName.equals("Enock Mgijima")) {
                // Zones 1, 3 and 5 share odd zone 3; every other number, e.g. 2, 4 or 6, loads odd
                // zone 15.
                if (zoneNum == 1 || zoneNum == 3 || zoneNum == 5)
                    schedule.loadRawZoneFiltered(getActivity().getApplicationContext(), "eskom_odd_zone3", true);
                else
                    schedule.loadRawZoneFiltered(getActivity().getApplicationContext(), "eskom_odd_zone15", true);
            } else if (cityName.equals("George")) {
                schedule.loadRawZoneFiltered(getActivity().getApplicationContext(), "eskom_even_zone13", true);
            } else if (cityName.equals("Great Kei")) {
                schedule.loadRawZoneFiltered(getActivity().getApplicationContext(), "eskom_even_zone12", true);
            } else if (cityName.equals("Inxuba Yethemba")) {
                // Only zone 1 loads even zone 13; any other number loads odd zone 3.
                if (zoneNum == 1)
                    schedule.loadRawZoneFiltered(getActivity().getApplicationContext(), "eskom_even_zone13", true);
                else
                    schedule.loadRawZoneFiltered(getActivity().getApplicationContext(), "eskom_odd_zone3", true);
            } else {
                // An unmatched city returns here, before the stage filter and label clearing, with
                // the schedule left empty by clearEntries.
                return false;
            }
        }

        // hide stages 5 to 8 unless enabled
        if (!showStage5To8)
        {
            // Runs only after a load has succeeded, so the stage filter acts on the entries just
            // read.
            schedule.removeOutOfRange();
        }

        // Runs after the stage filter on every successful path, so it acts on the final entry
        // list.
        schedule.clearRepeatedLabels();

        Log.d("fragment", "loadZoneTimes: " + zone.zoneName);

        // Reached by every hard-coded city that matched, whatever its loader did, and by the
        // suburb path when loadZoneFileAll returned true.
        return true;
    }
    }
}
