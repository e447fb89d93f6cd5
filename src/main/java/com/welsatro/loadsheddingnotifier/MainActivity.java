/*
 * Hosts the main screen: a status banner, one swipeable tab per saved zone, and the menu actions.
 * On create it runs one-off migrations on the per-zone preference files, using the version code
 * stored by the previous run. It then builds the pager and optional banner ad and records run
 * statistics. Each resume reloads zones from storage, rebuilds tabs, shows the update changelog
 * once, refreshes fragments and restarts the backend job. Between start and stop a receiver
 * applies status and schedule broadcasts, and onStart reschedules schedule downloads for every
 * suburb-based zone.
 */
package com.welsatro.loadsheddingnotifier;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evernote.android.job.JobManager;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.welsatro.loadsheddingnotifier.schedule.BaseZoneFragment;
import com.welsatro.loadsheddingnotifier.schedule.ScheduleFragment;
import com.welsatro.loadsheddingnotifier.schedule.ScheduleFragment2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The activity is also the host for the zone dialogs through NewZoneDialogManager. The dialogs
 * edit the working zone held in zoneSet and reach the open "edit_zone" dialog through this
 * activity.
 */
public class MainActivity extends ThemedActivity implements SharedPreferences.OnSharedPreferenceChangeListener, ActionBar.TabListener, ScheduleFragment2.OnListFragmentInteractionListener, NewZoneDialogManager {

    /**
     * Static, so the receiver, updateStatusView and any other holder of MainActivity.status all
     * see the same stage and error flags, even across activity instances.
     */
    public static StageStatus status = new StageStatus();
    ViewPager viewPager;
    /**
     * Mirrors the "num_zones" preference and is the pager's page count. zones must hold at least
     * this many entries before the adapter asks for a page title.
     */
    private int zoneCount = 0;
    /**
     * List position p holds the zone stored under preference index p + 1, because ZoneStore
     * indices start at 1 and pages start at 0.
     */
    private List<ZoneStore.Zone> zones = new ArrayList<>();
    ZonePagerAdapter pagerAdapter = null;
    private StatusReceiver statusReceiver;
    private SharedPreferences prefs;
    /**
     * Set when the theme preference changes. It is acted on at the next onResume, which recreates
     * the activity.
     */
    private boolean restartNeeded = false;
    /**
     * Read once in onCreate. It picks the fragment class for every page and the style of the
     * status banner, so a change only takes effect after the activity is recreated.
     */
    private boolean useClassicInterface = false;
    private BannerAdController bannerAd = null;
    private String adUnitId = "YOUR_ADMOB_AD_UNIT_ID";
    /**
     * True until the end of the first onResume of this instance, so the changelog check runs once
     * per activity instance and not on every resume.
     */
    private boolean firstLaunch = true;

    // Dialogs dismissed by dismissNewZoneDialog
    private ArrayList<Dialog> dialogs = new ArrayList<>();

