/*
 * Shows one day of tracked time for the current position as a minute-by-minute busy plot and a
 * tappable list of the entries that start or stop on that day. onCreate finds the day string
 * (eight digits, year-month-day) and then refresh() rebuilds both views. In refresh(), initPlot()
 * zeroes a 1440-slot array, fillinPlotData() marks busy minutes with 1, redrawPlot() draws a
 * series built from that array, and getListItems() builds the list lines and the matching row IDs.
 * Timestamps are digit strings where chars 0–8 hold the date and chars 8–12 hold hour and minute.
 * An empty stop means tracking is still running.
 */
package com.mivilia.timesheetgeofence;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.androidplot.Plot;
import com.androidplot.ui.SizeLayoutType;
import com.androidplot.ui.SizeMetrics;
import com.androidplot.xy.BoundaryMode;
import com.androidplot.xy.LineAndPointFormatter;
import com.androidplot.xy.SimpleXYSeries;
import com.androidplot.xy.XYSeries;
import com.androidplot.xy.XYStepMode;
import com.flurry.android.FlurryAgent;

import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DayActivity extends Activity {
	
	/**
	 * Intent extra key for the day string. The plot title and the list code slice this value at
	 * fixed offsets, so it must be an eight-digit date string.
	 */
	public static String KEY_DAY = "key_day";
	
	private ListView mList;
	
	private GestureDetectorCompat mDetector; 
	
	private String mDate;
	private String mPosName;
	
	/**
	 * Created once in onCreate; every refresh queries it again, so the views always reflect the
	 * current rows.
	 */
	private DataBaseHandler mDBData;	
	
	private MultitouchPlot mPlot;
	
	/**
	 * Series objects currently added to mPlot, at the same index as their array in mSeriesNumbers;
	 * redrawPlot replaces entries in place.
	 */
	private List<XYSeries> mSeries;
	
	/**
	 * Minutes per day; slot indices run 0..1439, while the domain axis runs 0..1440 so that the
	 * last hour label can be printed.
	 */
	private final int PLOT_RANGE = 1440; // one day 24 hours
	/**
	 * Only index 0 is filled by refresh and redrawn, but initPlot allocates this many arrays and
	 * series.
	 */
	private final int MAX_PLOT_SERIES = 1; // max number of plot lines
	
	/**
	 * One array per series, indexed by minute of day (0 = 00:00, 1439 = 23:59). A value of 1 marks
	 * a minute covered by an entry and 0 a free minute; each initPlot call allocates new arrays.
	 */
	private List<Number[]> mSeriesNumbers;
	
	/**
	 * Request codes for DayInputActivity; onActivityResult does not check them.
	 */
	private final int INTENT_DAY_INPUT_EDIT = 0;
	private final int INTENT_DAY_INPUT_NEW = 1;
	
	/**
	 * Row IDs in the same order as the strings returned by getListItems, so a tapped list position
	 * maps straight to its database row; it is rebuilt together with the list.
	 */
	private List<Long> mDataIDList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_day);
		
		setupActionBar();
		
		getActionBar().setDisplayShowTitleEnabled(false);
		
		mDBData = new DataBaseHandler(this);
		
		// set up the gesture detector
		mDetector = new GestureDetectorCompat(this, new MyGestureListener());
	
		try {
			// With no extras, getExtras() is null and the exception falls through to the stored
			// date. Saving the date in Common lets a later start without extras reopen the same
			// day.
			mDate = getIntent().getExtras().getString(KEY_DAY);
			Common.sDayActivityDate = mDate;
		} catch (Exception e) {
			// no intent extras present, use the stored date
			mDate = Common.sDayActivityDate;
		}
		// The position name is read only here, so refreshes after a result keep this position even
		// if Common.sPosName changes later.
		mPosName = Common.sPosName;
		
		refresh();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Start the Flurry Session.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// End the Flurry session.
		FlurryAgent.onEndSession(this);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.activity_day_menu, menu);
	    return super.onCreateOptionsMenu(menu);
	    
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
	    switch (item.getItemId()) {
	    case R.id.action_day_add:
	        
	    	// New entry: the same fixed timestamp string is passed as start and stop, with data ID
	    	// 0. Whatever the outcome, onActivityResult rebuilds the view.
	    	Intent intent = new Intent(getApplicationContext(), DayInputActivity.class);
			intent.putExtra(DayInputActivity.KEY_BOUNDLE_ACTIVITY_TYPE, DayInputActivity.ACTIVITY_TYPE_NEW);
			intent.putExtra(DayInputActivity.KEY_BOUNDLE_START, "00000000120000");
			intent.putExtra(DayInputActivity.KEY_BOUNDLE_STOP, "00000000120000");
			intent.putExtra(DayInputActivity.KEY_BOUNDLE_DATA_ID, 0);
			
			startActivityForResult(intent, INTENT_DAY_INPUT_NEW);
	    	
	        return true;
	        
	    case android.R.id.home:
            // This is called when the Home (Up) button is pressed
            // in the action bar.
            // Use NavUtils in the Support Package to ensure proper handling of Up.
            NavUtils.navigateUpFromSameTask( this );
            return true;
            
	    default:
	        return super.onOptionsItemSelected(item);
	        
	    }
	    
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Request and result codes are ignored, so both a saved and a cancelled input lead to a
		// full rebuild from the database.
		super.onActivityResult(requestCode, resultCode, data);
		
		// Clearing first keeps the series added by the following initPlot/redrawPlot from stacking
		// on top of the old ones.
		mPlot.clear();
		refresh();
	  
	}
	
	@Override
	public void onBackPressed() {
	
        this.finish();
        // Arguments 0, 0 turn off the exit animation, the same as the swipe-to-close path in
        // onFling.
        this.overridePendingTransition(0, 0);
        
	}	
	
    @Override
    public boolean onTouchEvent(MotionEvent event){ 
        // Activity.onTouchEvent only receives touches that no child view consumed, so only those
        // feed the swipe detector.
        this.mDetector.onTouchEvent(event);
        // Be sure to call the superclass implementation
        return super.onTouchEvent(event);
    }
	
    class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
    	
        /**
         * Raw pixel thresholds: a fling counts only if it moves more than 120 px horizontally and
         * its horizontal speed exceeds 200 px/s.
         */
        private static final int SWIPE_MIN_DISTANCE = 120;
        private static final int SWIPE_THRESHOLD_VELOCITY = 200;

        @Override
        public boolean onDown(MotionEvent event) { 
            // Returning true here is required; otherwise the detector ignores the rest of the
            // gesture and onFling is never called.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2, 
                float velocityX, float velocityY) {
        	
            boolean result = false; 
            
            // Example: down at x=400 and up at x=200 with velocityX of -900 gives 200 > 120 and
            // 900 > 200, so this branch consumes the fling.
            if (event1.getX() - event2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
            	
            	// right to left swipe is consumed without action
            	result = true;
            
            } else if (event2.getX() - event1.getX() > SWIPE_MIN_DISTANCE &&  Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
            	
            	// left to right swipe closes the day view
            	DayActivity.this.finish();
                DayActivity.this.overridePendingTransition(0, 0);
                
                result = true;
            }
            
            return result;
        }

    }	

	private void setupActionBar() {
		
		getActionBar().setDisplayHomeAsUpEnabled(true);
	    
	}
	
	/**
	 * Order matters. initPlot allocates fresh zeroed arrays, fillinPlotData writes into
	 * mSeriesNumbers.get(0), and redrawPlot must run after that so its new series shows those
	 * writes. The list is built last, which also replaces mDataIDList.
	 */
	private void refresh() {
		
		// init the plotting
		initPlot();
				
		// get plot / day detail data
		List<Data> _Data = getActualDataList(mDate, mPosName);
		// With no entries for the day the array stays all zeros; redrawPlot still runs, so the
		// title and empty axes are shown.
		if (_Data.size() > 0) {
			// fill in the plot data
			fillinPlotData(mDate, _Data, mSeriesNumbers.get(0));
		}
		redrawPlot(0, mPosName);

		// get list items
		String[] ListLines = getListItems(mDate, mPosName);
		// A new adapter and click listener are set on every refresh. The listener reads
		// mDataIDList when tapped, so it sees the IDs built by the getListItems call just above.
		mList = (ListView) findViewById(R.id.list_detail_day);
		ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, ListLines);
        // set adapter to list
		mList.setAdapter(adapter);        
        // set on click handler
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {

				// The list position indexes mDataIDList because getListItems appended the line and
				// its ID in the same loop step.
				float dataID = mDataIDList.get(position);
				
				Data _Data = mDBData.get((int) dataID);
				if (_Data != null) {
				
					// An empty stop marks the entry that is still being tracked. Instead of
					// opening the editor it only shows a toast.
					if ( _Data.getStop().equals("")) {
						// show message that tracking is currently in progress
						Toast.makeText(getApplicationContext(),
								getString(R.string.day_tracking_in_progress),
								Toast.LENGTH_SHORT).show();
					} else {
				
						// open the clicked entry for editing
						Intent intent = new Intent(getApplicationContext(), DayInputActivity.class);
						intent.putExtra(DayInputActivity.KEY_BOUNDLE_ACTIVITY_TYPE, DayInputActivity.ACTIVITY_TYPE_EDIT);
						intent.putExtra(DayInputActivity.KEY_BOUNDLE_START, _Data.getStart());
						intent.putExtra(DayInputActivity.KEY_BOUNDLE_STOP, _Data.getStop());
						intent.putExtra(DayInputActivity.KEY_BOUNDLE_DATA_ID, String.valueOf(dataID));
					
						startActivityForResult(intent, INTENT_DAY_INPUT_EDIT);
					}
				} else {
					Common.logError("DayActivity Data ID is null");
				}
			}

		});
		
	}
	
	/**
	 * Builds one display line per entry that starts or stops on Date, ordered by start time, and
	 * refills mDataIDList in step with it. Entries that start before Date and end after it produce
	 * no line.
	 */
	private String[] getListItems(String Date, String PosName) {
		
		String StartString;
		String StopString;
		
		List<String> RetList = new ArrayList<>();
		
		mDataIDList = new ArrayList<>();
		
		// All rows for the position are read here; the loop below does the date filtering itself
		// rather than using getActualDataList.
		List<Data> _Data = mDBData.getAllPosData(PosName);
		
		// sort by start date
		Collections.sort(_Data, new Comparator<Data>() {
	        @Override
	        public int compare(Data FirstItem, Data LastItem) {

	            // Timestamps are fixed-width digit strings, so string order matches time order.
	            return FirstItem.getStart().compareToIgnoreCase(LastItem.getStart());

	        }
	    });
		
		for (int i = 0; i < _Data.size(); i++) {
		
			boolean ListWithStopTime = true;
			String cur;
			
			Data _RecordData = _Data.get(i);
			
			StartString = _RecordData.getStart();
			StopString = _RecordData.getStop();
	
			// A running entry takes the current timestamp as its stop so that it can be formatted;
			// the flag later appends "..." to its line.
			if (StopString.equals("")) {
				
				// set stop time value
				StopString = Common.getTimeStamp();
				ListWithStopTime = false;
			}
			
			// Case 1, the entry starts on Date. Example: start 08:30 and stop 17:15 the same day
			// gives "Time -> 08.30 - 17.15". A stop on a later day is shown as "23.59".
			if (StartString.subSequence(0, 8).equals(Date)) {
				
				// start time list
				cur = "Time -> " + StartString.substring(8, 10) + "." + StartString.substring(10, 12) + " - ";
				
				if (StopString.subSequence(0, 8).equals(mDate)) {
					
					// end time is on the same date
					cur += StopString.substring(8, 10) + "." + StopString.substring(10, 12);
				
				} else {
					
					cur += "23.59";
					
				}
	
				if (!ListWithStopTime) {
				
					cur += "...";
					
				}
			
				RetList.add(cur);
				mDataIDList.add(Long.valueOf(_RecordData.getID()));
			
			} else if (StopString.subSequence(0, 8).equals(Date)) {
			
				// end of time list
				cur = "Time -> 00.00 - ";
				
				// Case 2, the entry started on an earlier day and stops on Date, so the line
				// begins at 00.00. Example: stop 01:30 gives "Time -> 00.00 - 01.30".
				cur += (StopString.substring(8, 10) + "." + StopString.substring(10, 12));
				
				if (!ListWithStopTime) {
					
					cur += "...";
					
				}
				
				RetList.add(cur);
				// keep IDs aligned with list positions
				mDataIDList.add(Long.valueOf(_RecordData.getID()));
				
			}
					
		}

		// Copied into a String[] for the ArrayAdapter constructor used in refresh.
		String[] RetString = new String[RetList.size()];
		for (int i = 0; i < RetList.size(); i++) {
		
			RetString[i] = RetList.get(i);
			
		}
		
		return RetString;
		
	}

	/*
	 * Plot day activity
	 */
	private void initPlot() {

		// Any exception during setup is logged and swallowed, so refresh goes on with whatever
		// state was set before the failure.
		try {

			// get plot view ID
			MultitouchPlot tempPlot;
			// The layout holds both plot views. The one for the current orientation is shown and
			// the other hidden, and mPlot always points to the visible one.
			if(getResources().getConfiguration().orientation== Configuration.ORIENTATION_LANDSCAPE)
			{ 
				mPlot = (MultitouchPlot) findViewById(R.id.mySimpleXYPlot_day_landscape);
				// temp plot to hide the portrait graph
				tempPlot = (MultitouchPlot) findViewById(R.id.mySimpleXYPlot_day);
			} else {
				mPlot = (MultitouchPlot) findViewById(R.id.mySimpleXYPlot_day);
				// temp plot to hide the landscape graph
				tempPlot = (MultitouchPlot) findViewById(R.id.mySimpleXYPlot_day_landscape);
			}

			mPlot.setVisibility(View.VISIBLE);
			tempPlot.setVisibility(View.GONE);
			
			mSeriesNumbers = new ArrayList<>();
			mSeries = new ArrayList<>();
			
			for (int i = 0; i < MAX_PLOT_SERIES; i++) {

				// init array
				Number[] SeriesNumbers = new Number[PLOT_RANGE];

				for (int j = 0; j < PLOT_RANGE; j++) {

					SeriesNumbers[j] = 0;
					
				}
				
				mSeriesNumbers.add(SeriesNumbers);
				
			}
			
			for (int i = 0; i < MAX_PLOT_SERIES; i++) {
				
				// With Y_VALS_ONLY the array index is the x value, so slot i is plotted at minute
				// i.
				XYSeries Series = new SimpleXYSeries(Arrays.asList(mSeriesNumbers.get(i)),
				        SimpleXYSeries.ArrayFormat.Y_VALS_ONLY, mPosName);
				
				mSeries.add(Series);
				
			}

			// This series uses format 0; redrawPlot then replaces it with one that uses the format
			// for Common.sPosPlotIndex.
			LineAndPointFormatter Series1Format = getSeriesFormat(0);
			mPlot.addSeries(mSeries.get(0), Series1Format);

			// set title to the day
			String Year = mDate.substring(0, 4);
			String Month = "-" + mDate.substring(4, 6);
			String Day = "-" + mDate.substring(6, 8);

			mPlot.setTitle(Year + Month + Day);
			
			mPlot.setTicksPerRangeLabel(3);
			mPlot.getGraphWidget().setDomainLabelOrientation(-45);

			// range
			mPlot.setRangeBoundaries(0, 1.2, BoundaryMode.FIXED);
			mPlot.setRangeLabel("");
			mPlot.setRangeTopMax(1.2);
			// domain
			mPlot.setDomainLabel(getResources().getString(R.string.plot_domain_title));
			// The domain spans 0..1440 minutes with a step of 1, so every minute gets a tick. The
			// domain formatters below print text only at chosen whole hours and leave the other
			// ticks blank.
			mPlot.setDomainBoundaries(0, PLOT_RANGE, BoundaryMode.FIXED);
			mPlot.setDomainValueFormat(new DecimalFormat("0"));
			
			mPlot.setRangeStep(XYStepMode.INCREMENT_BY_VAL, 1);
			mPlot.setDomainStep(XYStepMode.INCREMENT_BY_VAL, 1);

			mPlot.setTicksPerRangeLabel(1);
			mPlot.setTicksPerDomainLabel(1);
			
			// paddings
			mPlot.getGraphWidget().setPaddingTop(50);
			mPlot.getGraphWidget().setPaddingBottom(40);
			mPlot.getGraphWidget().setPaddingRight(20);
			mPlot.getGraphWidget().setPaddingLeft(-45);
			mPlot.getTitleWidget().setMarginTop(20);
			mPlot.getTitleWidget().setHeight(80);
			
			mPlot.setBorderStyle(Plot.BorderStyle.NONE, null, null);
			mPlot.setPlotMargins(0, 0, 0, 0);
			mPlot.setPlotPadding(0, 0, 0, 0);
			mPlot.getGraphWidget().setSize(new SizeMetrics(0, SizeLayoutType.FILL, 0, SizeLayoutType.FILL ));
			
			// set colors
			mPlot.setBackgroundPaint(null);
			mPlot.getGraphWidget().setBackgroundPaint(null);
			mPlot.getGraphWidget().setGridBackgroundPaint(null);
			mPlot.getGraphWidget().setDomainGridLinePaint(null);
			mPlot.getGraphWidget().setDomainOriginLinePaint(null);
			mPlot.getGraphWidget().setRangeOriginLinePaint(null);
			mPlot.getGraphWidget().setDomainSubGridLinePaint(null);
			
			mPlot.getRangeLabelWidget().getLabelPaint().setColor(Color.GRAY);
			mPlot.getTitleWidget().getLabelPaint().setColor(Color.GRAY);
			mPlot.getLegendWidget().getTextPaint().setColor(Color.GRAY);
			mPlot.getDomainLabelWidget().getLabelPaint().setColor(Color.GRAY);
			
			// Range ticks at 0 and 1 (step 1) are labelled "-" for free and "+" for busy; any
			// other value prints nothing.
			mPlot.setRangeValueFormat(new Format() {
				private static final long serialVersionUID = 1L;

				public StringBuffer format(Object obj, StringBuffer toAppendTo,
						FieldPosition pos) {
					Number num = (Number) obj;

					switch (num.intValue()) {
					case 0:
						toAppendTo.append("-");
						break;

					case 1:
						toAppendTo.append("+");
						break;

					default:
						toAppendTo.append("");
						break;
					}

					return toAppendTo;
				}

				@Override
				public Object parseObject(String string, ParsePosition position) {

					// Parsing is not supported; the plot only formats values.
					return null;
				}

			});
			
			// x-axis labels
			if(getResources().getConfiguration().orientation== Configuration.ORIENTATION_LANDSCAPE) {
				
				// Landscape labels every 60 minutes, and the case value divided by 60 is the hour,
				// e.g. 1020 gives "17". The order of cases in a switch does not affect the result.
				mPlot.setDomainValueFormat(new Format() {

					private static final long serialVersionUID = 1L;

					public StringBuffer format(Object obj,
							StringBuffer toAppendTo, FieldPosition pos) {
								
						Number num = (Number) obj;
						
						switch (num.intValue()) {
						case 0:
							toAppendTo.append("00");
							break;								
						case 1020:
							toAppendTo.append("17");
							break;								
						case 60:
							toAppendTo.append("01");
							break;								
						case 1080:
							toAppendTo.append("18");
							break;								
						case 120:
							toAppendTo.append("02");
							break;								
						case 1140:
							toAppendTo.append("19");
							break;								
						case 180:
							toAppendTo.append("03");
							break;								
						case 1200:
							toAppendTo.append("20");
							break;								
						case 240:
							toAppendTo.append("04");
							break;
						case 1260:
							toAppendTo.append("21");
							break;								
						case 300:
							toAppendTo.append("05");
							break;								
						case 1320:
							toAppendTo.append("22");
							break;								
						case 360:
							toAppendTo.append("06");
							break;								
						case 1380:
							toAppendTo.append("23");
							break;								
						case 420:
							toAppendTo.append("07");
							break;								
						case 1440:
							toAppendTo.append("24");
							break;								
						case 480:
							toAppendTo.append("08");
							break;								
						case 540:
							toAppendTo.append("09");
							break;								
						case 600:
							toAppendTo.append("10");
							break;								
						case 660:
							toAppendTo.append("11");
							break;								
						case 720:
							toAppendTo.append("12");
							break;								
						case 780:
							toAppendTo.append("13");
							break;								
						case 840:
							toAppendTo.append("14");
							break;								
						case 900:
							toAppendTo.append("15");
							break;								
						case 960:
							toAppendTo.append("16");
							break;								
						default:
							toAppendTo.append("");
							break;
						}
						
						return toAppendTo;
					}

					@Override
					public Object parseObject(String string,
							ParsePosition position) {

						return null;
					}


				});
		
			} else {
				
				// Portrait labels only every 180 minutes, e.g. 540 gives "09" and 1260 gives "21".
				mPlot.setDomainValueFormat(new Format() {

					private static final long serialVersionUID = 1L;

					@Override
					public StringBuffer format(Object object,
							StringBuffer stringBuffer, FieldPosition position) {

						Number num = (Number) object;
						switch (num.intValue()) {
						case 0:
							stringBuffer.append("00");
							break;								
						case 180:
							stringBuffer.append("03");
							break;								
						case 360:
							stringBuffer.append("06");
							break;								
						case 540:
							stringBuffer.append("09");
							break;								
						case 720:
							stringBuffer.append("12");
							break;								
						case 900:
							stringBuffer.append("15");
							break;								
						case 1080:
							stringBuffer.append("18");
							break;								
						case 1260:
							stringBuffer.append("21");
							break;								
						case 1440:
							stringBuffer.append("24");
							break;
						default:
							stringBuffer.append("");
							break;
						}

						return stringBuffer;
					}

					@Override
					public Object parseObject(String string,
							ParsePosition position) {

						return null;
					}

				});
				
			}
			
		} catch (Exception e) {
			Common.logError("InitPlot - " + e.toString());
		}
						
	}

	/**
	 * Maps a series index to one color used for the line, the points and the fill. Index 0 is used
	 * by initPlot, and any index outside 0–3 returns null.
	 */
	private LineAndPointFormatter getSeriesFormat(int Number) {
		
		LineAndPointFormatter SeriesFormat = null;
		
		switch (Number) {
		case 0:
			SeriesFormat = new LineAndPointFormatter(Color.rgb(0, 191, 255),
					Color.rgb(0, 191, 255), Color.rgb(0, 191, 255), null);

			break;
		case 1:
			SeriesFormat = new LineAndPointFormatter(Color.rgb(255, 255, 0),
					Color.rgb(255, 255, 0), Color.rgb(255, 255, 0), null);

			break;
		case 2:
			SeriesFormat = new LineAndPointFormatter(Color.rgb(0, 255, 127),
					Color.rgb(0, 255, 127), Color.rgb(0, 255, 127), null);

			break;
		case 3:
			SeriesFormat = new LineAndPointFormatter(Color.rgb(255, 0, 0),
					Color.rgb(255, 0, 0), Color.rgb(255, 0, 0), null);

			break;
		}
		
		return SeriesFormat;
		
	}
	
	
	/*
	 *  get actual e.g. "20131231" date string and active position name
	 *  returns Data List
	 */
	private List<Data> getActualDataList(String DateStamp, String PosName) {
		
		List<Data> RetList = new ArrayList<>();
		List<Data> _Data;
		String StartString;
		String StopString;
		
		// Matching compares only the first 8 characters, so an entry that spans several days
		// without starting or stopping on DateStamp is left out.
		_Data = mDBData.getAllPosData(PosName);
		
		int DataCount = _Data.size();
		
		for (int i = 0; i < DataCount; i++){
			
			StartString = _Data.get(i).getStart().substring(0, 8);
			
			// check for end string null string
			try {
				// For a running entry the empty stop makes substring throw; the catch turns it
				// into "", so only its start date can match.
				StopString = _Data.get(i).getStop().substring(0, 8);
			} catch (Exception e) {
				StopString = "";
			}
			
			// Entries that start or stop on the requested day are returned, sorted by start time.
			if (StartString.equals(DateStamp) || StopString.equals(DateStamp)) {
				
				RetList.add(_Data.get(i));
				
			}
			
		}
		
		// sort by start date
		Collections.sort(RetList, new Comparator<Data>() {
	        @Override
	        public int compare(Data FirstItem, Data LastItem) {

	            // The comparator is the same as in getListItems, so the plot data and the list
	            // share one start-time order.
	            return FirstItem.getStart().compareToIgnoreCase(LastItem.getStart());

	        }
	    });
		
		return RetList;
		
	}

	@SuppressLint("SimpleDateFormat")
	private void fillinPlotData(String Date, List<Data> Data, Number[] SeriesNumbers) {

		// A malformed timestamp throws, which is logged and ends the fill; slots already set to 1
		// stay set.
		try {

			int PlotInt;
			
			// store original date 
			int DateOry = Integer.parseInt( Date );
			String DateList;
			
			for (int i = 0; i < Data.size(); i++) {

				Data _Data = Data.get(i);
				
				// check if date is the same, if date doesn't match plot from 0 hour
				DateList = _Data.getStart().substring(0, 8);
				int DateToInt = Integer.parseInt(DateList);
				int StartHour;
				int StartMin;

				// check if data date matches date of day list
				if (DateToInt != DateOry) {

					// Entry started on an earlier day: it is drawn from minute 0, and these zeros
					// also feed the duration math below, so the bar covers 00:00 up to the stop
					// time.
					StartHour = 0;
					StartMin = 0;
					
				} else {
				
					StartHour = Integer.parseInt(_Data.getStart().substring(8,
							10));
					StartMin = Integer.parseInt(_Data.getStart().substring(10,
							12));
					
				}
				
				// Slot of the first busy minute, e.g. 08:30 gives 8*60+30 = 510.
				PlotInt = StartHour * 60 + StartMin;
				
				int TimeDiff;
				
				if (_Data.getStop() != null && _Data.getStop().length() > 0) {
					
					String StopList = _Data.getStop();
					
					// Only the hour and minute of the stop are used; its date is not read, which
					// is why the wrap check below exists.
					int EndHour = Integer.parseInt(StopList.substring(8, 10));
					int EndMin = Integer.parseInt(StopList.substring(10, 12));

					// get difference between start and stop
					if (((EndHour * 60 + EndMin) - (StartHour * 60 + StartMin)) < 0) {
						
						// wrap around 24:00 error
						Common.logError("Data Plot stop hour wrap around 24.00");
						// A stop earlier in the day than the start lies on a later day. The end is
						// pushed to 24*60+59 = 1499 and the loop bound cuts it at slot 1439.
						// Example: start 22:00 (1320) and stop 01:30 the next day give a diff of
						// 179, but only slots 1320..1439 (120 slots) are set.
						EndHour = 24;
						EndMin = 59;
						
					}
					
					// Example: 08:30 to 10:15 gives 615 − 510 = 105, so slots 510..614 become 1.
					TimeDiff = Math.abs((EndHour * 60 + EndMin) - (StartHour * 60 + StartMin));
					
				} else {
					
					// check if the plotted date is the actual date
					String actualDate = Common.getTimeStamp().substring(0, 8);
					
					if (actualDate.equals(Date)) {
						
						// actual time stamp if data is not complete
						int ActualHour = Integer.parseInt(Common.getTimeStamp().substring(8, 10));
						int ActualMin = Integer.parseInt(Common.getTimeStamp().substring(10, 12));
						
						TimeDiff = Math.abs((ActualHour * 60 + ActualMin) - (StartHour * 60 + StartMin));
						
					} else {
						
						// plot rest of day
						TimeDiff = Math.abs((PLOT_RANGE-1) - (StartHour * 60 + StartMin));

					}
					
				}
						
				// check if time diff is 0
				// bump up by one in case of sub one minute data element
				if (TimeDiff == 0) {

					// A start and stop in the same minute still mark one slot.
					TimeDiff =1;
					
				}

				// make sure within bounds of plot range
				int Step = 0;
				// The PLOT_RANGE check keeps writes inside the array; overlapping entries just set
				// the same slots to 1 again.
				while (Step < TimeDiff && PlotInt + Step < PLOT_RANGE) {
				
					SeriesNumbers[PlotInt + Step] = 1;
					Step++;
					
				}
				
			}

		} catch (Exception e) {
			Common.logError("FillinPlotData - " + e.toString());
		}

	}	
	
	private void redrawPlot(int Index, String Name) {
		
		// Any exception while removing the old series is ignored, and the new series is still
		// built and added below.
		try {
			XYSeries storedSerie = mSeries.get(Index);
			mPlot.removeSeries(storedSerie);
		} catch (Exception e) {
			
		}
		
		// Built from the current contents of the array, so it shows what fillinPlotData wrote
		// after initPlot.
		XYSeries Serie = new SimpleXYSeries(Arrays.asList(mSeriesNumbers.get(Index)),
		        SimpleXYSeries.ArrayFormat.Y_VALS_ONLY, Name);
		
		// Replacing at the same index keeps mSeries aligned with mSeriesNumbers.
		mSeries.remove(Index);
		mSeries.add(Index, Serie);
		
		// The color comes from Common.sPosPlotIndex; values outside 0–3 give a null format from
		// getSeriesFormat.
		LineAndPointFormatter SeriesFormat = getSeriesFormat(Common.sPosPlotIndex);
		mPlot.addSeries(Serie, SeriesFormat);

		// Repaints the plot so the swapped series and the new labels appear.
		mPlot.redraw();
		
	}

}
