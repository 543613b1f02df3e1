/*
 * Collects the details of a transition between the two location names passed in by
 * TransitionActivity and returns them as result extras. onCreate reads both names and offers them
 * in a spinner for choosing the start location. It ties that spinner's enabled state to the
 * bi-directional checkbox. The add button returns both locations, the direction flag, the entered
 * name and the start location under the KEY_TRANSITION constants, which TransitionActivity reads
 * back by the same keys. Cancel or an empty name returns a cancelled result.
 */
package com.mivilia.timesheetgeofence;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

public class TransitionDialogActivity extends Activity {

	/**
	 * Extra keys are shared with TransitionActivity in both directions: the first two carry its
	 * input, and the KEY_TRANSITION ones carry this screen's result.
	 */
	public static String KEY_BOUNDLE_LOCATION_1="KEY_BOUNDLE_LOCATION_1";
	public static String KEY_BOUNDLE_LOCATION_2="KEY_BOUNDLE_LOCATION_2";
	public static String KEY_TRANSITION_NAME="KEY_TRANSITION_NAME";
	public static String KEY_TRANSITION_BI_DIRECTION="KEY_TRANSITION_BI_DIRECTION";
	public static String KEY_TRANSITION_START_LOCATION="KEY_TRANSITION_START_LOCATION";
 
	public static String KEY_TRANSITION_FIRST_LOCATION="KEY_TRANSITION_FIRST_LOCATION";
	public static String KEY_TRANSITION_SECOND_LOCATION="KEY_TRANSITION_SECOND_LOCATION";
	
	private String mFirstLocation;
	private String mSecondLocation;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transition_dialog);
		
		// Both extras are required; getExtras returns null if the starting intent carried none.
		mFirstLocation=getIntent().getExtras().getString(KEY_BOUNDLE_LOCATION_1);
		mSecondLocation=getIntent().getExtras().getString(KEY_BOUNDLE_LOCATION_2);
		
		String [] list=new String[2];
		list[0]=mFirstLocation;
		list[1]=mSecondLocation;
		
		Spinner spinner=(Spinner) findViewById(R.id.transition_spinner);
		ArrayAdapter<String> spinnerArrayAdapter=new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1,list);
		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(spinnerArrayAdapter);
		// The start-location choice only matters for one-way transitions, so the spinner starts
		// disabled to match the checkbox, which starts checked.
		spinner.setEnabled(false);
		
		CheckBox ch=(CheckBox) findViewById(R.id.transition_checkbox_bi_direction);
		ch.setChecked(true);  
		ch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Spinner myCheck=(Spinner) findViewById(R.id.transition_spinner);
				if(isChecked){
					myCheck.setEnabled(false);
				}else{
					myCheck.setEnabled(true);
				}
			}
		});
		
		Button cancelButton=(Button) findViewById(R.id.transition_button_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		});
		
		Button addButton=(Button) findViewById(R.id.transition_button_add);
		addButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TextView transitionName=(TextView) findViewById(R.id.transition_pos_name);
				String name=transitionName.getText().toString();
				if(name.length()>0){
					CheckBox myCh=(CheckBox) findViewById(R.id.transition_checkbox_bi_direction);
					// The checkbox state is converted to a string by Pos.boolToString, so readers
					// of this extra must convert it back the same way.
					String biDirection=Pos.boolToString(myCh.isChecked());
					Spinner mySpinner=(Spinner) findViewById(R.id.transition_spinner);
					// The start location is the spinner's current item even when the transition is
					// bi-directional and the spinner is disabled; by default that is the first
					// location.
					String startLoc=mySpinner.getSelectedItem().toString();
					
					Intent intent=new Intent();
					    intent.putExtra(TransitionDialogActivity.KEY_TRANSITION_FIRST_LOCATION, mFirstLocation);
					    intent.putExtra(TransitionDialogActivity.KEY_TRANSITION_SECOND_LOCATION, mSecondLocation);
					    intent.putExtra(TransitionDialogActivity.KEY_TRANSITION_BI_DIRECTION, biDirection);
					    intent.putExtra(TransitionDialogActivity.KEY_TRANSITION_NAME, name);
					    intent.putExtra(TransitionDialogActivity.KEY_TRANSITION_START_LOCATION, startLoc);
					setResult(Activity.RESULT_OK,intent);
				}else {
					Toast.makeText(getApplicationContext(), getString(R.string.transition_incorrect_name), Toast.LENGTH_SHORT).show();
					Intent intent=new Intent();
					setResult(Activity.RESULT_CANCELED,intent);
				}
				// Finishes in both branches, so the dialog closes after a single press of add.
				finish();
			}
		});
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
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.map_dialog, menu);
		return true;
	}

}
