package com.mivilia.timesheetgeofence;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The first page of MainActivity: the saved locations and, below them, the totals of the one last
 * tapped by day, week, month or year.
 */
public class TimesheetActivity extends Fragment {

	/**
	 * The app's versionName, set by MainActivity and sent with every upload.
	 */
	public static String sVersionShort;

	private DataBasePosHandler mDBPos;
	private DataBaseHandler mDBData;
	private BinderData mPosAdapter;
	private BinderDateData mDateAdapter;
	private ListView mDateList;
	private RadioGroup mModeGroup;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_timesheet, container, false);

		mDBPos = new DataBasePosHandler(getActivity());
		mDBData = new DataBaseHandler(getActivity());

		Resources res = getResources();
		mPosAdapter = new BinderData(getActivity(), res.getDrawable(R.drawable.loc_wifi),
				res.getDrawable(R.drawable.loc_cell), res.getDrawable(R.drawable.loc_transition),
				res.getDrawable(R.drawable.loc_manual));
		mPosAdapter.updateDB(mDBPos);
		ListView posList = (ListView) rootView.findViewById(R.id.timesheet_list_locations);
		posList.setAdapter(mPosAdapter);
		posList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Pos p = mPosAdapter.getItem(position);
				Common.sActivePos = p;
				Common.sPosName = p.getName();
				// DayActivity has a plot colour for each of the indexes 0 to 3.
				Common.sPosPlotIndex = position % 4;
				refresh();
			}
		});
		posList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				showLocationMenu(mPosAdapter.getItem(position));
				return true;
			}
		});

		mDateAdapter = new BinderDateData(getActivity());
		mDateList = (ListView) rootView.findViewById(R.id.timesheet_list_dates);
		mDateList.setAdapter(mDateAdapter);
		mDateList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				BinderDateData.DateObj d = mDateAdapter.getItem(position);
				if (mDateAdapter.getViewMode() == BinderDateData.VIEW_MODE_DAY) {
					Intent intent = new Intent(getActivity(), DayActivity.class);
					intent.putExtra(DayActivity.KEY_DAY, d.date);
					startActivity(intent);
				} else {
					// A week, month or year opens its days. getIndex reads the current mode, so it
					// runs before the switch.
					int index = mDateAdapter.getIndex(d);
					mModeGroup.check(R.id.timesheet_mode_day);
					mDateList.setSelection(index);
				}
			}
		});

		mModeGroup = (RadioGroup) rootView.findViewById(R.id.timesheet_mode);
		mModeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The buttons stand in the order of the VIEW_MODE_ values: day, week, month, year.
				mDateAdapter.setViewMode(group.indexOfChild(group.findViewById(checkedId)));
				mDateAdapter.notifyDataSetChanged();
			}
		});
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Records may have changed on the day screen or through a restored backup.
		refresh();
	}

	/**
	 * Reloads the locations and the totals of the active one. Does nothing before the view exists.
	 */
	public void refresh() {
		if (mPosAdapter == null)
			return;
		mPosAdapter.notifyDataSetChanged();
		if (Common.sPosName != null)
			mDateAdapter.updateDB(mDBData, Common.sPosName);
		mDateAdapter.notifyDataSetChanged();
	}

	/**
	 * Transitions can't be started or stopped by hand, and locations added by hand have no
	 * coordinates to show. A tracked location offers Stop and any other Start, as GeoService drops
	 * the running record of a location that is started again.
	 */
	private void showLocationMenu(final Pos p) {
		final List<String> items = new ArrayList<String>();
		if (!p.getNetwork().equals(Pos.NETWORK_TRAN))
			items.add(getString(Pos.stringToBool(p.getTracked()) ? R.string.loc_stop_tracking : R.string.loc_start_tracking));
		if (!p.getNetwork().equals(Pos.NETWORK_MANUAL))
			items.add(getString(R.string.loc_show_on_map));
		items.add(getString(R.string.loc_delete));

		new AlertDialog.Builder(getActivity())
				.setTitle(p.getName())
				.setItems(items.toArray(new String[items.size()]), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String item = items.get(which);
						MainActivity main = (MainActivity) getActivity();
						if (item.equals(getString(R.string.loc_start_tracking))) {
							main.mService.startManualTracking(p.getName());
						} else if (item.equals(getString(R.string.loc_stop_tracking))) {
							main.mService.stopManualTracking(p.getName());
						} else if (item.equals(getString(R.string.loc_show_on_map))) {
							Intent intent = new Intent(main, MapActivity.class);
							intent.putExtra(MapActivity.KEY_BOUNDLE_LOC, MapActivity.BOUNDLE_VALUE_SHOW);
							intent.putExtra(MapActivity.KEY_BOUNDLE_ACTIVITY_TO_SHOW, p.getName());
							main.startActivityForResult(intent, MainActivity.INTENT_SHOW_MAP);
						} else {
							mDBPos.deletePos(p);
							// Its totals leave the screen with it; no record is named "".
							if (p.getName().equals(Common.sPosName))
								Common.sPosName = "";
							refresh();
						}
					}
				})
				.show();
	}
}
