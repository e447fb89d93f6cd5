package com.welsatro.loadsheddingnotifier;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.abisoft.files.FileHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;

/**
 * Holds the timeslots of one zone. Every loader appends to entries and then sorts the whole list,
 * so entries from earlier loads stay until clearEntries.
 */
public class ZoneSchedule {
	public ArrayList<BaseTimeslot> entries = new ArrayList<BaseTimeslot>();
	public ZoneEvents.ZoneListener listener;
	/**
	 * True when a slot applies at its own stage only; otherwise it applies at its stage and every
	 * stage above it.
	 */
	public boolean exactStages = false;
		
	public void clearEntries()
	{
		entries.clear();
	}
	
	/**
	 * Delegates to the weekday-based loader with exactStages off.
	 */
	public void loadRawZone(Context context, String fn) {
		loadRawDayOfWeek(context, fn, false);
	}
	
	public void loadRawZoneFiltered(Context context, String fn, boolean onlyNext31Days) {

		/*
		 * Loads a data stream from raw resource folder into the entries
		 * collection. The file name must be provided without the "raw/" prefix.
		 * This is used in the case where the time of the month is repeated once
		 * per month by loadshedding.
		 */
		try {
			Resources r = context.getResources();
			InputStream is = r.openRawResource(r.getIdentifier("raw/" + fn,
					"raw", context.getPackageName()));
			int b = 0;
			while (b != -1) {
				MonthlyEntry e = new MonthlyEntry();
				String sb = "";
				// Bytes are read one by one and cast to char, so the file must be single-byte
				// text. A last line without a newline is still processed.
				while ((b = is.read()) != '\n' && b != -1)
					sb += (char) b;
				// A blank line ends the load, and any records after it are not read.
				if (sb.length() == 0)
					break;

				try {
					int comma1 = sb.indexOf(",", 0);
					e.stageName = sb.substring(0, comma1);
					int comma2 = sb.indexOf(",", comma1 + 1);
					e.dayOfMonth = Integer.parseInt(sb.substring(comma1 + 1, comma2));
					int comma3 = sb.indexOf(",", comma2 + 1);
					String tme = sb.substring(comma2 + 1, comma3);
					// The duration stops at a carriage return so files with CRLF line ends parse.
					// Otherwise it runs to the end of the line.
					int comma4 = sb.indexOf("\r", comma3 + 1);
					if (comma4 == -1)
						comma4 = sb.length();
					e.stage = StageStatus.parseStage(e.stageName);
					e.duration = Integer.parseInt(sb.substring(comma3 + 1, comma4));

					// Set actual date from the day stored in the time record
					e.start = Calendar.getInstance();
					e.start.setLenient(false);
					// Fixed positions HH:MM: characters 0-1 are hours and 3-4 are minutes. The
					// separator is not checked.
					int hrs = Integer.parseInt(tme.substring(0, 2));
					int min = Integer.parseInt(tme.substring(3, 5));
					e.start.set(Calendar.HOUR_OF_DAY, hrs);
					e.start.set(Calendar.MINUTE, min);
					e.start.set(Calendar.SECOND, 0);
					e.start.set(Calendar.MILLISECOND, 0);

					// Roll forward month for correct day
					e.start.set(Calendar.DAY_OF_MONTH, 1);
					// Day 1 was set first so the month can move without a non-lenient error on a
					// day the month lacks. For day 31 in a 30-day month the loop moves to the next
					// month, then sets the 31st. dayOfMonth must be 1 to 31, because no month has
					// more days and the loop would not end.
					while (e.start.getActualMaximum(Calendar.DAY_OF_MONTH) < e.dayOfMonth)
						e.start.add(Calendar.MONTH, 1);
					e.start.set(Calendar.DAY_OF_MONTH, e.dayOfMonth);
					e.end = (Calendar) e.start.clone();
					e.end.add(Calendar.MINUTE, e.duration);
			        Calendar n = Calendar.getInstance();
			        // Compared against the end, so a slot already in progress is kept. rollForward
			        // is called once here, where loadRawWeekly loops.
			        if (e.end.compareTo(n) < 0)
			        	e.rollForward();
				    formatDayLabel(e);

		        	// Only load dates within 31 days
				    Calendar nx = Calendar.getInstance();
					nx.add(Calendar.DAY_OF_YEAR, 31);
					// Without onlyNext31Days every record is kept. With it, entries starting 31 or
					// more days from now are dropped.
					if ((!onlyNext31Days) || e.start.compareTo(nx) < 0)
						entries.add(e);

				} catch (NumberFormatException nfe) {
					// Ignore it
				}
			}
			is.close();
			
			Collections.sort(entries, new TimeslotDateComparator());

		} catch (Exception ex) {
		    // Any other failure, such as a line without enough commas, ends the load here. Entries
		    // added so far stay in the list but are not sorted.
		    Log.e("tag", "Failed to load zone resource: " + fn, ex);
		}
	}

