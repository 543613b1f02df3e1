/*
 * Writes time entries to a new .xls file under Geofence/Export on external storage using jxl and
 * returns that file's path. export creates the workbook, then writeData adds a header row and one
 * row per stored entry of either every location or the one named, filtered by isTimeValid on the
 * entry's start date. getWeekNumber supplies the week column and the week checks. Errors in
 * building, writing or closing are logged rather than thrown, so the caller always gets the path.
 */
package com.mivilia.timesheetgeofence;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

public class ExportExcel {
	/**
	 * Set by createWorkbook before creation is attempted, so export returns it even when the
	 * workbook could not be created.
	 */
	private String mExcelPath = "";
	/**
	 * A location of 0 exports all locations; any other value exports only the location named
	 * locName. period selects the date filter described at isTimeValid.
	 */
	public String export(DataBasePosHandler dbPos, DataBaseHandler dbData, int location, String locName, int period, int type)
	{
		WritableWorkbook workbook = createWorkbook();
		WritableSheet sheet = null;
		try {
			// A workbook that could not be created is null, and the caller then finds no file.
			sheet = createSheet(workbook, "geofence", 0);
			writeData(false, dbPos, dbData, sheet, location, locName, period, type);
		} catch (Exception e) {
			Common.logError("Export excel "+e.toString());
		}
		// Kept in its own try so that cells added before a writeData failure are still written and
		// the file is closed.
		try	{
			workbook.write();
			workbook.close();
		} catch (Exception e) {
			Common.logError("Export excel write/close "+e.toString());
		}
		return mExcelPath;
	}
	
	private WritableWorkbook createWorkbook() {
		Common.log("Export Excel WritableWorkbook");

		WorkbookSettings wbSettings = new WorkbookSettings();
		// jxl then buffers the sheet in a temporary file during write instead of holding it all in
		// memory.
		wbSettings.setUseTemporaryFileDuringWrite(true);

		String stamp = Common.getTimeStamp();
		String fileName = "geofence" + "_" + stamp+".xls";

		File sdCard = Environment.getExternalStorageDirectory();
		File dir = new File(sdCard.getAbsolutePath() + "/Geofence/Export");
		// mkdirs creates Geofence/Export and any missing parents. If they already exist, it leaves
		// them unchanged.
		dir.mkdirs();
		File wbfile = new File(dir, fileName);
		
		mExcelPath = wbfile.getAbsolutePath();

		WritableWorkbook workbook = null;
		try {
			workbook = Workbook.createWorkbook(wbfile, wbSettings);
		} catch (IOException e) {
			Common.logError("CreateWorkbook "+e.toString());
		}
		return workbook;
	}

	private WritableSheet createSheet(WritableWorkbook wb, String sheetName, int sheetIndex) {

		// Index 0 makes this the first sheet in the workbook.
		WritableSheet sheet = wb.createSheet(sheetName, sheetIndex);
        return sheet;
	}

