package com.mivilia.timesheetgeofence;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;

import com.flurry.android.FlurryAgent;

/**
 * Asks whether a new location is a company or a project. It returns INTENT_TYPE "1" for a company
 * and "0" for a project as a RESULT_OK extra; Back returns RESULT_CANCELED.
 */
public class MapDialogTypeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map_dialog_type);

		Button companyButton = (Button) findViewById(R.id.button_type_company);
		companyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				returnType("1");
			}
		});

		Button projectButton = (Button) findViewById(R.id.button_type_project);
		projectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				returnType("0");
			}
		});
	}

	private void returnType(String type) {
		Intent returnIntent = new Intent();
		returnIntent.putExtra(MapActivity.INTENT_TYPE, type);
		setResult(RESULT_OK, returnIntent);
		finish();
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
		getMenuInflater().inflate(R.menu.map_dialog, menu);
		return true;
	}
}
