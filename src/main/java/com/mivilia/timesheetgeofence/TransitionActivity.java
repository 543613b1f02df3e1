/*
 * Lets the user pick exactly two stored positions and turns them into a new transition. onCreate
 * loads every Pos from DataBasePosHandler. It keeps those whose network is neither the transition
 * nor the manual type and shows their names in a multiple-choice list. The add menu item sends the
 * two checked names to TransitionDialogActivity. onActivityResult copies that dialog's five result
 * extras into this activity's own result before finishing, so the caller receives them unchanged.
 * A right swipe, like back, closes the screen without an animation, and double taps advance
 * Common.sBackDoorCount.
 */
package com.mivilia.timesheetgeofence;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.view.GestureDetectorCompat;
import android.util.SparseBooleanArray;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class TransitionActivity extends Activity{

	private ArrayAdapter<String> adapter;
	private DataBasePosHandler mDBPos;
	/**
	 * Number of double taps, counted in Common.sBackDoorCount after the reset in onCreate, at
	 * which reg starts showing its toast; with 7, the seventh and each later double tap show it.
	 */
	public static int COUNT_VAL=7;
	
	private GestureDetectorCompat mDetector; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transition);
		setupActionBar();
		getActionBar().setDisplayShowTitleEnabled(false);
		mDBPos=new DataBasePosHandler(this);
		List<Pos> posList=mDBPos.getAllPos();
		Vector<String> posNames=new Vector<String>();
		for(int i=0;i<posList.size();i++){
			// Positions with the transition or manual network type are left out, so only other
			// stored positions can be paired; getNetwork must not return null here.
			if(!posList.get(i).getNetwork().equals(Pos.NETWORK_TRAN)&&!posList.get(i).getNetwork().equals(Pos.NETWORK_MANUAL)){
				posNames.add(posList.get(i).getName());
			}
		}
		// The names are copied into an array for the ArrayAdapter; list positions match this
		// array's indexes, which onOptionsItemSelected relies on when it maps checked positions
		// back through adapter.getItem.
		String[] listReal=new String[posNames.size()];
		for(int i=0;i<posNames.size();i++){
			listReal[i]=posNames.get(i);
		}
		
		ListView listView=(ListView) findViewById(R.id.transition_list);
		adapter = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_multiple_choice,listReal);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(adapter);
		
        mDetector = new GestureDetectorCompat(this,new MyGestureListener());
        // Resets the shared double-tap counter each time this screen is created, so reg's count
        // starts from zero for this screen.
        Common.sBackDoorCount = 0 ;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "FLURRY_API_KEY");
	}
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_transition_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
		case R.id.action_transition_add:
			ListView listView=(ListView) findViewById(R.id.transition_list);
			SparseBooleanArray checked=listView.getCheckedItemPositions();
			List<String> locations=new ArrayList<String>();
			// The checked array can hold entries whose value is false for rows that were checked
			// and then unchecked, so only true values are kept; keys come out in ascending order,
			// so locations.get(0) is the upper of the two rows.
			for(int i=0;i<checked.size();i++){
				int position=checked.keyAt(i);
				if(checked.valueAt(i)){
					locations.add(adapter.getItem(position));
				}
			}
			// Exactly two checked rows are required; with one or three checked, the user gets a
			// toast and nothing is started.
			if(locations.size()==2){
				Intent intent=new Intent(this,TransitionDialogActivity.class);
					intent.putExtra(TransitionDialogActivity.KEY_BOUNDLE_LOCATION_1, locations.get(0));
					intent.putExtra(TransitionDialogActivity.KEY_BOUNDLE_LOCATION_2, locations.get(1));
				// Request code 0 is not checked in onActivityResult, which branches on the result
				// code only.
				startActivityForResult(intent, 0);
			}else{
				Toast.makeText(this, getString(R.string.transition_incorrect_locations), Toast.LENGTH_LONG).show();
			}
			return true;
		case android.R.id.home:
			 NavUtils.navigateUpFromSameTask(this);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case Activity.RESULT_OK:
			// On success the dialog's extras are read back by the same keys it wrote them with and
			// passed up unchanged, so this screen relays data between its caller and the dialog.
			String firstLoc=data.getExtras().getString(TransitionDialogActivity.KEY_TRANSITION_FIRST_LOCATION);
			String secondLoc=data.getExtras().getString(TransitionDialogActivity.KEY_TRANSITION_SECOND_LOCATION);
			String biDirection=data.getExtras().getString(TransitionDialogActivity.KEY_TRANSITION_BI_DIRECTION);
			String transName=data.getExtras().getString(TransitionDialogActivity.KEY_TRANSITION_NAME);
			String startLoc=data.getExtras().getString(TransitionDialogActivity.KEY_TRANSITION_START_LOCATION);
		 
			Intent intent=new Intent();
			    intent.putExtra(TransitionDialogActivity.KEY_TRANSITION_FIRST_LOCATION, firstLoc);
			    intent.putExtra(TransitionDialogActivity.KEY_TRANSITION_SECOND_LOCATION, secondLoc);
			    intent.putExtra(TransitionDialogActivity.KEY_TRANSITION_BI_DIRECTION, biDirection);
			    intent.putExtra(TransitionDialogActivity.KEY_TRANSITION_NAME, transName);
			    intent.putExtra(TransitionDialogActivity.KEY_TRANSITION_START_LOCATION, startLoc);
			setResult(Activity.RESULT_OK,intent);
			// Finishing here returns the new transition to whatever started this activity; the
			// list itself is not updated.
			finish();
			break;
			
		// A cancel, including the dialog's empty-name case, leaves this screen open with its
		// checks intact.
		case Activity.RESULT_CANCELED:
		
			
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		finish();
		// Passing 0 for both animations closes the screen without a transition, the same exit used
		// by the right swipe.
		overridePendingTransition(0,0);
	}
	
	/**
	 * Set up the {@link android.app.ActionBar}.
	 */
	private void setupActionBar() {
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) { 
		// The detector's return value is ignored and default handling always runs, so gestures
		// here never suppress the activity's normal touch processing.
		this.mDetector.onTouchEvent(event);
	    return super.onTouchEvent(event);
	}

	class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
		private static final int SWIPE_MIN_DISTANCE = 120;
	    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	    
	    @Override
	    public boolean onDoubleTap(MotionEvent e) {
	    	reg();
	    	return true;
	    }
	    
	    @Override
	    public boolean onDown(MotionEvent e) {
	    	return true;
	    }
	    
	    @Override
	    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

	        boolean result = true;  
	        // Distances are in pixels and velocity in pixels per second. A fling from x 300 to x
	        // 100 at -500 is a left swipe (200 > 120) and is consumed with no effect, while x 100
	        // to 300 at 500 closes the screen.
	        if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
	            // left swipe is consumed without action
	        } else if(e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
	            finish();
	            overridePendingTransition(0,0);
	        } else  {
	        	// Shorter or slower flings are reported as unhandled.
	        	result = false;
	        }
	        return result;
	    }  
	}
	
	/**
	 * Shows a short toast once the shared counter reaches COUNT_VAL; the counter is not reset
	 * here, so every later double tap shows it again until onCreate runs.
	 */
	private void reg() {
		Common.sBackDoorCount++;
		if(Common.sBackDoorCount >= COUNT_VAL){
			Toast.makeText(this, "reg", Toast.LENGTH_SHORT).show();
		}
	}
}