	/**
	 * write the data into the specified sheet and columns
	 */
	private void writeData(boolean refresh, DataBasePosHandler dbPos, DataBaseHandler dbData, WritableSheet sheet, int location, String locName, int period, int type) throws Exception {
		Common.log("Export Excel writeData");
		
		// Write the data
		Label labelId = new Label(1, 1, "Id");
		// jxl's Label takes a zero-based column, then row, then text. The headers therefore fill
		// columns 1-19 of the second row, leaving column A and the first row empty.
		sheet.addCell(labelId);
		Label labelName = new Label(2, 1, "Name");
		sheet.addCell(labelName);
		Label labelYear = new Label(3, 1, "Year");
		sheet.addCell(labelYear);
		Label labelMonth = new Label(4, 1, "Month");
		sheet.addCell(labelMonth);
		Label labelWeek = new Label(5, 1, "Week");
		sheet.addCell(labelWeek);
		Label labelDay = new Label(6, 1, "Day");
		sheet.addCell(labelDay);
		Label labelDuration = new Label(7, 1, "Duration in min");
		sheet.addCell(labelDuration);
		Label labelStartYear = new Label(8, 1, "Start Year");
		sheet.addCell(labelStartYear);
		Label labelStartMonth = new Label(9, 1, "Start Month");
		sheet.addCell(labelStartMonth);
		Label labelStartDay = new Label(10, 1, "Start Day");
		sheet.addCell(labelStartDay);
		Label labelStartHour = new Label(11, 1, "Start Hour");
		sheet.addCell(labelStartHour);
		Label labelStartMin = new Label(12, 1, "Start Min");
		sheet.addCell(labelStartMin);
		Label labelStartSeconds = new Label(13, 1, "Start Second");
		sheet.addCell(labelStartSeconds);
		Label labelStopYear = new Label(14, 1, "Stop Year");
		sheet.addCell(labelStopYear);
		Label labelStopMonth = new Label(15, 1, "Stop Month");
		sheet.addCell(labelStopMonth);
		Label labelStopDay = new Label(16, 1, "Stop Day");
		sheet.addCell(labelStopDay);
		Label labelStopHour = new Label(17, 1, "Stop Hour");
		sheet.addCell(labelStopHour);
		Label labelStopMin = new Label(18, 1, "Stop Min");
		sheet.addCell(labelStopMin);
		Label labelStopSeconds = new Label(19, 1, "Stop Second");
		sheet.addCell(labelStopSeconds);
		
		// get all poses and data of poses
		List<Pos> posList;
		// Takes the first location whose name equals locName and wraps it in a one-element list,
		// so the loop below treats both cases the same way.
		if (location != 0)
		{
			List<Pos> tmpList = dbPos.getAllPos();
			Pos pos = null;
			for (int t=0;t<tmpList.size();t++)
			{
				if (tmpList.get(t).getName().equals(locName))
				{
					pos = tmpList.get(t);
					break;
				}
			}
			posList = new ArrayList<Pos>();
			posList.add(pos);
		}
		else
			posList = dbPos.getAllPos();
		
		int startRow = 2;
		for (int t=0;t<posList.size();t++)
		{
			List<Data> dList = dbData.getAllPosData(posList.get(t).getName());
			// The row is startRow+i, with i counting every entry of the location, so entries
			// rejected by isTimeValid leave blank rows.
			for (int i=0; i<dList.size(); i++)
			{
				// get the data fields
				Data d = dList.get(i);
				
				// check if we can export the times
				if (isTimeValid(d, period))
				{
					// id
					Label tmpId = new Label(1, startRow+i, String.valueOf(d.getID()));
					sheet.addCell(tmpId);
					
					// name
					Label tmpName = new Label(2, startRow+i, d.getName());
					sheet.addCell(tmpName);
					
					// year
					Label tmpYear = new Label(3, startRow+i, d.getStart().substring(0, 4));
					sheet.addCell(tmpYear);
					
					// month
					Label tmpMonth = new Label(4, startRow+i, d.getStart().substring(4, 6));
					sheet.addCell(tmpMonth);
					
					// week
					Label tmpWeek = new Label(5, startRow+i, "");
					// Week and duration are first written blank. Later in this loop they are
					// written again at the same cell once the date and the stop are parsed.
					sheet.addCell(tmpWeek);
					
					// day
					Label tmpDay = new Label(6, startRow+i, d.getStart().substring(6, 8));
					sheet.addCell(tmpDay);
					
					// duration
					Label tmpDuration = new Label(7, startRow+i, "");
					sheet.addCell(tmpDuration);
					
					// start year, month, day, hours
					String yearStart = d.getStart();
					// The start is split at fixed positions and must have 14 characters. A shorter
					// one throws out of writeData and ends the export with the rows written so
					// far.
					String yearStartDay = yearStart.substring(0, 4);
					String monthStartDay = yearStart.substring(4, 6);
					String dayStartDay = yearStart.substring(6, 8);
					String hourStartDay = yearStart.substring(8, 10);
					String minStartDay = yearStart.substring(10, 12);
					String secondsStartDay = yearStart.substring(12, 14);
					
					Label tmpStartYear = new Label(8, startRow+i, yearStartDay);
					sheet.addCell(tmpStartYear);

					Label tmpStartMonth = new Label(9, startRow+i, monthStartDay);
					sheet.addCell(tmpStartMonth);

					Label tmpStartDay = new Label(10, startRow+i, dayStartDay);
					sheet.addCell(tmpStartDay);

					Label tmpStartHour = new Label(11, startRow+i, hourStartDay);
					sheet.addCell(tmpStartHour);

					Label tmpStartMin = new Label(12, startRow+i, minStartDay);
					sheet.addCell(tmpStartMin);

					Label tmpStartSeconds = new Label(13, startRow+i, secondsStartDay);
					sheet.addCell(tmpStartSeconds);
					
					// week
					String week = getWeekNumber(Integer.parseInt(yearStartDay), Integer.parseInt(monthStartDay), Integer.parseInt(dayStartDay));
					tmpWeek = new Label(5, startRow+i, week);
					sheet.addCell(tmpWeek);

					// Every stop substring is taken before any stop cell is added. A stop shorter
					// than 14 characters (empty for a running entry) therefore leaves the stop
					// columns and the duration blank while keeping the rest of the row.
					try
					{
						// stop year, month, day , hour
						String yearStop = d.getStop();
						String yearStopDay = yearStop.substring(0, 4);
						String monthStopDay = yearStop.substring(4, 6);
						String dayStopDay = yearStop.substring(6, 8);
						String hourStopDay = yearStop.substring(8, 10);
						String minStopDay = yearStop.substring(10, 12);
						String secondsStopDay = yearStop.substring(12, 14);
						
						Label tmpStopeYear = new Label(14, startRow+i, yearStopDay);
						sheet.addCell(tmpStopeYear);
						
						Label tmpStopMonth = new Label(15, startRow+i, monthStopDay);
						sheet.addCell(tmpStopMonth);
						
						Label tmpStopDay = new Label(16, startRow+i, dayStopDay);
						sheet.addCell(tmpStopDay);
						
						Label tmpStopHour = new Label(17, startRow+i, hourStopDay);
						sheet.addCell(tmpStopHour);

						Label tmpStopMin = new Label(18, startRow+i, minStopDay);
						sheet.addCell(tmpStopMin);
						
						Label tmpStopSeconds = new Label(19, startRow+i, secondsStopDay);
						sheet.addCell(tmpStopSeconds);
						
						// update duration
						// Dates count too, so an entry past midnight gets its whole length.
						int duration = Common.minutesBetween(yearStart, yearStop);
						tmpDuration = new Label(7, startRow+i, String.valueOf(duration));
						sheet.addCell(tmpDuration);
					}
					catch (Exception e)
					{}
					
				}
			}
			// The next location starts right after all of this one's entries: 3 entries fill rows
			// 2-4, and the next location begins at row 5.
			startRow += dList.size();
		}
	}	
	