    /**
     * Rewrites zone data saved by older builds so it matches the current schedules, or warns the
     * user about it. Each block runs only when the stored "version_code" is below its threshold. A
     * value of 0 means a fresh install with nothing to migrate, so every block requires
     * versionCode > 0. "version_code" is only written in onResume, after this method, so here it
     * still holds the previous run's version. count is a local copy that removal blocks decrement,
     * so later blocks loop only over the zones that remain.
     */
    private void migrateZonePreferences() {
        SharedPreferences mainPref = PreferenceManager.getDefaultSharedPreferences(this);
        int versionCode = mainPref.getInt("version_code", 0);
        int count = mainPref.getInt("num_zones", 0);

        // Zone files are named "zone_1" to "zone_<count>". A missing file reads as an empty
        // city_name, so nothing in it matches.
        if (versionCode > 0 && versionCode < 49) {
            // Update the zone number for Steve Tshwete
            for (int i = 1; i <= count; i++) {
                SharedPreferences zonePref = getSharedPreferences("zone_" + i, Context.MODE_MULTI_PROCESS);
                String cityName = zonePref.getString("city_name", "");
                if (cityName.equals("Steve Tshwete (Middelburg)")) {
                    // commit() writes synchronously, so later blocks in this same method that
                    // reopen the file read the updated value.
                    zonePref.edit().putInt("zone", 12).commit();
                }
            }
        }

        if (versionCode > 0 && versionCode < 51) {
            // Update the zone number for Drakenstein
            for (int i = 1; i <= count; i++) {
                SharedPreferences zonePref = getSharedPreferences("zone_" + i, Context.MODE_MULTI_PROCESS);
                String cityName = zonePref.getString("city_name", "");
                if (cityName.equals("Drakenstein")) {
                    int zoneNumber = zonePref.getInt("zone", 0);
                    // A zone of 0 means no zone was stored, so it is left alone. Worked example:
                    // zone 1 becomes 8, and zone 3 becomes 10, which is then forced to 11. No
                    // stored zone can end up as 10.
                    if (zoneNumber > 0) {
                        zoneNumber += 7;
                        if (zoneNumber == 10) zoneNumber = 11;
                        zonePref.edit().putInt("zone", zoneNumber).commit();
                    }
                }
            }
        }

        if (versionCode > 0 && versionCode < 57) {
            // Update the zone numbers for Johannesburg
            for (int i = 1; i <= count; i++) {
                SharedPreferences zonePref = getSharedPreferences("zone_" + i, Context.MODE_MULTI_PROCESS);
                String cityName = zonePref.getString("city_name", "");
                if (cityName.equals("Johannesburg (City Power)")) {
                    // Each row is {old zone_name, new group suffix, new zone number}. Only a
                    // whole-string match on the old name rewrites the zone, and a name not in the
                    // table is left unchanged.
                    Object[][] zonePairs = new Object[][] {
                            { "Berea - 2B", "1A", 1 },
                            { "Berea North Of Hatfield Rd - 2B", "1A", 1 },
                            { "Braam Park - 2B", "1A", 1 },
                            { "Constitutional Hill - 2B", "1A", 1 },
                            { "Craighall Park East Of Waterval - 2B", "1A", 1 },
                            { "Hillbrow - 2B", "1A", 1 },
                            { "Joubert Park North - 2B", "1A", 1 },
                            { "Parktown - 2B", "1A", 1 },
                            { "Parkwood East - 2B", "1A", 1 },
                            { "Rosebank West - 2B", "1A", 1 },
                            { "Upper Houghton - 2B", "1A", 1 },
                            { "Parktown North - 2B", "1A", 1 },
                            { "Glenhazel - 4A", "1B", 9 },
                            { "Kensington - 4A", "4B", 12 },
                            { "Kensington South - 4A", "4B", 12 },
                            { "Sophiatown - 7A", "6B", 14 },
                            { "Country View - 3A", "8B", 16 },
                            { "Erand Gardens - 3A", "8B", 16 },
                            { "Glen Acres Ext. 15 - 3A", "8B", 16 },
                            { "Noordwyk - 3A", "8B", 16 },
                            { "Noordwyk Ext. - 3A", "8B", 16 },
                            { "Randjies Park - 3A", "8B", 16 },
                            { "Sagewood Ext. 14 - 3A", "8B", 16 },
                            { "Vorna Valley - 3A", "8B", 16 }
                    };
                    String zoneName = zonePref.getString("zone_name", "");
                    for (Object[] zones : zonePairs) {
                        if (zoneName.equals(zones[0])) {
                            // The suffix after " - " is replaced while the area name is kept. For
                            // example, "Hillbrow - 2B" finds " - " at index 8, keeps "Hillbrow - "
                            // (index + 3 characters) and appends "1A", giving "Hillbrow - 1A",
                            // with zone set to 1.
                            int index = zoneName.indexOf(" - ");
                            zoneName = zoneName.substring(0, index+3) + zones[1];
                            zonePref.edit().putString("zone_name", zoneName).commit();
                            int zoneNumber = (Integer) zones[2];
                            zonePref.edit().putInt("zone", zoneNumber).commit();
                            // Stops at the first match. This matters when one old name appears
                            // twice in a table: "Sophiatown - 7A" and "Martindale" rows exist in
                            // the next table, and only the earlier row is applied.
                            break;
                        }
                    }
                }
            }
        }

        if (versionCode > 0 && versionCode < 61) {
            // Update the zone numbers for Tlokwe and Johannesburg
            for (int i = 1; i <= count; i++) {
                SharedPreferences zonePref = getSharedPreferences("zone_" + i, Context.MODE_MULTI_PROCESS);
                String cityName = zonePref.getString("city_name", "");
                if (cityName.equals("Johannesburg (City Power)")) {
                    // Same row layout as the earlier table: old name, new suffix, new zone number.
                    // It runs for zones saved before 61, so a zone already renamed by the earlier
                    // block (now ending "1A" etc.) no longer matches any old name here.
                    Object[][] zonePairs = new Object[][] {
                            { "Albertskroon - 6B", "2A", 2 },
                            { "Albertsville - 7A", "2A", 2 },
                            { "Albertville - 6B", "2A", 2 },
                            { "Albertville Ext 1 - 6B", "3A", 3 },
                            { "Allen Lakes - 4B", "5A", 5 },
                            { "Allen Manor - 4B", "5A", 5 },
                            { "Amalgam - 5B", "5A", 5 },
                            { "Amalgam Ext - 5B", "5A", 5 },
                            { "Aspen Hills - 4B", "5A", 5 },
                            { "Bassonia - 4B", "5A", 5 },
                            { "Bassonia Rock - 4B", "5A", 5 },
                            { "Berario - 8B", "2A", 2 },
                            { "Beverley Gardens - 8B", "6B", 14 },
                            { "Blackheath - 8B", "2A", 2 },
                            { "Blairgowrie - 8B", "6B", 14 },
                            { "Bordeaux - 8B", "6B", 14 },
                            { "Boskruin - 8B", "6B", 14 },
                            { "Boskruin Ext - 8B", "6B", 14 },
                            { "Bromhof - 8B", "6B", 14 },
                            { "Bromhof Ext - 8B", "6B", 14 },
                            { "Bush Hill Estate - 8B", "6B", 14 },
                            { "Craighall - 8B", "2A", 2 },
                            { "Craighall Park West of Waterval - 8B", "2A", 2 },
                            { "Dunkeld West - 8B", "2A", 2 },
                            { "Dunkeld West Ext 2 - 8B", "2A", 2 },
                            { "Emmarentia & Ext - 8B", "2A", 2 },
                            { "Fairlands - 8B", "2A", 2 },
                            { "Ferndale - 8B", "6B", 14 },
                            { "Ferndale Ext - 8B", "6B", 14 },
                            { "Fontainbleau - 8B", "6B", 14 },
                            { "Forestown - 8B", "2A", 2 },
                            { "Garden City - 5B", "5A", 5 },
                            { "Glenanda East of Glen Rd - 4B", "5A", 5 },
                            { "Glenvista - 4B", "5A", 5 },
                            { "Glenvista Ext - 4B", "5A", 5 },
                            { "Golden Harvest - 8B", "6B", 14 },
                            { "Greenside - 8B", "2A", 2 },
                            { "Greenside East - 8B", "2A", 2 },
                            { "Greymont - 6B", "2A", 2 },
                            { "Hunters Hill - 3B", "8A", 8 },
                            { "Hyde Park Ext 1 - 8B", "2A", 2 },
                            { "Hyde Park Ext 11 - 8B", "2A", 2 },
                            { "Kelland - 8B", "6B", 14 },
                            { "Kibler Heights - 4B", "5A", 5 },
                            { "KYA SAND EXT.101 - 3B", "8A", 8 },
                            { "KYA SAND EXT.102 - 3B", "8A", 8 },
                            { "Linden & Ext - 8B", "2A", 2 },
                            { "Malanshof - 8B", "6B", 14 },
                            { "Martindale - 7A", "2A", 2 },
                            { "Martindale - 6B", "2A", 2 },
                            { "Mayfair - 5B", "5A", 5 },
                            { "Mayfair North - 5B", "5A", 5 },
                            { "Mayfair West - 5B", "5A", 5 },
                            { "Mayfield Park - 4B", "5A", 5 },
                            { "Meredale - 4B", "5A", 5 },
                            { "Milpark - 5B", "5A", 5 },
                            { "Mondeor - 4B", "5A", 5 },
                            { "Mondeor Ext - 4B", "5A", 5 },
                            { "Mongomery Park - 8B", "2A", 2 },
                            { "Moret - 8B", "6B", 14 },
                            { "Mulbarton - 4B", "5A", 5 },
                            { "Noordgesig - 5B", "5A", 5 },
                            { "NORTH RIDING ESTATES - 3B", "8A", 8 },
                            { "NORTH RIDING ESTATES EXT - 3B", "8A", 8 },
                            { "Northcliff - 6B", "2A", 2 },
                            { "Northcliff & Exts - 8B", "2A", 2 },
                            { "NorthCliff Ext - 6B", "2A", 2 },
                            { "Northcliff Ext 6 - 8B", "2A", 2 },
                            { "NORTHGATE - 3B", "8A", 8 },
                            { "Northgate Ext - 3B", "8A", 8 },
                            { "Northgate Ext 4 - 3B", "8A", 8 },
                            { "Northriding - 3B", "8A", 8 },
                            { "Northriding AH - 3B", "8A", 8 },
                            { "Northriding Ext - 3B", "8A", 8 },
                            { "Northumberland - 3B", "8A", 8 },
                            { "Northwold - 3B", "8A", 8 },
                            { "Northwold Gardens - 3B", "8A", 8 },
                            { "Northworld Ext - 3B", "8A", 8 },
                            { "Oerder Park - 8B", "6B", 14 },
                            { "Parkhurst - 8B", "2A", 2 },
                            { "Parktown North (West) - 8B", "2A", 2 },
                            { "Parkview - 8B", "2A", 2 },
                            { "Patlynn AH - 4B", "5A", 5 },
                            { "Pennyville - 5B", "5A", 5 },
                            { "President Ridge - 8B", "6B", 14 },
                            { "Rand Park - 8B", "6B", 14 },
                            { "Rand Park Ridge - 8B", "6B", 14 },
                            { "Ris Park AH - 4B", "5A", 5 },
                            { "Risidale - 8B", "2A", 2 },
                            { "Ruiterhof - 8B", "6B", 14 },
                            { "Sabc - 5B", "5A", 5 },
                            { "Salisbury Claims - 5B", "5A", 5 },
                            { "Selby - 5B", "5A", 5 },
                            { "Selby Ext - 5B", "5A", 5 },
                            { "Selby South - 5B", "5A", 5 },
                            { "Sharonlea - 3B", "8A", 8 },
                            { "SonneGlans Ext 17 - 8B", "6B", 14 },
                            { "Sophiatown - 7A", "2A", 2 },
                            { "South Gate - 4B", "5A", 5 },
                            { "Strydom Park - 8B", "6B", 14 },
                            { "Strydom Park Ext - 8B", "6B", 14 },
                            { "Suideroord - 4B", "5A", 5 },
                            { "Triomf - 7A", "2A", 2 },
                            { "Triomf/Sophiatown - 6B", "2A", 2 },
                            { "TSHEPISONG - 3B", "5A", 5 },
                            { "TSHEPISONG EXT - 3B", "5A", 5 },
                            { "Victory Park & Ext - 8B", "2A", 2 },
                            { "Victory Park 8 & 11 - 8B", "2A", 2 },
                            { "Victory Park Ext 1 - 8B", "2A", 2 },
                            { "Victory Park Ext 2 - 8B", "2A", 2 },
                            { "Vrededorp - 5B", "5A", 5 },
                            { "Vredepark - 5B", "5A", 5 },
                            { "Westcliff - 8B", "2A", 2 },
                            { "Windsor Glen - 8B", "6B", 14 },
                    };
                    // zone_name is reread here, so a name rewritten by an earlier block in this
                    // method is what gets compared.
                    String zoneName = zonePref.getString("zone_name", "");
                    for (Object[] zones : zonePairs) {
                        if (zoneName.equals(zones[0])) {
                            int index = zoneName.indexOf(" - ");
                            zoneName = zoneName.substring(0, index+3) + zones[1];
                            zonePref.edit().putString("zone_name", zoneName).commit();
                            int zoneNumber = (Integer) zones[2];
                            zonePref.edit().putInt("zone", zoneNumber).commit();
                            break;
                        }
                    }
                }
                // Checked inside the same loop as the previous city, so one pass over the zones
                // handles both cities.
                if (cityName.equals("Tlokwe")) {
                    Object[][] zonePairs = new Object[][] {
                            { "Jouberton (Tsepong) - 5A", "4B", 12 },
                            { "Westernaria Munic - 5A", "3B", 11 },
                            { "Vryburg - 8A", "2B", 10 },
                            { "Wolmaransstad Munic - 8A", "6A", 6 },
                            { "Wolmaranstad Munic - 8A", "6A", 6 },
                            { "Delareyville - 8A", "2B", 10 }
                    };
                    String zoneName = zonePref.getString("zone_name", "");
                    for (Object[] zones : zonePairs) {
                        if (zoneName.equals(zones[0])) {
                            int index = zoneName.indexOf(" - ");
                            zoneName = zoneName.substring(0, index+3) + zones[1];
                            zonePref.edit().putString("zone_name", zoneName).commit();
                            int zoneNumber = (Integer) zones[2];
                            zonePref.edit().putInt("zone", zoneNumber).commit();
                            break;
                        }
                    }
                }
            }
        }

        // The lower bound of 53 limits this remap to zones saved by builds from 53 up to 60; zones
        // from older builds are not touched.
        if (versionCode >= 53 && versionCode < 61) {
            // Update the zone numbers for Umhlathuze
            for (int i = 1; i <= count; i++) {
                SharedPreferences zonePref = getSharedPreferences("zone_" + i, Context.MODE_MULTI_PROCESS);
                String cityName = zonePref.getString("city_name", "");
                if (cityName.equals("uMhlathuze")) {
                    int zoneNumber = zonePref.getInt("zone", 0);
                    // The permutation is 4→1, 5→2, 6→3, 7→4, 2→5, 3→6, 1→7. For example, a stored
                    // zone 5 takes the first branch and becomes 2. Values outside 1–7 are not
                    // rewritten.
                    if (zoneNumber >= 1 && zoneNumber <= 7) {
                        if (zoneNumber >= 4) {
                            zoneNumber -= 3;
                        }
                        else if (zoneNumber >= 2) {
                            zoneNumber += 3;
                        }
                        else if (zoneNumber == 1) {
                            zoneNumber = 7;
                        }
                        zonePref.edit().putInt("zone", zoneNumber).commit();
                    }
                }
            }
        }

        if (versionCode > 0 && versionCode < 63) {
            // Update the zone numbers for Tzaneen Municipality
            for (int i = 1; i <= count; i++) {
                SharedPreferences zonePref = getSharedPreferences("zone_" + i, Context.MODE_MULTI_PROCESS);
                String cityName = zonePref.getString("city_name", "");
                if (cityName.equals("Tzaneen")) {
                    Object[][] zonePairs = new Object[][] {
                            { "Georges Valley - Block 12", "Block 1", 1 },
                            { "Haenertsburg - Block 12", "Block 1", 1 },
                            { "Magoebaskloof - Block 12", "Block 2", 2 },
                            { "Politsi - Block 12", "Block 2", 2 },
                            { "Lushof North - Block 12", "Block 3", 3 },
                            { "Campsies Glen - Block 12", "Block 2", 2 },
                            { "Ledzee - Block 12", "Block 1", 1 },
                            { "Broederstoom Drift - Block 12", "Block 3", 3 },
                            { "Mieleiekloof - Block 12", "Block 3", 3 },
                            { "Agatha (Blacknoll area) - Block 12", "Block 1", 1 },
                            { "Deerpark - Block 12", "Block 3", 3 },
                            { "Doornhoek - Block 12", "Block 3", 3 },
                            { "Yamorna - Block 12", "Block 1", 1 },
                            { "Lushof South - Block 12", "Block 9", 9 },
                            { "California - Block 12", "Block 5", 5 },
                            { "Taganashoek - Block 12", "Block 5", 5 },
                            { "Letsitele Valley - Block 12", "Block 5", 5 },
                            { "Nkowankowa - Block 12", "Block 5", 5 },
                            { "Lenenye - Block 12", "Block 5", 5 },
                            { "Agatha Top Section (Feeding from Coach House side) - Block 12", "Block 5", 5 },
                            { "Giyani Road - Block 12", "Block 6", 6 },
                            { "Eiland Road - Block 12", "Block 6", 6 },
                            { "Letaba Estates - Block 12", "Block 8", 8 },
                            { "Rainbow - Block 12", "Block 6", 6 },
                            { "Tzangeni - Block 12", "Block 9", 9 },
                            { "Letsitele Town and area - Block 12", "Block 8", 8 },
                    };
                    String zoneName = zonePref.getString("zone_name", "");
                    // Tracks whether the stored name was found in the table. Unlike the other
                    // tables, a miss here deletes the zone.
                    boolean done = false;
                    for (Object[] zones : zonePairs) {
                        if (zoneName.equals(zones[0])) {
                            int index = zoneName.indexOf(" - ");
                            zoneName = zoneName.substring(0, index + 3) + zones[1];
                            zonePref.edit().putString("zone_name", zoneName).commit();
                            int zoneNumber = (Integer) zones[2];
                            zonePref.edit().putInt("zone", zoneNumber).commit();
                            done = true;
                            break;
                        }
                    }
                    // If the zone can't be found, then remove it
                    if (!done) {
                        // The decrements assume the following zones are shifted down one index by
                        // the removal. Decrementing i makes the next pass reread the same index,
                        // which now holds the next zone, and decrementing count shrinks the loop
                        // and every later block's range. For example, with count 3 and zone 2
                        // removed, i goes back to 1, the loop advances to 2 (the old zone 3), and
                        // ends after it.
                        ZoneRemover.removeZones(this, i, count);
                        --i; --count;
                    }
                }
            }
        }

        if (versionCode > 0 && versionCode < 65) {
            // Update the zone names for Mogale City
            for (int i = 1; i <= count; i++) {
                SharedPreferences zonePref = getSharedPreferences("zone_" + i, Context.MODE_MULTI_PROCESS);
                String cityName = zonePref.getString("city_name", "");
                if (cityName.equals("Mogale City")) {
                    String zoneName = zonePref.getString("zone_name", "");
                    // Only a name ending in "- 2A" is touched, and replace() changes every
                    // occurrence, so "Area - 2A" becomes "Area - 8B".
                    if (zoneName.endsWith("- 2A")) {
                        String newZoneName = zoneName.replace("- 2A", "- 8B");
                        zonePref.edit().putString("zone_name", newZoneName).commit();
                    }
                }
            }
        }

        // This and the later notice blocks only read city_name and show an alert without changing
        // the zone. Each matching block opens its own dialog, so an upgrade that matches several
        // blocks stacks several dialogs at once.
        if (versionCode > 0 && versionCode < 77) {
            // Show a popup to inform the user their eThekwini schedules have
            // changed

            boolean showChange = false;
            // Every zone is scanned even after a match. The flag only decides whether the single
            // dialog is shown.
            for (int i = 1; i <= count; i++) {
                SharedPreferences zonePref = getSharedPreferences("zone_" + i, Context.MODE_MULTI_PROCESS);
                String cityName = zonePref.getString("city_name", "");
                if (cityName.equals("eThekwini (Durban)")) {
                    showChange = true;
                }
            }

            if (showChange) {
                new AlertDialog.Builder(this)
                        .setTitle("Schedule changes")
                        .setIcon(R.drawable.ic_alarm)
                        .setMessage("The zone allocations for some of the suburbs in eThekwini have changed.  Please re-add your suburb to make sure you have the correct schedules.")
                        .setInverseBackgroundForced(true)
                        .setCancelable(true)
                        .create().show();
            }
        }

        if (versionCode > 0 && versionCode < 81) {
            // Show a popup to inform the user their Western Cape schedules have
            // changed

            boolean showChange = false;
            for (int i = 1; i <= count; i++) {
                SharedPreferences zonePref = getSharedPreferences("zone_" + i, Context.MODE_MULTI_PROCESS);
                String cityName = zonePref.getString("city_name", "");
                if (cityName.equals("Western Cape (Eskom)")) {
                    showChange = true;
                }
            }

            if (showChange) {
                new AlertDialog.Builder(this)
                        .setTitle("Schedule changes")
                        .setIcon(R.drawable.ic_alarm)
                        .setMessage("Several schedules for Western Cape municipalities have been changed.  Please re-add your area to get the correct schedules.")
                        .setInverseBackgroundForced(true)
                        .setCancelable(true)
                        .create().show();
            }
        }

        if (versionCode > 0 && versionCode < 83) {
            // Show a popup to inform the user their Tshwane schedules have
            // changed

            boolean showChange = false;
            for (int i = 1; i <= count; i++) {
                SharedPreferences zonePref = getSharedPreferences("zone_" + i, Context.MODE_MULTI_PROCESS);
                String cityName = zonePref.getString("city_name", "");
                if (cityName.equals("Tshwane")) {
                    showChange = true;
                }
            }

            if (showChange) {
                new AlertDialog.Builder(this)
                        .setTitle("Schedule changes")
                        .setIcon(R.drawable.ic_alarm)
                        .setMessage("The zone allocations for most suburbs in Tshwane have changed.  Please re-add your suburb to get the new schedules.")
                        .setInverseBackgroundForced(true)
                        .setCancelable(true)
                        .create().show();
            }
        }

        if (versionCode > 0 && versionCode < 88) {
            // Show a popup to inform the user their uMhlathuze schedules have
            // changed

            boolean showChange = false;
            for (int i = 1; i <= count; i++) {
                SharedPreferences zonePref = getSharedPreferences("zone_" + i, Context.MODE_MULTI_PROCESS);
                String cityName = zonePref.getString("city_name", "");
                if (cityName.equals("uMhlathuze")) {
                    showChange = true;
                }
            }

            if (showChange) {
                new AlertDialog.Builder(this)
                        .setTitle("Schedule changes")
                        .setIcon(R.drawable.ic_alarm)
                        .setMessage("The zone allocations for some suburbs in uMhlathuze have changed.  Please re-add your suburbs to get the new schedules.")
                        .setInverseBackgroundForced(true)
                        .setCancelable(true)
                        .create().show();
            }
        }

        if (versionCode > 0 && versionCode < 90) {
            // Show a popup to inform the user their Eskom supplied schedules have
            // changed

            boolean showChange = false;
            // Matches on suburb_id rather than a city name: any zone with a stored suburb_id (the
            // default -1 means none) triggers the notice.
            for (int i = 1; i <= count; i++) {
                SharedPreferences zonePref = getSharedPreferences("zone_" + i, Context.MODE_MULTI_PROCESS);
                int suburbId = zonePref.getInt("suburb_id", -1);
                if (suburbId != -1) {
                    showChange = true;
                }
            }

            if (showChange) {
                new AlertDialog.Builder(this)
                        .setTitle("Schedule changes")
                        .setIcon(R.drawable.ic_alarm)
                        .setMessage("Several schedules for Eskom supplied suburbs have been changed.  Please re-add your suburbs to get the correct schedules.")
                        .setInverseBackgroundForced(true)
                        .setCancelable(true)
                        .create().show();
            }
        }

        // Threshold 89 here, while the block above uses 90. Zones from build 89 get the suburb
        // notice but not this one.
        if (versionCode > 0 && versionCode < 89) {
            // Show a popup to inform the user their City Power supplied schedules
            // have changed

            boolean showChange = false;
            for (int i = 1; i <= count; i++) {
                SharedPreferences zonePref = getSharedPreferences("zone_" + i, Context.MODE_MULTI_PROCESS);
                String cityName = zonePref.getString("city_name", "");
                if (cityName.equals("Johannesburg (City Power)")) {
                    showChange = true;
                }
            }

            if (showChange) {
                new AlertDialog.Builder(this)
                        .setTitle("Schedule changes")
                        .setIcon(R.drawable.ic_alarm)
                        .setMessage("The zone allocations for some of the suburbs for Johannesburg have changed.  Please re-add your suburbs to make sure you have the correct schedules.")
                        .setInverseBackgroundForced(true)
                        .setCancelable(true)
                        .create().show();
            }
        }

        if (versionCode > 0 && versionCode < 89) {
            // Show a popup to inform the user their Lesedi suburbs have changed

            boolean showChange = false;
            for (int i = 1; i <= count; i++) {
                SharedPreferences zonePref = getSharedPreferences("zone_" + i, Context.MODE_MULTI_PROCESS);
                String cityName = zonePref.getString("city_name", "");
                if (cityName.equals("Lesedi")) {
                    showChange = true;
                }
            }

            if (showChange) {
                new AlertDialog.Builder(this)
                        .setTitle("Schedule changes")
                        .setIcon(R.drawable.ic_alarm)
                        .setMessage("The load shedding schedules for Lesedi have changed.  Please re-add your suburbs to make sure you have the correct schedules.")
                        .setInverseBackgroundForced(true)
                        .setCancelable(true)
                        .create().show();
            }
        }

        if (versionCode > 0 && versionCode < 89) {
            // Show a popup to inform the user their Mbombela schedules have changed

            boolean showChange = false;
            for (int i = 1; i <= count; i++) {
                SharedPreferences zonePref = getSharedPreferences("zone_" + i, Context.MODE_MULTI_PROCESS);
                String cityName = zonePref.getString("city_name", "");
                if (cityName.equals("Mbombela")) {
                    showChange = true;
                }
            }

            if (showChange) {
                new AlertDialog.Builder(this)
                        .setTitle("Schedule changes")
                        .setIcon(R.drawable.ic_alarm)
                        .setMessage("The load shedding schedules for Mbombela have changed.  Please re-add your suburbs to make sure you have the correct schedules.")
                        .setInverseBackgroundForced(true)
                        .setCancelable(true)
                        .create().show();
            }
        }

        if (versionCode > 0 && versionCode < 89) {
            // Show a popup to inform the user their Msukaligwa schedules have changed

            boolean showChange = false;
            for (int i = 1; i <= count; i++) {
                SharedPreferences zonePref = getSharedPreferences("zone_" + i, Context.MODE_MULTI_PROCESS);
                String cityName = zonePref.getString("city_name", "");
                if (cityName.equals("Msukaligwa")) {
                    showChange = true;
                }
            }

            if (showChange) {
                new AlertDialog.Builder(this)
                        .setTitle("Schedule changes")
                        .setIcon(R.drawable.ic_alarm)
                        .setMessage("The load shedding schedules for Msukaligwa have changed.  Please re-add your areas to make sure you have the correct schedules.  Search for Ermelo, Camcoll, Estancia or Usuthu West.")
                        .setInverseBackgroundForced(true)
                        .setCancelable(true)
                        .create().show();
            }
        }

        if (versionCode > 0 && versionCode < 89) {
            // Update the zone names for Midstream
            for (int i = 1; i <= count; i++) {
                SharedPreferences zonePref = getSharedPreferences("zone_" + i, Context.MODE_MULTI_PROCESS);
                String cityName = zonePref.getString("city_name", "");
                if (cityName.equals("Midstream Estate")) {
                    String zoneName = zonePref.getString("zone_name", "");
                    // contains()/replace() act on "B4" anywhere in the name, not just the suffix,
                    // and replace every occurrence.
                    if (zoneName.contains("B4")) {
                        zoneName = zoneName.replace("B4", "8B");
                        zonePref.edit().putString("zone_name", zoneName).commit();
                    }
                }
            }
        }

        if (versionCode > 0 && versionCode < 89) {
            // Update the zone names for Midvaal
            for (int i = 1; i <= count; i++) {
                SharedPreferences zonePref = getSharedPreferences("zone_" + i, Context.MODE_MULTI_PROCESS);
                String cityName = zonePref.getString("city_name", "");
                if (cityName.equals("Midvaal")) {
                    String zoneName = zonePref.getString("zone_name", "");
                    if (zoneName.contains("8A")) {
                        zoneName = zoneName.replace("8A", "Block 8");
                        zonePref.edit().putString("zone_name", zoneName).commit();
                    }
                }
            }
        }

        if (versionCode > 0 && versionCode < 92) {
            // Show a popup to inform the user their Polokwane suburbs have changed

            boolean showChange = false;
            // Each matching zone is removed rather than rewritten, and the dialog tells the user
            // to re-add it. The decrements follow the same index-shift pattern as the earlier
            // removal block.
            for (int i = 1; i <= count; i++) {
                SharedPreferences zonePref = getSharedPreferences("zone_" + i, Context.MODE_MULTI_PROCESS);
                String cityName = zonePref.getString("city_name", "");
                if (cityName.equals("Polokwane")) {
                    ZoneRemover.removeZones(this, i, count);
                    --i;
                    --count;
                    showChange = true;
                }
            }

            if (showChange) {
                new AlertDialog.Builder(this)
                        .setTitle("Schedule changes")
                        .setIcon(R.drawable.ic_alarm)
                        .setMessage("The load shedding schedules and areas for Polokwane have changed.  Please re-add your areas to make sure you have the correct schedules.")
                        .setInverseBackgroundForced(true)
                        .setCancelable(true)
                        .create().show();
            }
        }
    }

