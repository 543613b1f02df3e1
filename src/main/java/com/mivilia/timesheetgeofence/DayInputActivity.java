/*
 * Lets the user set the start and stop hour and minute of one time entry with four number pickers,
 * then saves, deletes or discards it. onCreate reads the screen type, the start and stop
 * timestamps (yyyyMMddHHmmss) and, in edit mode, the record id from the intent extras, and fills
 * the pickers from them. The add button checks the range, rebuilds full timestamps and either
 * updates the existing record or adds a new one through DataBaseHandler. The delete button removes
 * the record by id. A right swipe or Back closes the screen without an animation, and a Flurry
 * session runs from onStart to onStop.
 */
package com.mivilia.timesheetgeofence;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

public class DayInputActivity extends Activity {
	
	/**
	 * Keys of the intent extras. Every value, the data id included, is read with getString, so
	 * callers must put strings.
	 */
	public static String KEY_BOUNDLE_ACTIVITY_TYPE		= "ACTIVITY_TYPE";
	public static String KEY_BOUNDLE_START				= "START_TIME";
	public static String KEY_BOUNDLE_STOP				= "STOP_TIME";
	public static String KEY_BOUNDLE_DATA_ID			= "DATA_ID";
		
	public static String ACTIVITY_TYPE_EDIT				= "EDIT";
	public static String ACTIVITY_TYPE_NEW				= "NEW";
	
