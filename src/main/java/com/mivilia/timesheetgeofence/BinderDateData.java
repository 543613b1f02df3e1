/*
 * Turns one position's stored time records into per-day, per-week, per-month and per-year totals
 * of minutes, and shows one of those levels as list rows. updateDB loads and sorts the records and
 * builds the day list from them. It then folds the day list into the week, month and year lists,
 * so the day list must exist before the other three are built. The view mode picks which list
 * getCount, getItem and getView read. getIndex maps a week, month or year row back to a position
 * in the day list.
 */
package com.mivilia.timesheetgeofence;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class BinderDateData extends BaseAdapter {

	public static final int VIEW_MODE_DAY = 0;
	public static final int VIEW_MODE_WEEK = 1;
	public static final int VIEW_MODE_MONTH = 2;
	public static final int VIEW_MODE_YEAR = 3;

	private LayoutInflater mInflater;
	/**
	 * One holder shared across calls; getView reassigns it from the row being bound each time, so
	 * it only ever holds the current row's views.
	 */
	private ViewHolder mHolder;
	/**
	 * Records of the current position, sorted oldest start first by updateDB; null until updateDB
	 * runs.
	 */
	private List<Data> mList;
	private DataBaseHandler mDBData;
	/**
	 * One of the VIEW_MODE_ constants; it picks which internal list the adapter reads.
	 */
	private int mViewMode;
	private String mPosName;
	/**
	 * Day keys are "yyyyMMdd", week keys the week's own "yyyy" plus a two-digit week, month keys
	 * "yyyyMM" and year keys "yyyy". The other three lists are built only from this one.
	 */
	private List<DateObj> mInternalDayData;
	private List<DateObj> mInternalWeekData;
	private List<DateObj> mInternalMonthData;
	private List<DateObj> mInternalYearData;

	public BinderDateData() {
	}

	/**
	 * Starts in day mode. The lists stay null until updateDB runs, so getCount reports 0 until
	 * then.
	 */
	public BinderDateData(Activity act) {
		super();
		mViewMode = VIEW_MODE_DAY;
		mInflater = (LayoutInflater) act
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Replaces every list on each call, so the adapter reflects only the last load. The lists are
	 * recreated empty first because the extract methods only append to them.
	 */
	public void updateDB(DataBaseHandler db, String posName) {
		mDBData = db;
		mPosName = posName;
		// load data from db
		mList = mDBData.getAllPosData(mPosName);
		// Sort data by start time, oldest first
		Collections.sort(mList, new Comparator<Data>() {
			public int compare(Data data1, Data data2) {
				return data1.getStart()
						.compareToIgnoreCase(data2.getStart());
			}
		});
		// create data list for internal use
		mInternalDayData = new ArrayList<DateObj>();
		mInternalWeekData = new ArrayList<DateObj>();
		mInternalMonthData = new ArrayList<DateObj>();
		mInternalYearData = new ArrayList<DateObj>();
		// Extract info to internal lists
		extractDayTime();
		extractWeekTime();
		extractMonthTime();
		extractYearTime();
	}

	public void setViewMode(int mode) {
		mViewMode = mode;
	}

	public int getViewMode() {
		return mViewMode;
	}

	/**
	 * Scans the sorted day list and returns the index of the first day on or after the start of
	 * the period that d names. If every day is earlier, the last index comes back; with no days at
	 * all, 0. Example in month mode: key 202402 gives 1 Feb 2024 at midnight, so days 20240128 and
	 * 20240203 give index 1.
	 */
	public int getIndex(DateObj d) {
		int returnIndex = 0;
		Date startDate = null;
		Date compareDate = null;
		// Start date is only computed for week, month and year
		Calendar calendar = new GregorianCalendar();
		// Clearing zeroes every field, so a month key starts at midnight on the first and a year
		// key at midnight on 1 January.
		calendar.clear();
		String year;
		String month;
		switch (mViewMode) {
		case VIEW_MODE_WEEK:
			year = d.date.substring(0, 4);
			String week = d.date.substring(4, 6);
			calendar.set(Calendar.YEAR, Integer.parseInt(year));
			// Week rules come from the default locale here, as they do in getWeekNumber, which
			// built the key.
			calendar.set(Calendar.WEEK_OF_YEAR, Integer.parseInt(week));
			startDate = calendar.getTime();
			break;
		case VIEW_MODE_MONTH:
			year = d.date.substring(0, 4);
			month = d.date.substring(4, 6);
			calendar.set(Calendar.YEAR, Integer.parseInt(year));
			calendar.set(Calendar.MONTH, Integer.parseInt(month) - 1);
			startDate = calendar.getTime();
			break;
		case VIEW_MODE_YEAR:
			calendar.set(Calendar.YEAR, Integer.parseInt(d.date.substring(0, 4)));
			startDate = calendar.getTime();
			break;
		case VIEW_MODE_DAY:
		default:
			break;
		}
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
		for (int i = 0; i < mInternalDayData.size(); i++) {
			// get data info
			DateObj temp = mInternalDayData.get(i);
			year = temp.date.substring(0, 4);
			month = temp.date.substring(4, 6);
			String day = temp.date.substring(6, 8);
			returnIndex = i;
			try {
				// Each day key becomes midnight of that day, so it is compared with the period
				// start at the same time of day.
				compareDate = f.parse(year + month + day + "000000");
			} catch (ParseException e) {
				Common.logError("getIndex " + e.toString());
				e.printStackTrace();
			}
			// Check condition
			if (compareDate.after(startDate) || compareDate.equals(startDate))
				break;
		}

		return returnIndex;
	}

	@Override
	public int getCount() {
		int retValue = 0;
		switch (mViewMode) {
		case VIEW_MODE_DAY:
			// Before updateDB the lists are null, which counts as empty.
			retValue = mInternalDayData != null ? mInternalDayData.size() : 0;
			break;
		case VIEW_MODE_WEEK:
			retValue = mInternalWeekData != null ? mInternalWeekData.size() : 0;
			break;
		case VIEW_MODE_MONTH:
			retValue = mInternalMonthData != null ? mInternalMonthData.size()
					: 0;
			break;
		case VIEW_MODE_YEAR:
			retValue = mInternalYearData != null ? mInternalYearData.size() : 0;
			break;
		default:
			break;
		}
		return retValue;
	}

	@Override
	public DateObj getItem(int position) {
		DateObj d = null;
		switch (mViewMode) {
		case VIEW_MODE_DAY:
			d = mInternalDayData.get(position);
			break;
		case VIEW_MODE_WEEK:
			d = mInternalWeekData.get(position);
			break;
		case VIEW_MODE_MONTH:
			d = mInternalMonthData.get(position);
			break;
		case VIEW_MODE_YEAR:
			d = mInternalYearData.get(position);
			break;
		}
		return d;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids can't tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled row when one is passed in, taking its views from the ViewHolder in its
		// tag; only a new row is inflated and looked up.
		View vi = convertView;
		if (convertView == null) {
			vi = mInflater.inflate(R.layout.list_row_day, null);
			mHolder = new ViewHolder();
			mHolder.text = (TextView) vi.findViewById(R.id.list_row_txt);
			mHolder.arrow = (ImageView) vi.findViewById(R.id.list_row_img_arrow);
			vi.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) vi.getTag();
		}
		int hours = 0;
		int min = 0;
		String year = "";
		String month = "";
		String day = "";
		String week = "";
		String weekDay = "";
		switch (mViewMode) {
		case VIEW_MODE_DAY:
			// Stored minutes split into hours and a remainder: 250 gives 4h 10min.
			hours = mInternalDayData.get(position).min / 60;
			min = mInternalDayData.get(position).min % 60;
			year = mInternalDayData.get(position).date.substring(0, 4);
			month = "-" + mInternalDayData.get(position).date.substring(4, 6);
			day = "-" + mInternalDayData.get(position).date.substring(6, 8);
			// The month and day strings carry a leading dash for display, so substring(1, 3)
			// strips it before the weekday lookup.
			weekDay = getWeekDayName(year, month.substring(1, 3),
					day.substring(1, 3));
			weekDay = " " + weekDay + " ";
			mHolder.arrow.setVisibility(View.VISIBLE);
			break;
		case VIEW_MODE_WEEK:
			hours = mInternalWeekData.get(position).min / 60;
			min = mInternalWeekData.get(position).min % 60;
			year = mInternalWeekData.get(position).date.substring(0, 4);
			week = "-" + mInternalWeekData.get(position).date.substring(4, 6);
			mHolder.arrow.setVisibility(View.VISIBLE);
			break;
		case VIEW_MODE_MONTH:
			hours = mInternalMonthData.get(position).min / 60;
			min = mInternalMonthData.get(position).min % 60;
			year = mInternalMonthData.get(position).date.substring(0, 4);
			month = "-"
					+ mInternalMonthData.get(position).date.substring(4, 6);
			mHolder.arrow.setVisibility(View.VISIBLE);
			break;
		case VIEW_MODE_YEAR:
			hours = mInternalYearData.get(position).min / 60;
			min = mInternalYearData.get(position).min % 60;
			year = mInternalYearData.get(position).date.substring(0, 4);
			mHolder.arrow.setVisibility(View.VISIBLE);
			break;
		}

		// Parts the mode doesn't set stay empty. A day row reads 2024-01-05, the weekday name,
		// then -> 4h 10min; a week row reads 2024-07 -> …, a month row 2024-01 -> … and a year row
		// 2024 -> ….
		String txt = year + week + month + day + weekDay + " -> "
				+ Integer.toString(hours) + "h " + Integer.toString(min)
				+ "min";
		mHolder.text.setText(txt);
		return vi;
	}

	/**
	 * Walks the day list once, adding minutes and record ids until the next day has a different
	 * year. It then emits one row keyed yyyy and restarts the totals. The last day has no
	 * successor, so get(i + 1) throws and the catch emits the final group. Example: days 20231230
	 * (60), 20240102 (120) and 20240103 (30) give rows 2023/60 and 2024/150.
	 */
	private void extractYearTime() {
		int time = 0;
		List<Integer> ids = new ArrayList<Integer>();
		for (int i = 0; i < mInternalDayData.size(); i++) {
			String currentDate = mInternalDayData.get(i).date;
			String thisYear = currentDate.substring(0, 4);
			time += mInternalDayData.get(i).min;
			for (int t = 0; t < mInternalDayData.get(i).dataIdList.size(); t++) {
				ids.add(mInternalDayData.get(i).dataIdList.get(t));
			}
			try {
				String nextYear = mInternalDayData.get(i + 1).date.substring(0,
						4);
				if (!thisYear.equals(nextYear)) {
					DateObj d = new DateObj(currentDate.substring(0, 4), time,
							ids);
					// Clearing is harmless because DateObj copied the ids.
					ids.clear();
					mInternalYearData.add(d);
					time = 0;
				}
			} catch (Exception e) {
				// last item
				DateObj d = new DateObj(currentDate.substring(0, 4), time, ids);
				ids.clear();
				mInternalYearData.add(d);
				time = 0;
			}
		}
	}

	/**
	 * Same single pass as extractYearTime, but a group ends when the year or month changes and
	 * rows are keyed yyyyMM. Days 20240131 and 20240201 land in rows 202401 and 202402.
	 */
	private void extractMonthTime() {
		int time = 0;
		List<Integer> ids = new ArrayList<Integer>();
		for (int i = 0; i < mInternalDayData.size(); i++) {
			String currentDate = mInternalDayData.get(i).date;
			String thisYear = currentDate.substring(0, 4);
			String thisMonth = currentDate.substring(4, 6);
			time += mInternalDayData.get(i).min;
			for (int t = 0; t < mInternalDayData.get(i).dataIdList.size(); t++) {
				ids.add(mInternalDayData.get(i).dataIdList.get(t));
			}
			try {
				String nextMonth = mInternalDayData.get(i + 1).date;
				if (!thisYear.equals(nextMonth.substring(0, 4))
						|| !thisMonth.equals(nextMonth.substring(4, 6))) {
					DateObj d = new DateObj(currentDate.substring(0, 6), time,
							ids);
					ids.clear();
					mInternalMonthData.add(d);
					time = 0;
				}
			} catch (Exception e) {
				// last item
				DateObj d = new DateObj(currentDate.substring(0, 6), time, ids);
				ids.clear();
				mInternalMonthData.add(d);
				time = 0;
			}
		}
	}

	/**
	 * Groups consecutive days whose week keys from getWeekNumber match. A row is emitted whenever
	 * the next day's key differs or there is no next day.
	 */
	private void extractWeekTime() {
		int time = 0;
		List<Integer> ids = new ArrayList<Integer>();
		for (int i = 0; i < mInternalDayData.size(); i++) {
			String currentDate = mInternalDayData.get(i).date;
			String thisYear = currentDate.substring(0, 4);
			String thisMonth = currentDate.substring(4, 6);
			String thisDay = currentDate.substring(6, 8);
			time += mInternalDayData.get(i).min;
			for (int t = 0; t < mInternalDayData.get(i).dataIdList.size(); t++) {
				ids.add(mInternalDayData.get(i).dataIdList.get(t));
			}
			// The week's key, its year and zero-padded week, for example "202607".
			String thisWeek = getWeekNumber(Integer.valueOf(thisYear),
					Integer.valueOf(thisMonth), Integer.valueOf(thisDay));
			try {
				String nextDate = mInternalDayData.get(i + 1).date;
				String nextYear = nextDate.substring(0, 4);
				String nextMonth = nextDate.substring(4, 6);
				String nextDay = nextDate.substring(6, 8);
				String nextWeek = getWeekNumber(Integer.valueOf(nextYear),
						Integer.valueOf(nextMonth), Integer.valueOf(nextDay));
				if (!thisWeek.equals(nextWeek)) {
					DateObj d = new DateObj(thisWeek, time, ids);
					ids.clear();
					mInternalWeekData.add(d);
					time = 0;
				}
			} catch (Exception e) {
				// last item
				DateObj d = new DateObj(thisWeek, time, ids);
				ids.clear();
				mInternalWeekData.add(d);
				time = 0;
			}

		}
	}

	/**
	 * Uses Calendar.getInstance, so week rules come from the default locale. Returns the week key:
	 * the year the week belongs to, so late December in week 1 gets the next year, then the week
	 * padded to exactly two characters, which the key slicing at [4,6] needs.
	 */
	private String getWeekNumber(int year, int month, int day) {
		// Fields not set here keep the current time of day and time zone; only the date fields
		// feed WEEK_OF_YEAR.
		Calendar now = Calendar.getInstance();
		now.set(Calendar.YEAR, year);
		now.set(Calendar.MONTH, month - 1);
		now.set(Calendar.DATE, day);
		int week = now.get(Calendar.WEEK_OF_YEAR);
		// A month-12 date put in week 1 of 2024 keys as 202501; a January date in week 52 of 2025
		// keys as 202452.
		if (week == 1 && month == 12)
			year++;
		else if (week > 50 && month == 1)
			year--;
		String weekString = Integer.toString(week);
		// pad to two digits
		if (weekString.length() == 1)
			weekString = "0" + weekString;
		return year + weekString;
	}

	/**
	 * Walks the sorted records, adding each one's minutes to the day its start falls on and
	 * collecting its id. A row keyed yyyyMMdd is emitted when the next record starts on another
	 * day or there is no next record. Example: 20240105 09:00-12:00 and 13:00-14:00, followed by a
	 * record on 20240106, give row 20240105 with 240 minutes and both ids.
	 */
	private void extractDayTime() {
		int timeDay = 0;
		List<Integer> ids = new ArrayList<Integer>();
		for (int i = 0; i < mList.size(); i++) {
			// get data
			String start = mList.get(i).getStart().substring(0, 12);
			String stop = "";
			// A null or too-short stop counts as ending now, through the current timestamp.
			try {
				stop = mList.get(i).getStop().substring(0, 12);
			} catch (Exception e) {
				stop = Common.getTimeStamp();
			}
			String startYear = start.substring(0, 4);
			String startMonth = start.substring(4, 6);
			String startDay = start.substring(6, 8);
			int startHour = Integer.parseInt(start.substring(8, 10));
			int startMin = Integer.parseInt(start.substring(10, 12));
			int stopHour = Integer.parseInt(stop.substring(8, 10));
			int stopMin = Integer.parseInt(stop.substring(10, 12));
			// Dates count as well as clock times, so 22:00 to 01:00 the next day gives 180 minutes,
			// all on the start day. Math.abs keeps the result non-negative.
			timeDay += Math.abs(Common.minutesBetween(start, stop));
			// The long id is narrowed to int.
			ids.add((int) mList.get(i).getID());
			try {
				// Compares with the next record's raw start. Any exception here, including reading
				// past the last record, closes the current group in the catch.
				String nextDay = mList.get(i + 1).getStart();
				if (!startYear.equals(nextDay.substring(0, 4))
						|| !startMonth.equals(nextDay.substring(4, 6))
						|| !startDay.equals(nextDay.substring(6, 8))) {
					DateObj d = new DateObj(start.substring(0, 8), timeDay, ids);
					ids.clear();
					mInternalDayData.add(d);
					timeDay = 0;
				}
			} catch (Exception e) {
				// last item
				DateObj d = new DateObj(start.substring(0, 8), timeDay, ids);
				ids.clear();
				mInternalDayData.add(d);
				timeDay = 0;
			}
		}
	}

	/**
	 * Caches a row's two views so recycled rows skip findViewById.
	 */
	static private class ViewHolder {
		TextView text;
		ImageView arrow;
	}

	/**
	 * Returns the default-locale long weekday name for the date, or an empty string when parsing
	 * or the lookup throws.
	 */
	private String getWeekDayName(String year, String month, String day) {
		String day_name = "";
		try {
			// Day name for the date
			TimeZone MyTimezone = TimeZone.getDefault();
			Calendar calendar = new GregorianCalendar(MyTimezone);
			calendar.set(Integer.parseInt(year), Integer.parseInt(month) - 1,
					Integer.parseInt(day));
			day_name = calendar.getDisplayName(Calendar.DAY_OF_WEEK,
					Calendar.LONG, Locale.getDefault());
		} catch (Exception e) {
		}
		return day_name;
	}

	/**
	 * One aggregated row: date is the key, min the summed minutes and dataIdList the ids of the
	 * records in it. The constructor copies the given list, which lets the extract methods clear
	 * and reuse theirs.
	 */
	public class DateObj {
		public String date;
		public int min;
		public List<Integer> dataIdList;

		public DateObj(String d, int m, List<Integer> l) {
			this.date = d;
			this.min = m;
			this.dataIdList = new ArrayList<Integer>();
			for (int i = 0; i < l.size(); i++) {
				this.dataIdList.add(l.get(i));
			}
		}
	}

}
