/*
 * Preference screen built from the settings XML resource, with an up arrow and no title in the
 * action bar.
 */
package com.mivilia.timesheetgeofence;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;

import com.flurry.android.FlurryAgent;

public class SettingsActivity extends PreferenceActivity {
	public static final String INTENT_EXTRAS_SETTINGS_FULL_VERSION = "INTENT_SETTINGS_FULL_VERSION";
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		
		// Runs after super.onPostCreate, so the action bar exists at this point. The home button
		// enabled here is handled in onOptionsItemSelected.
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(false);
		addPreferencesFromResource(R.xml.settings); // Load the settings from an XML resource (see res/xml/settings.xml)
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
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case android.R.id.home:
	             // Up leaves this screen for its parent through NavUtils. Every other item gets
	             // the default handling.
	             NavUtils.navigateUpFromSameTask(this);
	             return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
}
