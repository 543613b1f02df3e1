/*
 * Asks for an age band and a profession through two spinners and returns both chosen labels as
 * result extras. Each spinner's selection listener increments one shared counter, mCount, and the
 * next button stays disabled until that counter passes two. On click the button reads the current
 * item text from both spinners, sets RESULT_OK with the two extras, and finishes. The returned
 * values are the displayed label strings, not their positions.
 */
package com.mivilia.timesheetgeofence;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.List;

public class UserDataActivity extends Activity {

	public final static String USER_ACTIVITY_EXTRA_AGE="USER_ACTIVITY_EXTRA_AGE";
	/**
	 * The value differs from the constant's name, so callers must read the extra through this
	 * constant rather than a literal copied from the name.
	 */
	public final static String USER_ACTIVITY_EXTRA_PROFFESSION="EXTRA_PROFFESSION";
	
	private Spinner mAgeSpinner; 
	private Spinner mProffesionSpinner;
	private Button addButton;
	/**
	 * Counts selection callbacks from both spinners together; it is not reset, so once the button
	 * is enabled it stays enabled.
	 */
	private int mCount=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_data);
		
		//adding items to age spinner
		mAgeSpinner=(Spinner) findViewById(R.id.user_data_age_spinner);
		List<String> list = new ArrayList<String>();
		list.add(getString(R.string.user_data_age_1));
		list.add(getString(R.string.user_data_age_2));
		list.add(getString(R.string.user_data_age_3));
		list.add(getString(R.string.user_data_age_4));
		list.add(getString(R.string.user_data_age_5));
		list.add(getString(R.string.user_data_age_6));
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, 
		        android.R.layout.simple_spinner_item, list);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mAgeSpinner.setAdapter(dataAdapter);
		mAgeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				// Spinners report their initial selection after layout, once for each spinner,
				// which brings mCount to two. Only a further selection in either spinner pushes it
				// to three and enables the button. addButton is read when the callback runs, after
				// it has been assigned below.
				mCount++;
				if (mCount>2) {
					addButton.setEnabled(true);
				}
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		// addding items to profession spinner
		mProffesionSpinner=(Spinner) findViewById(R.id.user_data_profession_spinner);
		List<String> list1 = new ArrayList<String>();
		list1.add(getString(R.string.user_data_profession_1));
		list1.add(getString(R.string.user_data_profession_2));
		list1.add(getString(R.string.user_data_profession_3));
		list1.add(getString(R.string.user_data_profession_4));
		list1.add(getString(R.string.user_data_profession_5));
		list1.add(getString(R.string.user_data_profession_6));
		list1.add(getString(R.string.user_data_profession_7));
		list1.add(getString(R.string.user_data_profession_8));
		list1.add(getString(R.string.user_data_profession_9));
		list1.add(getString(R.string.user_data_profession_10));
		list1.add(getString(R.string.user_data_profession_11));
		list1.add(getString(R.string.user_data_profession_12));
		list1.add(getString(R.string.user_data_profession_13));
		list1.add(getString(R.string.user_data_profession_14));
		list1.add(getString(R.string.user_data_profession_15));
		list1.add(getString(R.string.user_data_profession_16));
		list1.add(getString(R.string.user_data_profession_17));
		list1.add(getString(R.string.user_data_profession_18));
		list1.add(getString(R.string.user_data_profession_19));
		list1.add(getString(R.string.user_data_profession_20));
		list1.add(getString(R.string.user_data_profession_21));
		list1.add(getString(R.string.user_data_profession_22));
		list1.add(getString(R.string.user_data_profession_23));
		list1.add(getString(R.string.user_data_profession_24));
		ArrayAdapter<String> dataAdapter1 = new ArrayAdapter<String>(this, 
		        android.R.layout.simple_spinner_item, list1);
		dataAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mProffesionSpinner.setAdapter(dataAdapter1);
		mProffesionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				// Shares mCount with the age spinner, so a change in either spinner counts toward
				// the same threshold.
				mCount++;
				if (mCount>2) {
					addButton.setEnabled(true);
				}
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		addButton=(Button) findViewById(R.id.user_data_button_next);
		// Disabled at start so the user must make at least one selection beyond the initial ones
		// before continuing.
		addButton.setEnabled(false);
		addButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both spinners have an item selected because their lists of 6 and 24 labels are
				// non-empty, so getSelectedItem is not null here.
				String age=mAgeSpinner.getSelectedItem().toString();
				String profession=mProffesionSpinner.getSelectedItem().toString();
				Intent intent=new Intent();
				intent.putExtra(USER_ACTIVITY_EXTRA_AGE, age);
				intent.putExtra(USER_ACTIVITY_EXTRA_PROFFESSION, profession);
				setResult(Activity.RESULT_OK,intent);
				finish();
			}
		});
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The session opened here is ended in onStop, so the two calls stay paired across each
		// start and stop of the screen.
		FlurryAgent.onStartSession(this, "FLURRY_API_KEY");
	}
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

}