	private String mStart								= ""; // start time in yyyyMMddHHmmss format
	private String mStop								= ""; // stop time in yyyyMMddHHmmss format
	/**
	 * Record id taken from the extras in edit mode and cast to int for get and delete. It stays 0
	 * for a new entry, whose delete button is hidden.
	 */
	private float mDataID								= 0;
	private String mActivityType						= "";
	private DataBaseHandler mDBData;
	private GestureDetectorCompat mDetector;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_day_input);
		// Show the Up button in the action bar.
		setupActionBar();
		getActionBar().setDisplayShowTitleEnabled(false);
		mDBData = new DataBaseHandler(this);
		mDetector = new GestureDetectorCompat(this, new MyGestureListener());
		
		// The caller must supply extras with a type and a start of at least 12 characters. A
		// missing type makes the equals check below throw.
		mActivityType = getIntent().getExtras().getString(KEY_BOUNDLE_ACTIVITY_TYPE);
		mStart = getIntent().getExtras().getString(KEY_BOUNDLE_START);
		mStop = getIntent().getExtras().getString(KEY_BOUNDLE_STOP);
		
		if (mActivityType.equals(ACTIVITY_TYPE_EDIT))
			mDataID = Float.parseFloat(getIntent().getExtras().getString(KEY_BOUNDLE_DATA_ID));
		else
			((Button)findViewById(R.id.day_button_delete)).setVisibility(View.GONE);
		
		// populate the values
		String startHour = mStart.substring(8, 10);
		// Characters 8-10 and 10-12 of yyyyMMddHHmmss are HH and mm, so "...0830.." gives "08" and
		// "30". Integer.valueOf then drops the leading zero for the pickers.
		String startMin = mStart.substring(10, 12);
		String stopHour = "";
		String stopMin = "";
		// A stop time shorter than 12 characters makes substring throw, and then the stop fields
		// show the current time, as a running entry lasts until now.
		try
		{
			stopHour = mStop.substring(8, 10);
			stopMin = mStop.substring(10, 12);
		}
		catch (Exception e)
		{
			String now = Common.getTimeStamp();
			stopHour = now.substring(8, 10);
			stopMin = now.substring(10, 12);
		}
		
		NumberPicker numberPickerStart = (NumberPicker) findViewById(R.id.number_picker_start);
		// Hours range over 0-23 and minutes over 0-59. Wrapping lets scrolling past 23 continue at
		// 0.
		numberPickerStart.setMaxValue(23);
		numberPickerStart.setMinValue(0);
		numberPickerStart.setWrapSelectorWheel(true);
		numberPickerStart.setValue(Integer.valueOf(startHour));

		NumberPicker numberPickerStartMin = (NumberPicker) findViewById(R.id.number_picker_start_min);
		numberPickerStartMin.setMaxValue(59);
		numberPickerStartMin.setMinValue(0);
		numberPickerStartMin.setWrapSelectorWheel(true);
		numberPickerStartMin.setValue(Integer.valueOf(startMin));
		
		NumberPicker numberPickerStop = (NumberPicker) findViewById(R.id.number_picker_stop);
		numberPickerStop.setMaxValue(23);
		numberPickerStop.setMinValue(0);
		numberPickerStop.setWrapSelectorWheel(true);
		numberPickerStop.setValue(Integer.valueOf(stopHour));

		NumberPicker numberPickerStopMin = (NumberPicker) findViewById(R.id.number_picker_stop_min);
		numberPickerStopMin.setMaxValue(59);
		numberPickerStopMin.setMinValue(0);
		numberPickerStopMin.setWrapSelectorWheel(true);
		numberPickerStopMin.setValue(Integer.valueOf(stopMin));
		
		Button button = (Button)findViewById(R.id.day_button_cancel);
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		
		button = (Button)findViewById(R.id.day_button_add);
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				try
				{
					// check settings
					NumberPicker numberPickerStart = (NumberPicker) findViewById(R.id.number_picker_start);
					
					NumberPicker numberPickerStartMin = (NumberPicker) findViewById(R.id.number_picker_start_min);
					
					NumberPicker numberPickerStop = (NumberPicker) findViewById(R.id.number_picker_stop);
		
					NumberPicker numberPickerStopMin = (NumberPicker) findViewById(R.id.number_picker_stop_min);
					
					// Both times become minutes since midnight so they can be compared: 08:30 is
					// 510 and 17:15 is 1035, which passes. An equal or earlier stop only shows a
					// toast and keeps the screen open, so an entry cannot cross midnight here.
					int start = numberPickerStart.getValue()*60+numberPickerStartMin.getValue();
					int stop = numberPickerStop.getValue()*60+numberPickerStopMin.getValue();
					if (start >= stop)
					{
						Toast.makeText(getApplicationContext(), getString(R.string.time_not_valid), Toast.LENGTH_LONG).show();
					}
					else
					{
							// Each value is padded to two digits (7 becomes "07"), so HHmm is
							// always four characters, as isTimeOk and the fixed substring
							// positions below require.
							String timeStart = Integer.toString(numberPickerStart.getValue());
							if (timeStart.length() == 1)
								timeStart = "0"+timeStart;
							String timeStartMin = Integer.toString(numberPickerStartMin.getValue());
							if (timeStartMin.length() == 1)
								timeStartMin = "0"+timeStartMin;
							String timeStop = Integer.toString(numberPickerStop.getValue());
							if (timeStop.length() == 1)
								timeStop = "0"+timeStop;
							String timeStopMin = Integer.toString(numberPickerStopMin.getValue());
							if (timeStopMin.length() == 1)
								timeStopMin = "0"+timeStopMin;
							
							String timeStartComplete = timeStart + timeStartMin;
							String timeStopComplete = timeStop + timeStopMin;
							if (isTimeOk(timeStartComplete) && isTimeOk(timeStopComplete))
							{
								
								if (mActivityType.equals(ACTIVITY_TYPE_EDIT))
								{
									// the day is already there, so let'S start from here
									// Keeps the original date (chars 0-8) and seconds (12-14) and
									// replaces only HHmm. For example, "20140312083015" with a new
									// time of 0945 becomes "20140312094515".
									String complete = mStart.substring(0, 8)
											+ timeStartComplete
											+ mStart.substring(12, 14);
									timeStartComplete = complete;
	
									try
									{
										// A stop shorter than 14 characters, as for a running
										// entry, throws here, and the record is saved with an
										// empty stop.
										complete=mStop.substring(0, 8)
												+ timeStopComplete
												+ mStop.substring(12, 14);
									}
									catch (Exception e)
									{
										complete = "";
									}
									timeStopComplete = complete;
										
									// The record is loaded by id, both times are overwritten and
									// it is written back, so any other fields stay as they were.
									Data d = mDBData.get((int) mDataID);
									d.setStart(timeStartComplete);
									d.setStop(timeStopComplete);
									mDBData.update(d);									
								}
								else
								{
									// get the day first
									timeStartComplete = Common.sDayActivityDate.substring(0, 8)+timeStartComplete+"00";
									// Both times take the yyyyMMdd of Common.sDayActivityDate and
									// seconds "00". The new record is stored under the location
									// name in Common.sPosName.
									timeStopComplete = Common.sDayActivityDate.substring(0, 8)+timeStopComplete+"00";
									Data d = new Data(0, Common.sPosName, timeStartComplete, timeStopComplete, "");
									mDBData.add(d);
								}
								
							}
							else
							{
								Toast.makeText(getApplicationContext(), getString(R.string.time_not_valid), Toast.LENGTH_LONG).show();
							}
							// Reached after a save and after an isTimeOk failure alike, so only
							// the start >= stop case leaves the screen open.
							finish();
						}
				}
				catch (Exception e)
				{
					// Any failure, such as a record lookup, is only logged, and the screen stays
					// open.
					Common.logError("DayDialogActiviy add exception "+e.toString());
				}
			}
		});
		
		button = (Button)findViewById(R.id.day_button_delete);
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Deletes by the id from the extras and closes. The button is visible only in edit
				// mode.
				mDBData.delete((int)mDataID);
				finish();				
			}
		});

	}
	
	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}	

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.day_input, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up goes to the parent activity through NavUtils. Every other item is left to the default
		// handling.
		boolean retValue = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			// This ID represents the Home or Up button. In the case of this
			// activity, the Up button is shown. Use NavUtils to allow users
			// to navigate up one level in the application structure.
			NavUtils.navigateUpFromSameTask(this);
			retValue = true;
			break;
		default:
			retValue = super.onOptionsItemSelected(item);
			break;
		}
		return retValue;	
	}
	
	@Override
	public void onBackPressed() {
		finish();	
		// Zero for both animations closes the screen without a transition, the same as the right
		// swipe.
		overridePendingTransition(0,0);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Each touch goes to the gesture detector first. Its return value is ignored, and the
		// result comes from the default handling.
		this.mDetector.onTouchEvent(event);
		return super.onTouchEvent(event);
	}	
	
	/**
	 * Set up the {@link android.app.ActionBar}.
	 */
	private void setupActionBar() {
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	/**
	 * Accepts only a four-character HHmm with an hour of 0-23 and a minute of 0-59: "0945" passes
	 * and "2460" fails. Non-digits throw NumberFormatException, which the add handler catches and
	 * logs.
	 */
	private boolean isTimeOk(String start)
	{
		boolean retValue= false;
		
		int len = start.length();
		if (len == 4)
		{
			String hour=start.substring(0, 2);
			String min=start.substring(2, 4);
			
			int hourInt = Integer.valueOf(hour);
			if (hourInt >= 0 && hourInt < 24)
			{
				int minInt = Integer.valueOf(min);
				if (minInt >= 0 && minInt < 60)
				{
					retValue = true;
				}
			}
		}
		
		return retValue;
	}
	
    class MyGestureListener extends GestureDetector.SimpleOnGestureListener { 
    	
        /**
         * The thresholds are in pixels and pixels per second along x.
         */
        private static final int SWIPE_MIN_DISTANCE = 120;
        private static final int SWIPE_THRESHOLD_VELOCITY = 200;
    	
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                float velocityY) {
        	boolean result = false;
            // Both directions need more than 120 px of horizontal travel and more than 200 px/s of
            // horizontal speed. For example, e1.x 100, e2.x 300 and a velocity of 500 is a right
            // swipe, which closes the screen. A left swipe is reported as handled but closes
            // nothing.
            if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
            	result = true;
            	// moved to left
            }
            else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
            	result = true;
            	// moved to right
            	finish();	
            	overridePendingTransition(0,0);
            }
        	return result;
        }
    }	
}
