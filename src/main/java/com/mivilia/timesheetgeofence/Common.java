/*
 * Static helpers and shared state: logging to logcat, to a bounded in-memory list and to a bounded
 * debug table, plus timestamp formatting, date checks and minute arithmetic on yyyyMMddHHmmss
 * strings. debugInit must run before log writes reach the database; until then only logcat and the
 * list get lines. The public static fields hold mutable state that any class can read or change.
 */
package com.mivilia.timesheetgeofence;

import android.content.Context;
import android.util.Log;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Common {

	// Logging
	private static String sLOG = "Geo";
	/**
	 * Cap for both the in-memory list and the debug table, 150 lines each; at the cap the oldest
	 * line is dropped before the new one is added.
	 */
	private static int DEBUG_COUNT = 150;
	public static String sError = "";
	public static List<String> sInfo = new ArrayList<String>();
	public static DataBaseDebugHandler sDBDebug = null;


	// Global variables
	public static Pos sActivePos = null;
	public static boolean sIsLandscape = false;
	public static int sBackDoorCount = 0;
	public static String sDayActivityDate;
	public static String sPosName;
	public static boolean sChangedAccuracy = false;
	public static boolean sLocationDeleted = false;
	public static String sActiveLocService = "";
	public static int sGraphDataAdjustment = 0;
	public static int sPosPlotIndex;
	public static int sDeleteLocIndex;

	public static void debugInit(Context c) {
		sDBDebug = new DataBaseDebugHandler(c);
	}

	public static void log(String s) {
		String s1 = Common.getTimeStamp() + " - " + s + "\r\n";

		// LogCat
		Log.i(sLOG, s1);

		// Debug LogCircularBuffer
		if (sInfo.size() < DEBUG_COUNT)
			sInfo.add(s1);
		else {
			sInfo.remove(0);
			sInfo.add(s1);
		}

		// Debug DB
		Debug d = new Debug(0, s1);
		if (sDBDebug != null) {
			if (sDBDebug.getCount() < DEBUG_COUNT)
				sDBDebug.add(d);
			else {
				sDBDebug.deleteFirstItem();
				sDBDebug.add(d);
			}
		}
	}

	public static void logError(String s) {
		// The message gets an ERROR prefix and its own timestamp, then log adds a second one.
		// sError keeps every error line with no cap.
		String s1 = "ERROR " + Common.getTimeStamp() + " -> " + s + "\r\n";
		Common.log(s1);
		sError += s1;
	}

	public static String getTimeStamp() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String stamp = sdf.format(new Date());
		return stamp;
	}

	/**
	 * Strict parse, so 20240230 fails because February has no 30th. Only the leading text must
	 * parse; characters after the eighth are not checked.
	 */
	public static boolean isLegalDayDate(String s) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		sdf.setLenient(false);
		return sdf.parse(s, new ParsePosition(0)) != null;
	}

	/**
	 * Rebuilds the stamp as yyyy-dd-MM and parses it with the same pattern, so 20240105093000
	 * becomes 2024-05-01 09:30:00 and comes back as 5 January 2024, 09:30 local time. If parsing
	 * fails, the Calendar keeps the current time rather than being null. A stamp shorter than 14
	 * characters throws from substring before the try.
	 */
	public static Calendar StringToCalendar(String stamp) {
		// yyyymmddHHmmss
		String year = stamp.substring(0, 4);
		String month = stamp.substring(4, 6);
		String day = stamp.substring(6, 8);
		String hour = stamp.substring(8, 10);
		String min = stamp.substring(10, 12);
		String sec = stamp.substring(12, 14);
		// yyyy-dd-MM HH:mm:ss
		String date = year + "-" + day + "-" + month + " " + hour + ":" + min
				+ ":" + sec;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-dd-MM HH:mm:ss");
		Calendar cal = null;
		try {
			cal = Calendar.getInstance();
			cal.setTime(sdf.parse(date));
		} catch (Exception e) {
			Common.logError("StringToCalendar");
		}
		return cal;
	}

	/**
	 * Minutes from start to stop, both read to the minute, so a span past midnight counts the days
	 * between them too. Both need at least 12 characters or substring throws.
	 */
	public static int minutesBetween(String start, String stop) {
		long millis = StringToCalendar(stop.substring(0, 12) + "00").getTimeInMillis()
				- StringToCalendar(start.substring(0, 12) + "00").getTimeInMillis();
		return (int) (millis / 60000);
	}
}