	private String getWeekNumber(int year, int month, int day)
	{
		// Calendar.getInstance uses the device's time zone and locale, so the week numbering
		// (first day of the week, first week of the year) follows the locale. The time of day
		// stays at now.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, month-1); // 0-11 so 1 less
		cal.set(Calendar.DATE, day);		
		int week = cal.get(Calendar.WEEK_OF_YEAR);
		String weekString = Integer.toString(week);
		// The week is padded to two digits (5 becomes "05"). Entry weeks and reference weeks all
		// come from this method, so the string comparisons in isTimeValid use one format.
		if (weekString.length() == 1)
			weekString = "0"+weekString;
		return weekString;
	}
	
	/**
	 * Period 1 is this week, 2 last week, 3 this month and 4 last month, each the calendar week or
	 * month of today or the one just before it, across a new year. Any other value accepts all
	 * entries.
	 */
	private boolean isTimeValid(Data d, int period)
	{
		boolean retValue = true;
		
		// get entry year, month, week
		String startTime = d.getStart();
		String entryStartYear = startTime.substring(0, 4);
		String entryStartMonth = startTime.substring(4, 6);
		String entryStartDay = startTime.substring(6, 8);
		String entryStartWeek = getWeekNumber(Integer.parseInt(entryStartYear), Integer.parseInt(entryStartMonth), Integer.parseInt(entryStartDay));
		 
		String currentEntryMonth = entryStartMonth;
		
		// get current year, month, week
		startTime = Common.getTimeStamp();
		String currentStartYear = startTime.substring(0, 4);
		String currentStartMonth = startTime.substring(4, 6);
		String currentStartDay = startTime.substring(6, 8);
		String currentStartWeek = getWeekNumber(Integer.parseInt(currentStartYear), Integer.parseInt(currentStartMonth), Integer.parseInt(currentStartDay));
		
		String currentMonth = currentStartMonth;
		String currentWeek = currentStartWeek;

		// A week number names one week only within seven days of it, so the entry must also lie
		// that close to today or to the day a week ago. Both dates keep the time of day now.
		long weekMillis = 7L * 24 * 60 * 60 * 1000;
		Calendar entryCal = Calendar.getInstance();
		entryCal.set(Integer.parseInt(entryStartYear), Integer.parseInt(entryStartMonth)-1, Integer.parseInt(entryStartDay));
		Calendar weekAgo = Calendar.getInstance();
		// Calendar.add rolls back across month and year ends, giving the day a week ago and the
		// date a month ago for the last-week and last-month checks.
		weekAgo.add(Calendar.DATE, -7);
		Calendar monthAgo = Calendar.getInstance();
		monthAgo.add(Calendar.MONTH, -1);
		
		switch (period)
		{
			case 1: // this week
				// check if the week is ok
				if (!entryStartWeek.equals(currentWeek) || Math.abs(Calendar.getInstance().getTimeInMillis() - entryCal.getTimeInMillis()) >= weekMillis)
					retValue = false;
				break;

			case 2: // last week
				String lastWeek = getWeekNumber(weekAgo.get(Calendar.YEAR), weekAgo.get(Calendar.MONTH)+1, weekAgo.get(Calendar.DATE));
				if (!entryStartWeek.equals(lastWeek) || Math.abs(weekAgo.getTimeInMillis() - entryCal.getTimeInMillis()) >= weekMillis)
					retValue = false;
				break;
				
			case 3: // this month
				// check if the month is ok
				if (!currentEntryMonth.equals(currentMonth) || !entryStartYear.equals(currentStartYear))
					retValue = false;
				break;
				
			case 4: // last month
				// The month before today's, in the year before in January.
				if (Integer.parseInt(currentEntryMonth) != monthAgo.get(Calendar.MONTH)+1 || Integer.parseInt(entryStartYear) != monthAgo.get(Calendar.YEAR))
					retValue = false;
				break;
				
			// every other period accepts all entries
			default:
				break;
		}
		
		return retValue;
	}
}