	/**
	 * Days are compared as yyyy-MM-dd strings in the default time zone, so the time of day does
	 * not matter. Other days get the full weekday name in the default locale and the date.
	 */
	void formatDayLabel(BaseTimeslot e) {
		
		// Label the timeslot as Today, Tomorrow or with its weekday and date
		
		String startDay = String.format("%tF", e.start);
		String today = String.format("%tF", Calendar.getInstance());
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_YEAR, 1);
		String tomorrow = String.format("%tF", cal);
		if (startDay.equals(today))
			e.dayLabel =  "Today";
		else if (startDay.equals(tomorrow))
			e.dayLabel =  "Tomorrow";
		else
			e.dayLabel = String.format("%tA - %tF", e.start, e.start);
	}
	
	/**
	 * Record format is stage, yyyy-MM-dd date, HH:MM start, HH:MM end. Any exception in a record,
	 * not only a bad number, skips just that record. The result also counts entries left in the
	 * list by earlier loads.
	 */
	public boolean loadZoneFile(Context context, String fn, int limit_hrs) {

		/*
		 * Loads a data stream from a stored file into the entries list.
		 * Reading stops at the first record that starts more than limit_hrs
		 * hours from now. Returns whether the entries list holds any entries.
		 */
		try {
			File fi = FileHelper.getFile(context, new String[] { fn });
			FileInputStream is = new FileInputStream(fi);
			InputStreamReader inr = new InputStreamReader(is);
			BufferedReader reader = new BufferedReader(inr);
			Calendar dl = Calendar.getInstance();
			dl.setLenient(false);
			dl.add(Calendar.HOUR_OF_DAY, limit_hrs);
			for (;;) {
				String s = reader.readLine();
				if (s == null)
					break;

				FileEntry e = new FileEntry();

				try {
					int comma1 = s.indexOf(",", 0);
					e.stageName = s.substring(0, comma1);
					int comma2 = s.indexOf(",", comma1 + 1);
					String d = s.substring(comma1 + 1, comma2);
					int comma3 = s.indexOf(",", comma2 + 1);
					String t1 = s.substring(comma2 + 1, comma3);
					String t2 = s.substring(comma3 + 1);
					e.stage = StageStatus.parseStage(e.stageName);

					// Set time from the time stored in the record
					e.start = Calendar.getInstance();
					e.start.setLenient(false);
					int hrs = Integer.parseInt(t1.substring(0, 2));
					int min = Integer.parseInt(t1.substring(3, 5));
					e.start.set(Calendar.HOUR_OF_DAY, hrs);
					e.start.set(Calendar.MINUTE, min);
					e.start.set(Calendar.SECOND, 0);
					e.start.set(Calendar.MILLISECOND, 0);

					// getTime() validates the non-lenient fields
					dl.getTime();
					e.start.getTime();
					// Fixed positions yyyy-MM-dd, with the month made 0-based for Calendar.
					int year = Integer.parseInt(d.substring(0, 4));
					int month = Integer.parseInt(d.substring(5, 7)) - 1;
					int day = Integer.parseInt(d.substring(8, 10));
					e.start.set(Calendar.YEAR, year);
					e.start.set(Calendar.MONTH, month);
					e.start.set(Calendar.DAY_OF_MONTH, day);
					// Break rather than skip: records must be in ascending start order, since
					// every record after the first one past the limit is dropped.
					if (e.start.after(dl))
						break;
					int hrs2 = Integer.parseInt(t2.substring(0, 2));
					int min2 = Integer.parseInt(t2.substring(3, 5));

					// End takes its date from the start
					e.end = (Calendar) e.start.clone();
					e.end.set(Calendar.HOUR_OF_DAY, hrs2);
					e.end.set(Calendar.MINUTE, min2);

					// An end before the start runs past midnight into the next day
					if (e.end.before(e.start)) {
						e.end.add(Calendar.DAY_OF_YEAR, 1);
					}

			        Calendar n = Calendar.getInstance();
			        // A slot that has ended is skipped but reading goes on. A slot in progress is
			        // kept.
			        if (e.end.before(n))
			        	continue;
	
				    formatDayLabel(e);
					entries.add(e);
				} catch (Exception nfe) {
					// Ignore it
				}
			}
			is.close();

			Collections.sort(entries, new TimeslotDateComparator());
			return (entries.size() != 0);

		} catch (Exception ex) {
		    Log.e("tag", "Failed to load zone file: " + fn, ex);
		    return false;
		}
	}
	
	/**
	 * Blanks each label equal to the one before it, so only the first slot of each day shows its
	 * day. Call it after the list is sorted so slots of the same day are adjacent.
	 */
	public void clearRepeatedLabels() {
		String prev = "";
		for (BaseTimeslot b: entries) {
			if (prev.equals(b.dayLabel))
				b.dayLabel = "";
			else
				prev = b.dayLabel;
		}
	}
	
	public boolean loadZoneFileAll(Context context, String fn) {
		// 99999 hours is about 4167 days, roughly 11 years ahead, so in practice the whole file is
		// read.
		return loadZoneFile(context, fn, 99999);
	}
	


	public void loadRawDayOfWeek(Context context, String fn, boolean exactStages) {

		try {
			Resources r = context.getResources();
			InputStream is = r.openRawResource(r.getIdentifier("raw/" + fn,
					"raw", context.getPackageName()));
			int b = 0;
			while (b != -1) {
				WeekTimeslot e = new WeekTimeslot();
				String sb = "";
				while ((b = is.read()) != '\n' && b != -1)
					sb += (char) b;
				if (sb.length() == 0)
					break;

				try {
					int comma1 = sb.indexOf(",", 0);
					e.stageName = sb.substring(0, comma1);
					int comma2 = sb.indexOf(",", comma1 + 1);
					e.dayOfWeek = Integer.parseInt(sb.substring(comma1 + 1, comma2));
					// File values 0 to 7 map onto Calendar weekdays: 1 becomes 2 (Monday), 6
					// becomes 7 (Saturday), and both 0 and 7 become 1 (Sunday). Any other value
					// never matches in the weekday loop below, which then does not end.
					e.dayOfWeek++; // Make range 1 - 7. 1 = Sunday, 2 = Monday, etc.
					if (e.dayOfWeek == 8)
						e.dayOfWeek = 1;
					int comma3 = sb.indexOf(",", comma2 + 1);
					String tme = sb.substring(comma2 + 1, comma3);
					int comma4 = sb.indexOf("\r", comma3 + 1);
					if (comma4 == -1)
						comma4 = sb.length();
					e.stage = StageStatus.parseStage(e.stageName);
					e.duration = Integer.parseInt(sb.substring(comma3 + 1, comma4));

					// Set actual date from the day stored in the time record
					e.start = Calendar.getInstance();
					e.start.setLenient(false);
					int hrs = Integer.parseInt(tme.substring(0, 2));
					int min = Integer.parseInt(tme.substring(3, 5));
					e.start.set(Calendar.HOUR_OF_DAY, hrs);
					e.start.set(Calendar.MINUTE, min);
					e.start.set(Calendar.SECOND, 0);
					e.start.set(Calendar.MILLISECOND, 0);

					// Roll forward to the matching weekday
					while (e.start.get(Calendar.DAY_OF_WEEK) != e.dayOfWeek) {
						e.start.add(Calendar.DAY_OF_YEAR, 1);
					}
					
					// start now falls within the next six days, or stays today when today's
					// weekday matches, even if the time has passed.
					e.end = (Calendar) e.start.clone();
					e.end.add(Calendar.MINUTE, e.duration);
			        Calendar n = Calendar.getInstance();
			        if (e.end.before(n))
			        	e.rollForward();
					
				    formatDayLabel(e);
					entries.add(e);
				} catch (NumberFormatException nfe) {
					// Ignore it
				}
			}
			is.close();

			Collections.sort(entries, new TimeslotDateComparator());
			// Here the flag only sets exactStages. No date filter is applied.
			if (exactStages)
				this.exactStages = true;

		} catch (IOException ex) {
		    // Only IOException is caught, so runtime errors reach the caller. These include
		    // Resources.NotFoundException for a missing resource and a line without the expected
		    // commas.
		    Log.e("tag", "Failed to load zone resource: " + fn, ex);
		}
	}
	
	public void removeOutOfRange() {
		// Drop entries with a stage of 6 or higher
		Iterator<BaseTimeslot> i = entries.iterator();
		while (i.hasNext()) {
			BaseTimeslot slot = i.next();
			if (slot.stage >= 6)
				i.remove();
		}
	}
	
	public void loadRawWeekly(Context context, String fn) {
		loadRawWeekly(context, fn, false);
	}
	
	/**
	 * The first line is the base date yyyy-MM-dd. Each record after it is stage, week, weekday,
	 * HH:MM start and duration in minutes.
	 */
	public void loadRawWeekly(Context context, String fn, boolean exactStages) {
		
		Calendar rel = Calendar.getInstance();
		try {
			Resources r = context.getResources();
			InputStream is = r.openRawResource(r.getIdentifier("raw/" + fn,
					"raw", context.getPackageName()));
			int b = 0;
			boolean skipline = true;
			while (b != -1) {
				MonthTimeslot e = new MonthTimeslot();
				String sb = "";
				while ((b = is.read()) != '\n' && b != -1)
					sb += (char) b;
				if (sb.length() == 0)
					break;

				if (skipline) {
					skipline = false;
					try {
						sb = sb.trim();
						int year = Integer.parseInt(sb.substring(0, 4));
						int month = Integer.parseInt(sb.substring(5, 7));
						int day = Integer.parseInt(sb.substring(8, 10));
						// clear() drops the current time, so the base is midnight of that date and
						// each record's time is set on top.
						rel.clear();
						rel.set(Calendar.YEAR, year);
						rel.set(Calendar.MONTH, month - 1);
						rel.set(Calendar.DAY_OF_MONTH, day);
						Calendar old = Calendar.getInstance();
						old.add(Calendar.DAY_OF_YEAR, -49);
						// Move the base date forward in 49-day (seven-week) steps until it is no
						// more than 49 days old. A base 100 days back goes to 51 days back, then
						// to 2 days back.
						while (rel.before(old)) {
							rel.add(Calendar.DAY_OF_YEAR, 49);
						}
						continue;
					} catch (NumberFormatException nfe) {
						// Cut losses and abort
						return;
					}
				}
				int comma1 = sb.indexOf(",", 0);
				e.stageName = sb.substring(0, comma1);
				try {
					int comma2 = sb.indexOf(",", comma1 + 1);
					e.week = Integer.parseInt(sb.substring(comma1 + 1, comma2));
					int comma3 = sb.indexOf(",", comma2 + 1);
					// Unlike loadRawDayOfWeek, the weekday is used as it stands, so the file must
					// hold Calendar values 1 (Sunday) to 7 (Saturday).
					e.dayOfWeek = Integer
							.parseInt(sb.substring(comma2 + 1, comma3));
					int comma4 = sb.indexOf(",", comma3 + 1);
					String tme = sb.substring(comma3 + 1, comma4);
					int comma5 = sb.indexOf("\r", comma4 + 1);
					if (comma5 == -1)
						comma5 = sb.length();
					e.duration = Integer.parseInt(sb.substring(comma4 + 1, comma5));
					e.stage = StageStatus.parseStage(e.stageName);

					// Set actual date from the day stored in the time record
					e.start = (Calendar)rel.clone();
					e.start.setLenient(false);
					int hrs = Integer.parseInt(tme.substring(0, 2));
					int min = Integer.parseInt(tme.substring(3, 5));
					e.start.set(Calendar.HOUR_OF_DAY, hrs);
					e.start.set(Calendar.MINUTE, min);
					e.start.set(Calendar.SECOND, 0);
					e.start.set(Calendar.MILLISECOND, 0);

					// Roll forward into correct week for the day. Day will already
					// be set at beginning week with the base date
					while (e.start.get(Calendar.DAY_OF_WEEK) != e.dayOfWeek)
						e.start.add(Calendar.DAY_OF_YEAR, 1);

					// Add the number of weeks to get right week
					int prevd = 1;
					int thisd = 7;
					// Weeks are 1-based: week 1 adds nothing and week 3 adds 14 days. Week must be
					// 1 or more, or the loop does not end.
					while (prevd != e.week) {
						e.start.add(Calendar.DAY_OF_YEAR, thisd);
						prevd++;
					}

					// Set default for end
					e.end = (Calendar) e.start.clone();
					e.end.add(Calendar.MINUTE, e.duration);

					// Roll past timeslots forward
			        Calendar n = Calendar.getInstance();
			        // Repeat until the end is not before now, so no past slot is kept.
			        while (e.end.before(n))
			        	e.rollForward();
				    formatDayLabel(e);
					entries.add(e);
				} catch (NumberFormatException nfe) {
					// Ignore it
				}
			}
			is.close();

			Collections.sort(entries, new TimeslotDateComparator());
			if (exactStages) {
				this.exactStages = true;
			}

		} catch (IOException ex) {
		    Log.e("tag", "Failed to load zone resource: " + fn, ex);
		}
	}

	public void loadRawFiveDay(Context context, String fn) {
		loadRawFiveDay(context, fn, false);
	}
	
	public void loadRawEightDay(Context context, String fn, boolean exactStages) {
		
		// The first line is the base date yyyy-MM-dd. Unlike loadRawWeekly it is not moved
		// forward, so advanceCycle does all the catching up, one 8-day cycle at a time. An
		// unreadable first line returns at once without sorting.
		Calendar rel = Calendar.getInstance();
		try {
			Resources r = context.getResources();
			InputStream is = r.openRawResource(r.getIdentifier("raw/" + fn,
					"raw", context.getPackageName()));
			int b = 0;
			boolean skipline = true;
			while (b != -1) {
				DelayedTimeslot e = new DelayedTimeslot();
				String sb = "";
				while ((b = is.read()) != '\n' && b != -1)
					sb += (char) b;
				if (sb.length() == 0)
					break;

				if (skipline) {
					try {
						sb = sb.trim();
						int year = Integer.parseInt(sb.substring(0, 4));
						int month = Integer.parseInt(sb.substring(5, 7));
						int day = Integer.parseInt(sb.substring(8, 10));
						rel.clear();
						rel.set(Calendar.YEAR, year);
						rel.set(Calendar.MONTH, month - 1);
						rel.set(Calendar.DAY_OF_MONTH, day);
						skipline = false;
						continue;
					} catch (NumberFormatException nfe) {
						// Cut losses and abort
						return;
					}
				}
				int comma1 = sb.indexOf(",", 0);
				e.stageName = sb.substring(0, comma1);
				try {
					int comma2 = sb.indexOf(",", comma1 + 1);
					e.cycleDay = Integer.parseInt(sb.substring(comma1 + 1, comma2));
					int comma3 = sb.indexOf(",", comma2 + 1);
					String tme = sb.substring(comma2 + 1, comma3);
					int comma4 = sb.indexOf("\r", comma3 + 1);
					if (comma4 == -1)
						comma4 = sb.length();
					e.duration = Integer.parseInt(sb.substring(comma3 + 1, comma4));
					e.stage = StageStatus.parseStage(e.stageName);

					// Set actual date from the day stored in the time record
					e.start = (Calendar)rel.clone();
					e.start.setLenient(false);
					int hrs = Integer.parseInt(tme.substring(0, 2));
					int min = Integer.parseInt(tme.substring(3, 5));
					e.start.set(Calendar.HOUR_OF_DAY, hrs);
					e.start.set(Calendar.MINUTE, min);
					e.start.set(Calendar.SECOND, 0);
					e.start.set(Calendar.MILLISECOND, 0);
					
					// cycleDay is the 1-based day in the cycle: day 1 keeps the base date and day 3
					// is two days after it. Values below 2 all keep the base date.
					if (e.cycleDay > 1)
						e.start.add(Calendar.DAY_OF_YEAR, e.cycleDay-1);

					// Set default for end
					e.end = (Calendar) e.start.clone();
					e.end.add(Calendar.MINUTE, e.duration);

					// Advance past timeslots
			        Calendar n = Calendar.getInstance();
			        while (e.end.before(n))
			        	e.advanceCycle();
				    formatDayLabel(e);
					entries.add(e);
					
					// Add three copies 8, 16 and 24 days later, giving four occurrences over 32
					// days. Each copy shifts the already advanced start and end and gets its own
					// label.
					for (int t = 1;  t <= 3; t++) {
						DelayedTimeslot de = new DelayedTimeslot();
						de.cycleDay = e.cycleDay;
						de.end = (Calendar)e.end.clone();
						de.duration = e.duration;
						de.stage = e.stage;
						de.stageName = e.stageName;
						de.start = (Calendar)e.start.clone();
						de.start.add(Calendar.DAY_OF_YEAR,8 * t);
						de.end.add(Calendar.DAY_OF_YEAR,8 * t);
						formatDayLabel(de);
						entries.add(de);
					}
					
				} catch (NumberFormatException nfe) {
					// Ignore it
				}
			}
			is.close();

			Collections.sort(entries, new TimeslotDateComparator());
			if (exactStages) {
				this.exactStages = true;
			}

		} catch (IOException ex) {
		    Log.e("tag", "Failed to load zone resource: " + fn, ex);
		}
	}
	
	public void loadRawFiveDay(Context context, String fn, boolean exactStages) {
		
		Calendar rel = Calendar.getInstance();
		try {
			Resources r = context.getResources();
			InputStream is = r.openRawResource(r.getIdentifier("raw/" + fn,
					"raw", context.getPackageName()));
			int b = 0;
			boolean skipline = true;
			while (b != -1) {
				FiveDayEntry e = new FiveDayEntry();
				String sb = "";
				while ((b = is.read()) != '\n' && b != -1)
					sb += (char) b;
				if (sb.length() == 0)
					break;

				if (skipline) {
					try {
						sb = sb.trim();
						int year = Integer.parseInt(sb.substring(0, 4));
						int month = Integer.parseInt(sb.substring(5, 7));
						int day = Integer.parseInt(sb.substring(8, 10));
						rel.clear();
						rel.set(Calendar.YEAR, year);
						rel.set(Calendar.MONTH, month - 1);
						rel.set(Calendar.DAY_OF_MONTH, day);
						skipline = false;
						continue;
					} catch (NumberFormatException nfe) {
						// Cut losses and abort
						return;
					}
				}
				int comma1 = sb.indexOf(",", 0);
				e.stageName = sb.substring(0, comma1);
				try {
					int comma2 = sb.indexOf(",", comma1 + 1);
					e.cycleDay = Integer.parseInt(sb.substring(comma1 + 1, comma2));
					int comma3 = sb.indexOf(",", comma2 + 1);
					String tme = sb.substring(comma2 + 1, comma3);
					int comma4 = sb.indexOf("\r", comma3 + 1);
					if (comma4 == -1)
						comma4 = sb.length();
					e.duration = Integer.parseInt(sb.substring(comma3 + 1, comma4));
					e.stage = StageStatus.parseStage(e.stageName);

					// Set actual date from the day stored in the time record
					e.start = (Calendar)rel.clone();
					e.start.setLenient(false);
					int hrs = Integer.parseInt(tme.substring(0, 2));
					int min = Integer.parseInt(tme.substring(3, 5));
					e.start.set(Calendar.HOUR_OF_DAY, hrs);
					e.start.set(Calendar.MINUTE, min);
					e.start.set(Calendar.SECOND, 0);
					e.start.set(Calendar.MILLISECOND, 0);
					
					if (e.cycleDay > 1)
						e.start.add(Calendar.DAY_OF_YEAR, e.cycleDay-1);

					// Set default for end
					e.end = (Calendar) e.start.clone();
					e.end.add(Calendar.MINUTE, e.duration);

					// Advance past timeslots
			        Calendar n = Calendar.getInstance();
			        while (e.end.before(n))
			        	e.rollForward();
				    formatDayLabel(e);
					entries.add(e);
					
					// Add five copies 5, 10, 15, 20 and 25 days later, giving six occurrences over
					// 30 days.
					for (int t = 1;  t <= 5; t++) {
						FiveDayEntry de = new FiveDayEntry();
						de.cycleDay = e.cycleDay;
						de.end = (Calendar)e.end.clone();
						de.duration = e.duration;
						de.stage = e.stage;
						de.stageName = e.stageName;
						de.start = (Calendar)e.start.clone();
						de.start.add(Calendar.DAY_OF_YEAR,5 * t);
						de.end.add(Calendar.DAY_OF_YEAR,5 * t);
						formatDayLabel(de);
						entries.add(de);
					}
					
				} catch (NumberFormatException nfe) {
					// Ignore it
				}
			}
			is.close();

			Collections.sort(entries, new TimeslotDateComparator());
			if (exactStages) {
				this.exactStages = true;
			}

		} catch (IOException ex) {
		    Log.e("tag", "Failed to load zone resource: " + fn, ex);
		}
	}

}
