/*
 * Fragment that lets the user pick a location, a time period and a report type, then exports the
 * matching timesheet data to an Excel file through ExportExcel and offers it as an email
 * attachment. onCreateView opens the position and data database handlers and fills the three
 * spinners. The export button runs report, which maps the selected labels back to the REPORT_*
 * codes and passes the returned file path to sendEmailWithAttachment. Labels and codes are linked
 * by comparing text against the same string resources used to fill the spinners.
 */
package com.mivilia.timesheetgeofence;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ReportActivity extends Fragment {

	/**
	 * This is the only report type, and the type spinner has a single matching entry.
	 */
	public final static int REPORT_TYPE_EXCEL 		= 0;
	
	/**
	 * Location codes: all locations, or the single location named by the selected spinner text.
	 */
	public final static int REPORT_LOCATION_ALL 	= 0;
	public final static int REPORT_LOCATION_SPECIFIC = 1;
	
	/**
	 * Period codes, listed in the same order as the entries added to the period spinner.
	 */
	public final static int REPORT_PERIOD_ALL 		= 0;
	public final static int REPORT_PERIOD_THIS_WEEK = 1;
	public final static int REPORT_PERIOD_LAST_WEEK = 2;
	public final static int REPORT_PERIOD_THIS_MONTH = 3;
	public final static int REPORT_PERIOD_LAST_MONTH = 4;

	private Spinner mLocationSpinner;
	private Spinner mPeriodSpinner;
	private Spinner mTypeSpinner;
	
	private DataBasePosHandler mDBPos;
	private DataBaseHandler mDBData;
	
	/**
	 * Stores num and title in the argument bundle under "someInt" and "someTitle". Fragment
	 * arguments survive when the fragment is re-created.
	 */
	public static ReportActivity newInstance(int num, String title) {
		ReportActivity fragmentFirst = new ReportActivity();

		// Supply num input as an argument.
		Bundle args = new Bundle();
		args.putInt("someInt", num);
		args.putString("someTitle", title);
		fragmentFirst.setArguments(args);

		return fragmentFirst;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Allow the fragment to affect menu items
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_report, container,
				false);

		// create DB handle
		mDBPos = new DataBasePosHandler(getActivity());
		mDBData = new DataBaseHandler(getActivity());
		
		Button button = (Button) rootView.findViewById(R.id.activity_report_button_export);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				report();			
			}
		});

		//Location spinner
		mLocationSpinner = (Spinner) rootView.findViewById(R.id.activity_report_spinner_location);
		List<String> listLoc = new ArrayList<String>();
		// Entry 0 is the all-locations label, so spinner position i matches locations.get(i - 1).
		// An empty table still leaves that one entry.
		List<Pos> locations = mDBPos.getAllPos();
		listLoc.add(getString(R.string.report_list_all_locations));
		for (int i = 0; i < locations.size(); i++) {
			listLoc.add(locations.get(i).getName());
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity()	, android.R.layout.simple_spinner_item, listLoc);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mLocationSpinner.setAdapter(adapter);
		
		//Period spinner
		mPeriodSpinner = (Spinner) rootView.findViewById(R.id.activity_report_spinner_period);
		List<String> listPeriod = new ArrayList<String>();
		listPeriod.add(getString(R.string.report_list_period_all_time));
		listPeriod.add(getString(R.string.report_list_period_this_week));
		listPeriod.add(getString(R.string.report_list_period_last_week));
		listPeriod.add(getString(R.string.report_list_period_this_month));
		listPeriod.add(getString(R.string.report_list_period_last_month));
		
		ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(getActivity()	, android.R.layout.simple_spinner_item, listPeriod);
		adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mPeriodSpinner.setAdapter(adapter1);
		
		//type spinner
		mTypeSpinner = (Spinner) rootView.findViewById(R.id.activity_report_spinner_type);
		List<String> listType = new ArrayList<String>();
		listType.add(getString(R.string.report_spinner_type_excel));

		ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, listType);
		adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mTypeSpinner.setAdapter(adapter2);
		
		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(getActivity(), "YOUR_FLURRY_API_KEY");
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(getActivity());
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.activity_report_menu, menu);
	}	

	private void report(){
		
		// Works on label text rather than positions. locName is also passed to the export as the
		// location name.
		String locName = mLocationSpinner.getSelectedItem().toString();
		String periodName = mPeriodSpinner.getSelectedItem().toString();
		// per starts as REPORT_PERIOD_ALL, so a label that matches none of the branches exports
		// all time. type is always set to REPORT_TYPE_EXCEL below.
		int loc, type, per = REPORT_PERIOD_ALL;
		
		if (locName.equals(getString(R.string.report_list_all_locations))) {
			loc = REPORT_LOCATION_ALL;
		} else {
			loc = REPORT_LOCATION_SPECIFIC;
		}
			
		if (periodName.equals(getString(R.string.report_list_period_all_time))) {
			per = REPORT_PERIOD_ALL;
		} else if (periodName.equals(getString(R.string.report_list_period_this_week))) {
			per = REPORT_PERIOD_THIS_WEEK;
		} else if (periodName.equals(getString(R.string.report_list_period_last_week))) {
			per = REPORT_PERIOD_LAST_WEEK;
		} else if (periodName.equals(getString(R.string.report_list_period_this_month))) {
			per = REPORT_PERIOD_THIS_MONTH;
		} else if (periodName.equals(getString(R.string.report_list_period_last_month))) {
			per = REPORT_PERIOD_LAST_MONTH;
		}
		
		type = REPORT_TYPE_EXCEL;
		ExportExcel exportExcel = new ExportExcel();
		
		// The returned path is passed on as it is. sendEmailWithAttachment checks whether the file
		// exists before attaching it.
		String path = exportExcel.export(mDBPos, mDBData, loc, locName, per, type);

		//add email code
		sendEmailWithAttachment("",getString(R.string.dates_excel_email_title),"",path);
		
	}
	
	/**
	 * An empty "to" still puts a one-element array holding "" into EXTRA_EMAIL. If the file is
	 * missing, the user sees a toast and no chooser opens.
	 */
	private void sendEmailWithAttachment(String to, String subject, String message, String fileAndLocation) {

		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("application/excel");

		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
				new String[] { to });
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);

		File file = new File(fileAndLocation);
		if (!file.exists()) {
			Common.logError("Excel file do not exist! " + fileAndLocation);
			Toast.makeText(getActivity(), getString(R.string.dates_excel_file_do_not_exist), Toast.LENGTH_LONG).show();
		} else {
			String path = "file://" + fileAndLocation;
			Common.log("Excel export path " + path);
			
			
			// the attachment
			emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));

			// The chooser offers each app that handles ACTION_SEND for the application/excel type.
			startActivity(
					Intent.createChooser(emailIntent, "Send mail..."));
		}
	}
}