    /**
     * Registered in onCreate on the default preferences. A theme change only sets a flag because
     * recreating here would run mid-change; onResume does the restart.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key.equals("ui_theme")) {
            restartNeeded = true;
        }
    }

    /**
     * Builds an ACTION_SEND intent for the developer address and shows a chooser. The body is
     * prefixed with an "App version:" line and a blank line so each report carries the installed
     * version name.
     */
    private void sendEmail(final String subject, final String body) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("application/octet-stream");
        emailIntent.putExtra(
                Intent.EXTRA_EMAIL,
                new String[] {"developer@mail.example"});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT,
                subject);
        PackageManager manager = getPackageManager();
        // Falls back to "unknown" when the package lookup throws, so the mail is still sent
        // without a version.
        String version = "unknown";
        try {
            PackageInfo info = manager.getPackageInfo(
                    this.getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        emailIntent
                .putExtra(Intent.EXTRA_TEXT,
                        "App version: " + version + "\n\n" + body
                );
        this.startActivity(Intent.createChooser(emailIntent, "Send Mail"));
    }

    /**
     * easySearch selects the suburb search dialog; otherwise the advanced zone dialog opens. Both
     * use the "new_zone" tag, so lookups by that tag find whichever one is showing.
     */
    private void showZoneDialog(boolean easySearch) {
        if (easySearch) {
            SuburbSearchDialog searchDialog = new SuburbSearchDialog();
            searchDialog.show(getSupportFragmentManager(), "new_zone");
        }
        else {
            NewZoneDialogFragment zoneDialog = new NewZoneDialogFragment();
            zoneDialog.show(getSupportFragmentManager(), "new_zone");
        }
    }

    /**
     * Order matters: migrations run before any zone is loaded, and setContentView must come before
     * the findViewById calls. statusView must be assigned before updateStatusView, which does
     * nothing while it is null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The instance ID result is only logged, and a failed task logs a warning and returns
        // without retrying.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            Log.w("MainActivity", "getInstanceId failed: ", task.getException());
                            return;
                        }

                        String msg = "Firebase instance result ID: " + task.getResult().getId();
                        Log.d("MainActivity", msg);
                    }
                });

        String appId = "YOUR_ADMOB_APP_ID";
        MobileAds.initialize(this, appId);

        // Runs before the "num_zones" read below, so zoneCount reflects any zones the migration
        // removed.
        migrateZonePreferences();

        statusReceiver = new StatusReceiver();
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        useClassicInterface = prefs.getBoolean("classic_interface", false);

        setContentView(R.layout.activity_main);

        statusView = (TextView) findViewById(R.id.text_status);
        textNews = (TextView) findViewById(R.id.text_news);
        textNews.setVisibility(View.GONE);
        imgBars = (ImageView) findViewById(R.id.img_bars);
        // Tapping the bars image opens the grid status dialog.
        imgBars.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GridStatusDialog gridDialog = new GridStatusDialog();
                gridDialog.show(MainActivity.this.getSupportFragmentManager(), "grid_status_key");
            }
        });

        ImageView imgTwitter = (ImageView) findViewById(R.id.img_twitter);
        imgTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, TwitterActivity.class);
                MainActivity.this.startActivity(intent);
            }
        });

        actionBar = getSupportActionBar();
        // Tab navigation is only enabled when an action bar exists. Other code in this class
        // (onPageSelected, onResume, addZone) uses actionBar without a null check.
        if (actionBar != null) actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

        pagerAdapter = new ZonePagerAdapter(getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.pager);

        viewPager.setAdapter(pagerAdapter);

        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.layout_main);

        // The banner ad is created only when alerts are disabled. When the controller reports ads
        // as suppressed, its view is not added and a later refresh is scheduled instead.
        if (!FeatureFlags.isAlertsEnabled()) {
            bannerAd = new BannerAdController(this, adUnitId);
            bannerAd.setDelayRange(0, 0);
            bannerAd.getAdView().setId(ViewCompat.generateViewId());

            if (!bannerAd.isAdSuppressed(this)) {
                mainLayout.addView(bannerAd.getAdView());
            }
            else {
                bannerAd.scheduleRefresh(this);
            }
        }

        // When swiping between different sections, select the corresponding
        // tab.
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            // Paired with onTabSelected so that swiping selects the tab and choosing a tab moves
            // the pager, keeping the two in step.
            @Override
            public void onPageSelected(int position) {
                actionBar.setSelectedNavigationItem(position);
            }
        });

        // The last stage seen is cached in "last_status", with -1 when none is stored, so the
        // banner shows something before the first STATUS_CHANGED broadcast.
        stageNumber = prefs.getInt("last_status", -1);
        status.setStage(stageNumber);
        updateStatusView();

        int runCount = prefs.getInt("run_count", 0);
        // first_run is stamped only on the very first run. showRatingPrompt measures its 21-day
        // wait from this value.
        if (runCount == 0) {
            prefs.edit().putLong("first_run", System.currentTimeMillis()).commit();
        }
        // Pre-increment, so the stored count includes this run: the first launch stores 1.
        prefs.edit().putInt("run_count", ++runCount).commit();

        zoneCount = prefs.getInt("num_zones", 0);

        // Restart the activity when the theme preference is changed
        PreferenceManager.getDefaultSharedPreferences(this)
                .registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * The ad is torn down before super.onDestroy so its view is released while the activity still
     * exists.
     */
    @Override
    protected void onDestroy() {
        if (bannerAd != null) {
            bannerAd.destroyAd();
        }
        super.onDestroy();
    }

    /**
     * Replacing the stored intent lets onResume, which reads getIntent(), act on extras such as
     * ZONE_ID from a notification tapped while the activity was already running.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    /**
     * Each handled item returns true to consume the selection. Unknown ids, and the help item
     * after it starts HelpActivity, fall through to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            Intent intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);
            return true;
        }
        else if (id == R.id.action_add_zone) {
            showZoneDialog(true);
            return true;
        }
        else if (id == R.id.action_edit_zones) {
            Intent intent = new Intent(this, ZoneListActivity.class);
            startActivity(intent);
            return true;
        }
        else if (id == R.id.action_refresh) {
            // The application context is used for the toast so it does not hold a reference to
            // this activity.
            Context context = getApplicationContext();
            Toast toast = Toast.makeText(context, "Refreshing status", Toast.LENGTH_SHORT);
            toast.show();
            RestartBackendJob.runRestart();
            return true;
        }
        else if (id == R.id.action_share) {
            // Any exception while building or starting the share chooser is caught and ignored,
            // and the item still counts as handled.
            try {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);

                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Acme Load Shedding Notifier");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "Have a look at this app that I have been using.  It notifies you of load shedding that will take place and has schedules for most of South Africa.  If your area isn't included you can contact the developer to get it added.\n" +
                        "https://play.google.com/store/apps/details?id=com.welsatro.loadsheddingnotifier \n\n");

                startActivity(Intent.createChooser(shareIntent, "choose one"));
            } catch (Exception e) {
            }
            return true;
        }
        else if (id == R.id.action_email_developer) {
            sendEmail("Load Shedding Notifier", "");
            return true;
        }
        else if (id == R.id.action_report_schedule_errors) {
            // The body is a template for the user to fill in, placed after the version line that
            // sendEmail adds.
            sendEmail("Load Shedding Notifier - Schedule errors",
                    "Please give a detailed description of the error in the schedules:\n\nSuburb: \nProvince: \nDetails: \n");
            return true;
        }
        else if (id == R.id.action_help) {
            Intent intent = new Intent(this, HelpActivity.class);
            intent.putExtra("asset", "help.html");
            startActivity(intent);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Pauses the ad before super.onPause, mirroring resumeAd in onResume.
     */
    @Override
    protected void onPause() {
        if (bannerAd != null) {
            bannerAd.pauseAd();
        }
        super.onPause();
    }

    /**
     * The order here is: theme restart, ad resume, zone and tab rebuild, notification extras, the
     * once-per-instance changelog, fragment refresh, then the backend restart.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // If the user's selected theme needs to be updated, restart the activity
        if (restartNeeded) {
            // Reuses the current intent so the recreated activity keeps the same extras, such as a
            // ZONE_ID. The return skips the rest, since this instance is finishing.
            Intent restartIntent = getIntent();
            finish();
            startActivity(restartIntent);
            return;
        }

        // Dialogs registered through showDialog by an earlier instance of the flow are dropped.
        // Otherwise dismissNewZoneDialog would also act on them.
        dialogs.clear();

        if (bannerAd != null) {
            bannerAd.resumeAd();
        }

        // Zones are reloaded from storage on every resume, so edits made in ZoneListActivity or
        // settings show up here. Tabs are rebuilt from scratch so their titles follow the reloaded
        // names.
        zoneCount = prefs.getInt("num_zones", 0);
        zones.clear();
        for (int i = 1; i <= zoneCount; ++i) {
            ZoneStore.Zone zone = ZoneStore.loadZone(this, i);
            zones.add(zone);
        }
        pagerAdapter.notifyDataSetChanged();
        actionBar.removeAllTabs();
        for (int i = 0; i < pagerAdapter.getCount(); ++i) {
            actionBar.addTab(actionBar.newTab().setText(pagerAdapter.getPageTitle(i)).setTabListener(this));
        }

        // If the activity is being launched from a notification, set the initial page
        Intent intent = getIntent();
        // Only an intent with extras is considered. A missing ZONE_ID defaults to 0, selecting the
        // first tab. An index the action bar rejects is logged rather than allowed to end the
        // resume.
        if (intent.getExtras() != null) {
            int zoneId = intent.getIntExtra("ZONE_ID", 0);
            if (zoneId <= actionBar.getNavigationItemCount()) {
                try {
                    actionBar.setSelectedNavigationItem(zoneId);
                } catch (Exception e) {
                    Log.e("error", "Exception while setting selected navigation tag", e);
                }
            }

            String notificationType = intent.getStringExtra("notificationType");
            if (notificationType != null && notificationType.equals("twitter")) {
                Intent twitterIntent = new Intent(this, TwitterActivity.class);
                this.startActivity(twitterIntent);
                // The extra is removed after opening the feed so a later resume with the same
                // intent does not open it again.
                intent.removeExtra("notificationType");
            }
        }

        // Display the message for the user if this is the first time the app is launched after an update
        if (firstLaunch) {
            try {
                PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                int versionCode = packageInfo.versionCode;

                // A stored version lower than the installed one means an update or a fresh install
                // (stored 0). The new version is stored first, so the changelog is shown only once
                // per update.
                if (prefs.getInt("version_code", 0) < versionCode) {
                    prefs.edit().putInt("version_code", versionCode).commit();

                    LayoutInflater inflater = LayoutInflater.from(this);

                    View view = inflater.inflate(R.layout.changelog_view, null);

                    AlertDialog dialog = new AlertDialog.Builder(this)
                            .setTitle("What's New")
                            .setIcon(android.R.drawable.ic_menu_info_details)
                            .setView(view)
                            .setInverseBackgroundForced(true)
                            .setCancelable(true)
                            .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                }
                            })
                            .create();

                    // The follow-up depends on whether zones exist when the changelog is closed.
                    // With none, the easy search opens; otherwise the 8-stage preference is
                    // switched on and the interface notice is shown.
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            if (zoneCount == 0) {
                                showZoneDialog(true);
                            }
                            else {
                                prefs.edit().putBoolean("show_stage_5_to_8", true).commit();

                                AlertDialog dialog = new AlertDialog.Builder(MainActivity.this)
                                        .setTitle("New User Interface")
                                        .setMessage("Load Shedding Notifier's user interface has been updated to allow for up to 8 load shedding stages. If you prefer the old interface, you can switch back to it from the settings. Your settings have also been updated to show 8 stages if they are available for your area.")
                                        .setIcon(android.R.drawable.ic_menu_info_details)
                                        .setCancelable(true)
                                        .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                            }
                                        })
                                        .create();

                                dialog.show();
                            }
                        }
                    });

                    dialog.show();
                }
                else if (zoneCount == 0) {
                    showZoneDialog(true);
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        firstLaunch = false;

        // Fragments can be missing from the adapter's map, and refresh errors are logged. A
        // failure here does not stop the backend restart below.
        try {
            for (int i = 0; i < pagerAdapter.getCount(); ++i) {
                BaseZoneFragment fragment = pagerAdapter.getFragmentAt(i);
                if (fragment != null) {
                    fragment.refresh();
                }
            }
        }
        catch (Exception e) {
            Log.e("error", "Exception while refreshing fragments", e);
        }

        RestartBackendJob.runRestart();
    }

    /**
     * The receiver is registered here and unregistered in onStop, so broadcasts are only applied
     * while the activity is visible.
     */
    @Override
    protected void onStart() {
        // STATUS_CHANGED and SCHEDULE_CHANGED are the only two actions StatusReceiver handles.
        IntentFilter filter = new IntentFilter();
        filter.addAction("STATUS_CHANGED");
        filter.addAction("SCHEDULE_CHANGED");
        registerReceiver(statusReceiver, filter);

        // Make sure there is no schedule update pending
        JobManager.create(this).cancelAllForTag("UPDATE_SCHEDULE_TAG");

        // Make sure that the schedule updates are scheduled for every suburb
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        int numZones = prefs.getInt("num_zones", 0);
        for (int i = 1; i <= numZones; ++i ) {
            SharedPreferences zonePref = getSharedPreferences("zone_" + i, Context.MODE_MULTI_PROCESS);
            int suburbId = zonePref.getInt("suburb_id", -1);
            // Only zones with a suburb_id of 0 or more are handled, because the schedule file and
            // update job are keyed by that id. A zone without a suburb_id reads as -1 and is
            // skipped.
            if (suburbId >= 0) {
                String zoneName = zonePref.getString("zone_name", "");
                String provinceName = zonePref.getString("zone_province", "");
                String municipalityName = zonePref.getString("city_name", "");
                // The Suburb is rebuilt from the zone's stored names. The final argument is passed
                // as 1 for every zone.
                Suburb suburb = new Suburb(zoneName, municipalityName, provinceName, suburbId, 1);

                // Make sure that the job is scheduled
                ScheduleUpdateJob.scheduleSuburbUpdate(suburb);

                // Check if the schedule is missing or due for an update
                ZoneSchedule schedule = new ZoneSchedule();
                // An update is assumed needed unless the cached "suburb_<id>" schedule loads and a
                // positive next-update time lies in the future. For example, if the file loads and
                // next_schedule_update_ is tomorrow, needUpdate is false. If the file is missing,
                // or the timestamp is 0 or already past, a download is scheduled.
                boolean needUpdate = true;

                if (schedule.loadZoneFileAll(getApplicationContext(), "suburb_" + suburbId)) {
                    long nextScheduleUpdate = zonePref.getLong("next_schedule_update_", 0);
                    if (nextScheduleUpdate > 0) {
                        Calendar currentTime = Calendar.getInstance();
                        Calendar updateTime = Calendar.getInstance();
                        updateTime.setTimeInMillis(nextScheduleUpdate);
                        needUpdate = currentTime.after(updateTime);
                    }
                }

                if (needUpdate) {
                    LoadSheddingScheduleService.scheduleForSuburb(suburb);
                }
            }
        }

        super.onStart();
    }

    @Override
    protected void onStop() {
        unregisterReceiver(statusReceiver);

        super.onStop();
    }

    /**
     * Called after a dialog has saved a new zone under the next index. zoneCount is incremented
     * first so that loadZone reads index zoneCount (1-based) and the new tab lands at zoneCount -
     * 1 (0-based). zones must grow before notifyDataSetChanged, because getCount already returns
     * the new count.
     */
    @Override
    public void addZone() {
        zoneCount++;
        ZoneStore.Zone zone = ZoneStore.loadZone(this, zoneCount);
        zones.add(zone);

        pagerAdapter.notifyDataSetChanged();
        actionBar.addTab(actionBar.newTab().setText(pagerAdapter.getPageTitle(zoneCount-1)).setTabListener(this));

        int index = zoneCount-1;
        ActionBar.Tab tab = actionBar.getTabAt(index);
        if (tab != null) {
            actionBar.selectTab(tab);
        }

        Toast.makeText(this, zone.zoneName + " added", Toast.LENGTH_SHORT).show();

        // Two specific municipality names trigger a notice that their schedules are experimental.
        // The match is exact and case-sensitive on cityName.
        if (zone.cityName.equals("Mkhondo") || zone.cityName.equals("//Khara Hais")) {
            AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setTitle("Experimental schedules")
                    .setMessage("The schedules for " + zone.cityName + " are experimental, based on reports from residents.  Please report all schedule errors, as well as correct schedules, to the developer, via the menu option.")
                    .setInverseBackgroundForced(true)
                    .setCancelable(true)
                    .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .create();
            alertDialog.show();
        }
    }

    @Override
    public void showMissingAreaDialog() {
        final AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle("Can't find your area?")
                .setMessage("If you have searched both the Eskom and the Municipality areas, and can't find your area, please contact the developer for assistance.")
                .setInverseBackgroundForced(true)
                .setCancelable(true)
                .setNegativeButton("Close", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setNeutralButton("Advanced search", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showZoneDialog(false);
                    }
                })
                .setPositiveButton("Contact developer", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        BaseApp application = (BaseApp) getApplication();
                        Set<String> searchHistory = application.getSearchHistory();

                        // With no searches recorded, this dialog is dismissed and the user is
                        // asked to search first. The "Search" button opens the suburb search under
                        // its own "search_suburbs" tag.
                        if (searchHistory.size() == 0) {
                            dialog.dismiss();

                            AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this)
                                    .setTitle("First search for suburbs")
                                    .setMessage("You haven't tried an Easy Suburb Search yet.  First try searching for your suburb before contacting the developer.")
                                    .setPositiveButton("Search", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            SuburbSearchDialog dlg = new SuburbSearchDialog();
                                            dlg.show(MainActivity.this.getSupportFragmentManager(), "search_suburbs");
                                        }
                                    })
                                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    })
                                    .setInverseBackgroundForced(true)
                                    .setCancelable(true)
                                    .create();

                            alertDialog.show();
                        }
                        else {
                            // One line is written per past search, ahead of a template for the
                            // missing area. For example, the history {"Hatfield"} gives "Search
                            // history:\nHatfield\n" followed by the template.
                            String searchHistoryString = "Search history:\n";
                            for (String item : searchHistory) {
                                searchHistoryString += item + "\n";
                            }
                            String messageBody = searchHistoryString + "\nDetails of missing area:\n\nSuburb: \nMunicipality: \nProvince: \nRequest: \n";
                            sendEmail("Load Shedding Notifier - Can't find area", messageBody);
                        }
                    }
                })
                .create();
        alertDialog.show();
    }

    /**
     * Dismisses every dialog registered through showDialog since the last resume. The list itself
     * is only emptied in onResume.
     */
    @Override
    public void dismissNewZoneDialog() {
        for (Dialog dialog : dialogs) {
            dialog.dismiss();
        }
    }

    /**
     * The working zone the dialogs build up. addTimeslot and clearNewZone replace it, and the
     * quiet-time methods edit its list in place. It is held only in memory.
     */
    private ZoneStore.Zone zoneSet = new ZoneStore.Zone();

    @Override
    public void addTimeslot(Suburb suburb) {
        zoneSet =  new ZoneStore.Zone();
        zoneSet.suburb = suburb;
    }

    @Override
    public void addQuietTime(ZoneStore.Zone.QuietTime quietTime) {
        zoneSet.quietTimes.add(quietTime);

        EditZoneDialog editZoneDialog = (EditZoneDialog)getSupportFragmentManager().
                findFragmentByTag("edit_zone");
        if (editZoneDialog != null) {
            editZoneDialog.refreshZone();
        }
    }

    /**
     * index must be an existing position in quietTimes; the quiet time there is replaced.
     */
    @Override
    public void updateQuietTime(int index, ZoneStore.Zone.QuietTime quietTime) {
        zoneSet.quietTimes.set(index, quietTime);

        EditZoneDialog editZoneDialog = (EditZoneDialog)getSupportFragmentManager().
                findFragmentByTag("edit_zone");
        if (editZoneDialog != null) {
            editZoneDialog.refreshZone();
        }
    }

    /**
     * The live object, not a copy, so callers that change it change the working zone directly.
     */
    @Override
    public ZoneStore.Zone getZone() {
        return zoneSet;
    }

    @Override
    public void deleteQuietTime(int quietTimeIndex) {
        zoneSet.quietTimes.remove(quietTimeIndex);
        refreshZone();
    }

    @Override
    public void clearNewZone() {
        zoneSet = new ZoneStore.Zone();
    }

    /**
     * Shows the zone's current quiet times in the open edit dialog, if any.
     */
    @Override
    public void refreshZone() {
        EditZoneDialog editZoneDialog = (EditZoneDialog)getSupportFragmentManager().
                findFragmentByTag("edit_zone");
        if (editZoneDialog != null) {
            editZoneDialog.refreshZone();
        }
    }

    /**
     * Required by ScheduleFragment2's listener interface. List taps are ignored here.
     */
    @Override
    public void onListFragmentInteraction(int position) {
    }

    /**
     * Registers a dialog so a later dismissNewZoneDialog can close it. Nothing is shown here.
     */
    @Override
    public void showDialog(Dialog dialog) {
        dialogs.add(dialog);
    }

    private TextView statusView = null;

    /**
     * Nothing happens until the view exists. The classic interface only sets a background colour.
     * Otherwise the background and text colour come from the status resources, with a fixed
     * stage-1 drawable on Android versions before Jelly Bean.
     */
    private void updateStatusView() {
        if (statusView != null) {
            statusView.setText("Current Eskom Status\n" + status.toString());

            if (useClassicInterface) {
                statusView.setBackgroundColor(status.getColor());
            }
            else {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    statusView.setBackgroundDrawable(ContextCompat.getDrawable(this.getApplicationContext(), R.drawable.status_background_stage1));
                }
                else {
                    statusView.setBackground(ContextCompat.getDrawable(this.getApplicationContext(), status.getBackgroundRes()));
                }
                statusView.setTextColor(this.getResources().getColor(status.getColorRes()));
            }
        }
    }

    // Functions below required for Fragment Managed Tabs
    private int stageNumber;
    private TextView textNews;
    private ImageView imgBars = null;

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        // Moves the pager to the tab's page. onPageSelected then reselects the same tab, so the
        // two stay in step.
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }
    // End of functions required for fragment managed tabs

    @Override
    public void onBackPressed() {
        if (showRatingPrompt()) {
            return;
        }

        super.onBackPressed();
    }

    private ActionBar actionBar = null;

    /**
     * One page per saved zone, built from the zones list and zoneCount of the enclosing activity.
     */
    public class ZonePagerAdapter extends FragmentPagerAdapter {

        /**
         * Maps a page position to the fragment this adapter created in getItem. A page restored by
         * the fragment manager without a getItem call has no entry, so every lookup can return
         * null.
         */
        SparseArray<BaseZoneFragment> fragments = new SparseArray<>();

        public ZonePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            BaseZoneFragment fragment;

            if (useClassicInterface) {
                fragment = ScheduleFragment.newInstance(position);
            }
            else {
                fragment = ScheduleFragment2.newInstance(position);
            }

            fragments.put(position, fragment);

            return fragment;
        }

        @Override
        public int getCount() {
            // Reads zoneCount directly, so addZone and onResume must update zones before calling
            // notifyDataSetChanged.
            return zoneCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            Locale l = Locale.getDefault();
            // Upper-cased with the default locale for the tab label. This throws if zones has
            // fewer entries than zoneCount.
            return zones.get(position).zoneName.toUpperCase(l);
        }

        /**
         * Called by the receiver after a status change so each page can redraw with the new stage.
         */
        public void refreshFragments() {
            for (int index = 0; index < getCount(); ++index) {
                BaseZoneFragment fragment = fragments.get(index);

                if (fragment != null) {
                    fragment.refresh();
                }
            }
        }

        public BaseZoneFragment getFragmentAt(int position) {
            return fragments.get(position);
        }
    }

    /**
     * An inner class so it can update the activity's banner, bars image and pager directly. It is
     * registered only between onStart and onStop.
     */
    private class StatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("STATUS_CHANGED")) {
                // Missing extras fall back to stage -1 and false error flags, so the banner shows
                // that state rather than keeping stale flags.
                stageNumber = intent.getIntExtra("STAGE_NUMBER", -1);
                status.stage = stageNumber;
                status.connectionError = intent.getBooleanExtra("CONNECTION_ERROR", false);
                status.responseError = intent.getBooleanExtra("RESPONSE_ERROR", false);
                updateStatusView();
                if (gridStatus != null) {
                    // Inside this block the local String named status shadows the static field.
                    // The status.stage assignments above write to the field.
                    String status = intent.getStringExtra("GRID_STATUS");
                    if (status != null) {
                        gridStatus.parse(status);
                    }

                    // Update the grid status bars
                    if (imgBars != null) {
                        // Stages 1 to 4 each have their own bars image. Any other stage, such as 0
                        // or 5, falls back to ic_bars_0.
                        int imgId = 0;

                        if (gridStatus.stage == 1) {
                            imgId = R.drawable.ic_bars_1;
                        }
                        else if (gridStatus.stage == 2) {
                            imgId = R.drawable.ic_bars_2;
                        }
                        else if (gridStatus.stage == 3) {
                            imgId = R.drawable.ic_bars_3;
                        }
                        else if (gridStatus.stage == 4) {
                            imgId = R.drawable.ic_bars_4;
                        }
                        else {
                            imgId = R.drawable.ic_bars_0;
                        }

                        imgBars.setImageResource(imgId);
                    }
                }

                // All fragments are redrawn, since a stage change can affect every zone's schedule
                // view.
                if (pagerAdapter != null) {
                    pagerAdapter.refreshFragments();
                }
            }
            else if (intent.getAction().equals("SCHEDULE_CHANGED")) {
                // Without the extra the id defaults to 0, so only fragments whose zone has suburb
                // id 0 reload their schedules.
                int suburbId = intent.getIntExtra("SUBURB_ID", 0);
                Log.d("schedules", "Updated schedules for suburb " + suburbId);

                pagerAdapter.notifyDataSetChanged();

                for (int i = 0; i < pagerAdapter.getCount(); ++i) {
                    BaseZoneFragment fragment = pagerAdapter.getFragmentAt(i);
                    if (fragment != null) {
                        if (fragment.zone.suburbId == suburbId) {
                            fragment.reloadSchedules();
                        }
                    }
                }
            }
        }
    }

    /**
     * Static, so the grid status parsed from broadcasts is visible to other classes that read
     * MainActivity.gridStatus.
     */
    public static StatusWindow gridStatus = new StatusWindow();

    /**
     * Returns true only when it has just opened the rating dialog, which makes onBackPressed skip
     * its default action. It returns false once the user has rated or declined for good, when no
     * first run is recorded (stamping one now), within 21 days of the first run, or within 10 days
     * of the last prompt. Example: first run on day 0 and back pressed on day 22 opens the prompt
     * and records day 22, so the earliest next prompt is day 32.
     */
    private boolean showRatingPrompt() {
        if (prefs.getBoolean("rated_app", false)) {
            return false;
        }
        else if (prefs.getBoolean("declined_rating", false)) {
            return false;
        }

        long firstRun = prefs.getLong("first_run", 0);
        if (firstRun == 0) {
            prefs.edit().putLong("first_run", Calendar.getInstance().getTimeInMillis()).commit();
            return false;
        }

        Calendar currentDate = Calendar.getInstance();
        Calendar windowStart = Calendar.getInstance();
        windowStart.setTimeInMillis(firstRun);
        windowStart.add(Calendar.DAY_OF_YEAR, 21);

        // Stop showing prompt for 3 weeks after first installation
        if (currentDate.before(windowStart)) {
            return false;
        }

        long lastPromptTimeStamp = prefs.getLong("last_rate_request", 0);
        if (lastPromptTimeStamp != 0) {
            Calendar minimumWaitDate = Calendar.getInstance();
            minimumWaitDate.setTimeInMillis(lastPromptTimeStamp);
            minimumWaitDate.add(Calendar.DAY_OF_YEAR, 10);
            if (currentDate.before(minimumWaitDate)) {
                return false;
            }
        }

        // Save the timestamp for the rate request
        prefs.edit().putLong("last_rate_request", Calendar.getInstance().getTimeInMillis()).commit();

        // Show the rating prompt
        View view = View.inflate(this, R.layout.frame_layout_rate, null);
        final CheckBox dontShowAgainCheckBox = (CheckBox) view.findViewById(R.id.check_dont_show_again);
        dontShowAgainCheckBox.setChecked(false);
        dontShowAgainCheckBox.setText("Don't ask me again");

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Rate 5 stars");
        // Not cancelable, so the user must pick a button. Both buttons then complete the back
        // press the prompt intercepted, through MainActivity.super.onBackPressed.
        builder.setMessage("If you like this app or find it useful please help promote it by giving it a 5 star rating and a positive review")
                .setView(view)
                .setCancelable(false)
                .setPositiveButton("Rate 5 stars", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Marked as rated before the store opens, so the prompt never returns,
                        // even if the store cannot be opened.
                        prefs.edit().putBoolean("rated_app", true).commit();
                        Toast.makeText(MainActivity.this, "Switching to Play Store", Toast.LENGTH_LONG).show();
                        Toast.makeText(MainActivity.this, "Please select your rating below", Toast.LENGTH_LONG).show();
                        // Try Google play
                        Uri marketUri = Uri.parse("market://details?id=" + MainActivity.this.getApplication().getPackageName());
                        Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
                        // Tries the store app's market: URI first and falls back to the web store
                        // page in a browser when no activity handles it.
                        try {
                            startActivity(marketIntent);
                        } catch (ActivityNotFoundException e) {
                            // Market (Google play) app seems not installed, let's try to open a webbrowser
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + MainActivity.this.getApplication().getPackageName())));
                        }
                        MainActivity.super.onBackPressed();
                    }
                })
                .setNegativeButton("No thanks", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Don't ask again if the checkbox is checked
                        if (dontShowAgainCheckBox.isChecked()) {
                            prefs.edit().putBoolean("declined_rating", true).commit();
                        }
                        dialog.cancel();
                        MainActivity.super.onBackPressed();
                    }
                });
        builder.show();
        return true;
    }
}
