/*
 * Shows a screen for naming a new location and returns the entered name as the activity result.
 * When the caller asks for company type, it also returns the income fields. The boolean extra
 * under MapActivity.KEY_BOUNDLE_SHOW_COMPANY_NAME picks the title and decides whether the income
 * fields are shown. The add button packs name, income type, currency and income into the result
 * intent. Cancel returns RESULT_CANCELED with no data.
 */
package com.mivilia.timesheetgeofence;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

public class MapDialogActivity extends Activity {

	private Button mAddButton;
	private Button mCancelButton;
	
	private boolean mCompanyType; 
	private TextView mIncomeTitle;
	private EditText mEditIncome;
	private RadioGroup mRadioGroup;
	private Spinner mSpinner;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map_dialog);

		// getExtras() returns null when the activity is started without extras, so the caller must
		// supply them. A missing key reads as false.
		mCompanyType = getIntent().getExtras().getBoolean(MapActivity.KEY_BOUNDLE_SHOW_COMPANY_NAME);
		if (mCompanyType) {
			TextView textView = (TextView) findViewById(R.id.text_map_dialog_title);
			textView.setText(getString(R.string.label_company_name));
		}
		
		mIncomeTitle = (TextView) findViewById(R.id.text_income_title);
		mEditIncome = (EditText) findViewById(R.id.text_income);
		
		if (!mCompanyType) {
			mIncomeTitle.setVisibility(View.GONE);
			mEditIncome.setVisibility(View.GONE);
		}
		
		//set listener for button
		mCancelButton = (Button) findViewById(R.id.button_cancel);
		mCancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		
		mAddButton = (Button) findViewById(R.id.button_add);
		mAddButton.setEnabled(true);
		mAddButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// These "temp" values are returned unchanged outside company mode. Currency is
				// "temp" in both modes.
				String incomeType = "temp";
				String currency = "temp";
				String income = "temp";

				if (mCompanyType) {
					incomeType = "HOUR";
					income = mEditIncome.getText().toString();
					// Input longer than 13 characters is cut to its first 13.
					if (income.length() > 13) {
						income = income.substring(0, 13);
					}			
				}
				
				TextView textView = (TextView) findViewById(R.id.text_pos_name);
				CharSequence name = textView.getText();
				//return name (string) from new activity - see onActivityResult 
				Intent returnIntent = new Intent();
				returnIntent.putExtra(MapActivity.INTENT_POS_NAME,name.toString());
				returnIntent.putExtra(MapActivity.INTENT_INCOME_TYPE, incomeType);
				returnIntent.putExtra(MapActivity.INTENT_INCOME_CURRENCY, currency);
				returnIntent.putExtra(MapActivity.INTENT_INCOME, income);
				setResult(RESULT_OK, returnIntent);
				finish();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Each onStart opens a FlurryAgent session and onStop ends it, so sessions follow the time
		// the screen is visible.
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
