/*
 * Shows a map either for taking a new position from live location fixes or for showing a stored
 * position, and a stored start/stop transition pair, read from DataBasePosHandler. onCreate picks
 * one of three states from the intent extras, and each fused-location fix from the GoogleApiClient
 * goes through onLocationChanged into updateMap, which redraws circles, markers and a status
 * label. The action-bar drop-down holds a list of radius steps in meters built by createAccList.
 * Choosing a step redraws the map and, for stored positions, writes the new radius to the
 * database. While taking a position, a menu action runs a type dialog and then a name dialog, and
 * their results are returned to the caller together with the current fix.
 */
package com.mivilia.timesheetgeofence;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as listener for location fixes, drop-down selection, marker taps, client connection events
 * and map readiness. onLocationChanged serves both the platform and the fused LocationListener
 * interfaces.
 */
public class MapActivity extends Activity implements LocationListener, ActionBar.OnNavigationListener, GoogleMap.OnMarkerClickListener, GoogleApiClient.ConnectionCallbacks,GoogleApiClient.OnConnectionFailedListener,com.google.android.gms.location.LocationListener,OnMapReadyCallback {
	/**
	 * Key passed to each analytics session started in onStart.
	 */
	private static final String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";
	
	GoogleMap mMap;
    public static String KEY_BOUNDLE_POS_DATA_ID = "KEY_BOUNDLE_POS_DATA_ID";
    public static String KEY_BOUNDLE_LOC = "KEY_BOUNDLE_LOC";
    public static String KEY_BOUNDLE_SHOW_COMPANY_NAME = "KEY_BOUNDLE_SHOW_COMPANY_NAME";
    public static String KEY_BOUNDLE_ACTIVITY_TO_SHOW = "KEY_BOUNDLE_ACTIVITY_TO_SHOW";
    public static String BOUNDLE_VALUE_SHOW = "BOUNDLE_VALUE_SHOW";
    public static String BOUNDLE_VALUE_GET = "BOUNDLE_VALUE_GET";
    private static final String KEY_BOUNDLE_ACC_INDEX = "KEY_BOUNDLE_ACC_INDEX";
    public static final String INTENT_POS_LAT = "POS_LAT";
    public static final String INTENT_POS_LONG = "POS_LONG";
    public static final String INTENT_POS_ACC = "POS_ACC";
    public static final String INTENT_POS_NAME = "POS_NAME";
    public static final String INTENT_TYPE = "INTENT_TYPE";
    public static final String INTENT_POS_ADDRESS = "INTENT_POS_ADDRESS";
    public static final String INTENT_INCOME_TYPE = "INTENT_INCOME_TYPE";
    public static final String INTENT_INCOME_CURRENCY = "INTENT_INCOME_CURRENCY";
    public static final String INTENT_INCOME = "INTENT_INCOME";
	public static final String INTENT_LOCATION_SERVICE = "LOCATION_SERVICE";
	/**
	 * Becomes true once a fix has arrived, or when a saved instance state held a fix. Until then
	 * drop-down choices are ignored and the new-position action does nothing.
	 */
	private boolean mLocUpdated;
	/**
	 * Radius steps in meters, stored as strings; mAccListIndex points into this list.
	 */
	private List<String> mAccuracy;
	/**
	 * Latest fix from onLocationChanged: latitude, longitude and accuracy in whole meters.
	 */
	private double mLat;
	private double mLong;
	private int mAcc;
	/**
	 * Stored position and its radius, parsed from the Pos record in onCreate when showing a
	 * position.
	 */
	private float mPosLat;
	private float mPosLon;
	private int mPosAcc;
	/**
	 * Transition stop point and its radius; stays zero unless the record has a transition stop
	 * name.
	 */
	private float mPosTransLat = 0;
	private float mPosTransLon = 0;
	private int mPosTransAcc = 0;
	private String mTransStopPosName = "";
	private String mTransStartPosName = "";
	/**
	 * Selected drop-down index; onNavigationItemSelected and setDropDownList set it.
	 */
	private int mAccListIndex = 0;
	// Volatile, as the address lookup's thread writes it.
	private volatile String mLocAddress = "";
	private String mPosNameShow = "";
	/**
	 * Static, so it is shared by every instance; onCreate resets it to STATE_GET_POS before the
	 * intent is read.
	 */
	private static int mState;
	/**
	 * Title of the last tapped marker. It starts as the my-position string, so a transition radius
	 * can't be edited until a start or stop marker is tapped.
	 */
	private String mActivePosName;
	private static final int STATE_GET_POS = 0;
	private static final int STATE_SHOW_POS = 1;
	private static final int STATE_SHOW_TRANSITION = 2;
    private static final int INTENT_DIALOG_NAME = 0;
	private static final int INTENT_DIALOG_TYPE = 1;
	private DataBasePosHandler mDBPos;
	private String mLocationType;
	
	private GoogleApiClient mLocationClient;
	private LocationRequest mLocationRequest;
	    private static final int MILLISECONDS_PER_SECOND = 1000;
	public static final int UPDATE_INTERVAL_IN_SECONDS = 5;
	/**
	 * 1000 ms per second times 5 gives 5000 ms between requested updates; FASTEST_INTERVAL works
	 * out to 1000 ms.
	 */
	private static final long UPDATE_INTERVAL =
	            MILLISECONDS_PER_SECOND * UPDATE_INTERVAL_IN_SECONDS;
	private static final int FASTEST_INTERVAL_IN_SECONDS = 1;
	    private static final long FASTEST_INTERVAL =
	            MILLISECONDS_PER_SECOND * FASTEST_INTERVAL_IN_SECONDS;
	

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		// The launching intent must carry KEY_BOUNDLE_LOC, because state.equals runs on it below;
		// KEY_BOUNDLE_ACTIVITY_TO_SHOW names the stored position to show.
		String state = getIntent().getExtras().getString(KEY_BOUNDLE_LOC);
		mPosNameShow = getIntent().getExtras().getString(KEY_BOUNDLE_ACTIVITY_TO_SHOW);

		mDBPos = new DataBasePosHandler(this);
		mActivePosName = getString(R.string.my_position);
		
		mState = STATE_GET_POS;
		// Any value other than BOUNDLE_VALUE_SHOW leaves the screen in the take-a-position state.
		if (state.equals(BOUNDLE_VALUE_SHOW)){ 
			// Get pos data from db
			mState = STATE_SHOW_POS;
			// The record's coordinates and radii are strings; a value that isn't a number makes
			// the parse throw NumberFormatException.
			Pos pos = getPos(mPosNameShow); 
			mPosLat = Float.parseFloat(pos.getLat());
			mPosLon = Float.parseFloat(pos.getLon());
			mPosAcc = Integer.parseInt(pos.getAcc());
			// A non-empty transition stop name is the only thing that selects the transition
			// state.
			if (!pos.getTransitionStopName().equals("")) {
				mState = STATE_SHOW_TRANSITION;
				mTransStopPosName = pos.getTransitionStopName();
				mPosTransLat = Float.parseFloat(pos.getTransitionLat());
				mPosTransLon = Float.parseFloat(pos.getTransitionLon());
				mPosTransAcc = Integer.parseInt(pos.getTransitionAcc());
				mTransStartPosName = pos.getTransitionStartName();
			}
		}
		final ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        
		// The shared accuracy-changed flag is cleared here and set again by any drop-down
		// selection.
		mLocUpdated = false;
		Common.sChangedAccuracy = false;
		boolean  networkIsEnabled = true;
		if (networkIsEnabled) {
			Toast.makeText(this, getString(R.string.request_loc_update), Toast.LENGTH_LONG).show();
			mLocationClient = new GoogleApiClient.Builder(this)
	        .addConnectionCallbacks(this)
	        .addOnConnectionFailedListener(this)
	        .addApi(LocationServices.API)
	        .addApi(AppIndex.API)
	        .build();
	    } else
			Toast.makeText(this, "No Network", Toast.LENGTH_LONG).show();
		// A screen recreated while a dialog is open takes up the fix, radius, type and address
		// that the dialog's result saves.
		if (savedInstanceState != null && savedInstanceState.getBoolean(KEY_BOUNDLE_LOC)) {
			mLat = savedInstanceState.getDouble(INTENT_POS_LAT);
			mLong = savedInstanceState.getDouble(INTENT_POS_LONG);
			mAcc = savedInstanceState.getInt(INTENT_POS_ACC);
			mLocationType = savedInstanceState.getString(INTENT_TYPE);
			mLocAddress = savedInstanceState.getString(INTENT_POS_ADDRESS);
			setDropDownList(mPosNameShow);
			mAccListIndex = savedInstanceState.getInt(KEY_BOUNDLE_ACC_INDEX);
			// Restoring the saved index after setDropDownList overrides the index that it derives
			// from the fix accuracy.
			getActionBar().setSelectedNavigationItem(mAccListIndex);
			mLocUpdated = true;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The boolean stored under KEY_BOUNDLE_LOC marks whether a fix existed; onCreate restores
		// the other values only when it is true.
		outState.putBoolean(KEY_BOUNDLE_LOC, mLocUpdated);
		outState.putDouble(INTENT_POS_LAT, mLat);
		outState.putDouble(INTENT_POS_LONG, mLong);
		outState.putInt(INTENT_POS_ACC, mAcc);
		outState.putString(INTENT_TYPE, mLocationType);
		outState.putString(INTENT_POS_ADDRESS, mLocAddress);
		outState.putInt(KEY_BOUNDLE_ACC_INDEX, mAccListIndex);
	}
	
	@Override
	public void onMapReady(GoogleMap map) {
		// updateMap returns early while this is still null.
		mMap = map;
	}


	protected void onStart() {
		super.onStart();

		FlurryAgent.onStartSession(this, FLURRY_API_KEY);
		// Connecting leads to onConnected, which is where location updates are requested.
		if (mLocationClient != null) mLocationClient.connect();
		    Action viewAction = Action.newAction(
		            Action.TYPE_VIEW,
		            "Map Page",
		            Uri.parse("http://host/path"),
		            Uri.parse("android-app://com.mivilia.timesheetgeofence/http/host/path")
		    );
		    // Reports the map page view to app indexing through the same client; onStop ends it
		    // with an equal action.
		    AppIndex.AppIndexApi.start(mLocationClient, viewAction);
	}

	protected void onStop() {
		super.onStop();
	    Action viewAction = Action.newAction(
	            Action.TYPE_VIEW,
	            "Map Page",
	            Uri.parse("http://host/path"),
	            Uri.parse("android-app://com.mivilia.timesheetgeofence/http/host/path")
	    );
	    AppIndex.AppIndexApi.end(mLocationClient, viewAction);
		FlurryAgent.onEndSession(this);

		if (mLocationClient != null) {
			try {
				// Updates are removed only on a connected client. The client is kept, so onStart
				// connects it again and onConnected asks for updates again.
				if (mLocationClient.isConnected()) LocationServices.FusedLocationApi.removeLocationUpdates(mLocationClient, this);
				mLocationClient.disconnect();
			} catch (Exception e) {

			}
		}
			
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_map_menu, menu);
		// The menu's first item is shown only while taking a new position.
		if (mState == STATE_GET_POS)
			menu.getItem(0).setVisible(true);
		else
			menu.getItem(0).setVisible(false);
		return super.onCreateOptionsMenu(menu);
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnValue = true;
		 switch (item.getItemId()) {
			 case android.R.id.home:
                 NavUtils.navigateUpFromSameTask(this);
                 break;
			 case R.id.action_new_pos: 
		 		// Without a fix there are no coordinates to save, so the item falls through to the
		 		// default handling.
		 		if (mLocUpdated == true) {
					// The address lookup runs off the UI thread while the type dialog is open. The
					// result carries whatever mLocAddress holds when the name dialog returns.
					new Thread() {
							public void run() {
								mLocAddress = HTTP.getCurrentLocationViaJSON(mLat, mLong);
							}
						}.start();
					// Starts the dialog chain: the type dialog result is handled under
					// INTENT_DIALOG_TYPE, which then opens the name dialog.
					Intent intent = new Intent(this, MapDialogTypeActivity.class);
					startActivityForResult(intent, INTENT_DIALOG_TYPE);		
					break;
		 		}
		 		// No location yet: fall through to the default handling
		 	default:
		 		returnValue= super.onOptionsItemSelected(item);
		  }
		  return returnValue;
		}

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {

			case INTENT_DIALOG_TYPE: {
				if (resultCode == Activity.RESULT_OK) {
					// Type "1" makes the name dialog show its company-name field; any other type
					// hides it.
					mLocationType = data.getExtras().getString(INTENT_TYPE);
					Intent intent = new Intent(this, MapDialogActivity.class);
					
            		if (mLocationType.equals("1"))
            			intent.putExtra(KEY_BOUNDLE_SHOW_COMPANY_NAME, true);
            		else
            			intent.putExtra(KEY_BOUNDLE_SHOW_COMPANY_NAME, false);
            		startActivityForResult(intent, INTENT_DIALOG_NAME);		
            	}
				break;
			}

			case INTENT_DIALOG_NAME : {
				if (resultCode == Activity.RESULT_OK) {
					String posName = data.getExtras().getString(INTENT_POS_NAME);
					String incomeType = data.getExtras().getString(INTENT_INCOME_TYPE);
					String incomeCurrency = data.getExtras().getString(INTENT_INCOME_CURRENCY);
					String income = data.getExtras().getString(INTENT_INCOME);
					// An empty name keeps this screen open with a toast, so the user can start the
					// action again.
					if (posName.length() != 0) {
						Intent intent = new Intent();
				        intent.putExtra(INTENT_POS_NAME, posName);
				        intent.putExtra(INTENT_POS_LAT, mLat);
				        intent.putExtra(INTENT_POS_LONG, mLong);
				        // The radius is returned as the selected drop-down string, for example
				        // "200", not as the fix accuracy in mAcc.
				        intent.putExtra(INTENT_POS_ACC, mAccuracy.get(mAccListIndex));
				        intent.putExtra(INTENT_TYPE, mLocationType);
				        intent.putExtra(INTENT_POS_ADDRESS, mLocAddress);
				        intent.putExtra(INTENT_INCOME_TYPE, incomeType);
				        intent.putExtra(INTENT_INCOME_CURRENCY, incomeCurrency);
				        intent.putExtra(INTENT_INCOME, income);
		    			setResult(Activity.RESULT_OK, intent);
		    			finish();
	            	} else {
						Toast toast = Toast.makeText(this, getString(R.string.no_loc_name), Toast.LENGTH_LONG);
						toast.show();
	            	}
				}
				break;
			}
		
        }
	}

	public void onLocationChanged(Location location) {
		Common.log("MapActivity Lat: " + Double.toString(location.getLatitude()) + " Long: " + Double.toString(location.getLongitude()) + " Accuracy: " + Float.toString(location.getAccuracy()));
		mLat = location.getLatitude();
		mLong = location.getLongitude();
		mAcc = (int)location.getAccuracy();
		
		// The drop-down is built on the first fix only, and mAcc must be set before that because
		// the take-a-position list is derived from it.
		if (mLocUpdated == false) {
			setDropDownList(mPosNameShow);
		}
		
		// The circle radius comes from the selected step, for example index 1 of the full list
		// gives 200 m.
		int locRadioToPlot = Integer.parseInt(mAccuracy.get(mAccListIndex));
		// updateMap runs while mLocUpdated is still false on the first fix, so the camera moves
		// only then; later fixes leave the user's zoom and pan alone.
		updateMap(mLat, mLong, locRadioToPlot);

		// set location data valid
		mLocUpdated =  true;
	}

	/**
	 * Part of the platform LocationListener interface; it only logs and shows a toast.
	 */
	public void onProviderDisabled(String provider) {
		Common.logError("MapActivity onProviderDisabled");
		Toast.makeText(this, getString(R.string.provider_disabled), Toast.LENGTH_SHORT).show();
	}

	public void onProviderEnabled(String provider) {
		 Toast.makeText(this, "provider enabled", Toast.LENGTH_SHORT).show();
	}


	public void onStatusChanged(String provider, int status, Bundle extras) {
		Toast.makeText(this, "status changed", Toast.LENGTH_SHORT).show();
	}

	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		// Set on every selection, including ones made before a fix exists.
		Common.sChangedAccuracy = true;
		// Action bar navigation:
		if (mLocUpdated) {
			// Selecting an entry from code in setDropDownList can also reach this method, so the
			// same writes happen then.
			int newAcc;
			mAccListIndex = itemPosition;
			newAcc = Integer.parseInt(mAccuracy.get(itemPosition));
			switch (mState) {
			// Only the drawn circle changes; nothing is stored until the dialogs finish.
			case STATE_GET_POS: {
					updateMap(mLat, mLong, newAcc);
				break;
			}
			// The new radius is written to the stored record at once, and the redraw uses mPosAcc,
			// so the radius argument passed to updateMap is not used here.
			case STATE_SHOW_POS: {
					Pos pos = getPos(mPosNameShow);
					pos.setAcc(String.valueOf(newAcc));
					mDBPos.updatePos(pos);
	
				mPosAcc = newAcc;
				updateMap(mLat, mLong, mAcc);
				break;
			}
			case STATE_SHOW_TRANSITION: {
				// Only a tapped start or stop marker makes the radius editable. The start edits
				// the record's main radius and the stop edits its transition radius.
				if (mActivePosName.equals(mTransStartPosName) || mActivePosName.equals(mTransStopPosName)) {
					Pos pos = getPos(mPosNameShow);
					if (mActivePosName.equals(mTransStartPosName)) {
						pos.setAcc(String.valueOf(newAcc));
						mPosAcc = newAcc;
					} else {
						pos.setTransitionAcc(String.valueOf(newAcc));
						mPosTransAcc = newAcc;
					}
					mDBPos.updatePos(pos);
					updateMap(mLat, mLong, mAcc);
				}
				break;
			}
		}
	}
		return true;
	}
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		Common.log("MapActivity onConnectionFailed");
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		Common.log("MapActivity onConnected");
		// Balanced-power priority with a 5 s interval and a 1 s fastest interval; fixes arrive at
		// onLocationChanged.
		mLocationRequest = LocationRequest.create();
		mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
		mLocationRequest.setInterval(UPDATE_INTERVAL);
		mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
		LocationServices.FusedLocationApi.requestLocationUpdates(mLocationClient, mLocationRequest, this);
		
	}
	@Override
	public void onConnectionSuspended(int cause) {
		Common.log("MapActivity onConnectionSuspended");
		
	}

	/**
	 * Rebuilds the radius list for the current state and focus, then installs it as the action
	 * bar's list navigation with this activity as its callback.
	 */
	private void setDropDownList(String focusName) {
		// Set acc drop down list
		switch (mState) {
		case STATE_GET_POS: {
			createAccList(mAcc);
			// While taking a position the list starts at the fix's own step, so index 0 covers the
			// fix; a fix of 100 m or better gets the full list, where index 1 (200) is preselected.
			mAccListIndex = 0;
			if (mAcc <= 100)
				mAccListIndex = 1;
			break;
			}
		case STATE_SHOW_POS: {
			mAccListIndex = createAccList(mPosAcc);
			break;
			}
		// In transition state the tapped stop marker's name selects the stop radius; any other
		// name, including my position, selects the start radius.
		case STATE_SHOW_TRANSITION: {
			if (focusName.equals(mTransStopPosName))
				mAccListIndex = createAccList(mPosTransAcc);
			else
				mAccListIndex = createAccList(mPosAcc);
				break;
			}
		}
		// The adapter takes an array, so the list is copied entry by entry.
		String[] list = new String[mAccuracy.size()];
		for (int i = 0; i < mAccuracy.size(); i++) 
		     list[i] = mAccuracy.get(i);  
	    final ActionBar actionBar = getActionBar();
	    actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
	    actionBar.setListNavigationCallbacks(
	    		new ArrayAdapter<String>(actionBar.getThemedContext(), R.layout.my_simple_list_1, android.R.id.text1, list), this);
		// Selecting the item can call onNavigationItemSelected.
		actionBar.setSelectedNavigationItem(mAccListIndex);
	}

	/**
	 * Linear scan of every stored record, returning the first whose name matches. The caller must
	 * pass an existing name, because the loop leaves i at the list size when nothing matches.
	 */
	private Pos getPos(String name) {
		int i;
		List<Pos> pos = mDBPos.getAllPos();
		for (i = 0; i < pos.size();i++) {
			if (pos.get(i).getName().equals(name))
				break;
		}
		return pos.get(i);
	}

	/**
	 * Draws the overlays for the current state. The fix is always marked as my position, and radie
	 * is used only while taking a position.
	 */
	private void updateMap (double lat, double lon, int radie) {
		LatLng currentLoc = new LatLng(lat, lon);
		// Every overlay is redrawn from scratch on each fix or radius change. mMap is only set in
		// onMapReady, so nothing is drawn before the map is ready.
		if (mMap == null)
			return;
		mMap.clear();
		 TextView label = (TextView) findViewById(R.id.label_map);

		// In every state a marker's info window is opened; since the map keeps only one open, the
		// marker added last in each branch keeps its window.
		switch (mState) {
		case STATE_GET_POS: {
	        CircleOptions circleOptions = new CircleOptions()
	        .center( currentLoc)
	        .radius( radie )
	        .fillColor(0x4087CEFA)
	        .strokeColor(Color.BLUE)
	        .strokeWidth( 2 );
			mMap.addCircle(circleOptions);
			 MarkerOptions markerOption = new MarkerOptions().position(currentLoc).title(getString(R.string.my_position));
			 Marker marker = mMap.addMarker(markerOption);
			 marker.showInfoWindow();
			 // The first draw zooms to level 13 on the fix; the label shows the active location
			 // service and the fix accuracy.
			 if (mLocUpdated == false)	mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLoc, 13));
			 label.setText(Common.sActiveLocService + " " + getResources().getString(R.string.accuracy) + ": " + Integer.toString(mAcc) + " " + getResources().getString(R.string.meter));
			 break;
			}
		case STATE_SHOW_POS: {
		 	LatLng posLoc = new LatLng(mPosLat, mPosLon);
	        CircleOptions circleOptions = new CircleOptions()
	        .center( posLoc )
	        .radius( mPosAcc )
	        .fillColor(0x4087CEFA)
            .strokeColor(Color.RED)
	        .strokeWidth( 2 );
			mMap.addCircle(circleOptions);

			// Distance in meters from the fix to the stored point. With a 200 m radius, a distance
			// of 150 shows the tracking text and 250 the not-tracking text.
			int distance = (int)distFrom((float)lat, (float)lon, mPosLat, mPosLon);
			if (distance <= mPosAcc)
				 label.setText(getString(R.string.pos_tracking) + " - Diff " + Integer.toString(distance) +  getResources().getString(R.string.meter) + " (Accy " + Integer.toString(mAcc) +  getResources().getString(R.string.meter) +")");
			else
				 label.setText(getString(R.string.pos_not_tracking) + " - Diff " + Integer.toString(distance) +  getResources().getString(R.string.meter) + " (Accy " + Integer.toString(mAcc) +  getResources().getString(R.string.meter) +")");
			 MarkerOptions markerOption = new MarkerOptions().position(currentLoc).title(getString(R.string.my_position));
			 Marker marker = mMap.addMarker(markerOption);
			 marker.showInfoWindow();
			 // Within 50 m the stored marker is titled as being at my position, and the first draw
			 // zooms to 13 instead of 11.
			 if (distance <= 50) {
				 markerOption = new MarkerOptions().position(posLoc).title(mPosNameShow + " = " + getString(R.string.my_position));
				 marker = mMap.addMarker(markerOption);
				 marker.showInfoWindow();
				 if (mLocUpdated == false)	mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(posLoc, 13));
			 } else  {
				 markerOption = new MarkerOptions().position(posLoc).title(mPosNameShow);
				 marker = mMap.addMarker(markerOption);
				 marker.showInfoWindow();
				 if (mLocUpdated == false)	mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(posLoc, 11));
			 }

			break;
		}
		case STATE_SHOW_TRANSITION: {
		 	LatLng posLoc = new LatLng(mPosLat, mPosLon);
	        CircleOptions circleOptions = new CircleOptions()
	        .center( posLoc )
	        .radius( mPosAcc )
	        .fillColor(0x4087CEFA)
            .strokeColor(Color.RED)
	        .strokeWidth( 2 );		 
	        mMap.addCircle( circleOptions);

		 	LatLng transPosLoc = new LatLng(mPosTransLat, mPosTransLon);
	        circleOptions = new CircleOptions()
	        .center( transPosLoc )
	        .radius( mPosTransAcc )
	        .fillColor(0x4087CEFA)
            .strokeColor(Color.RED)
	        .strokeWidth( 2 );
	        mMap.addCircle( circleOptions);

			// The label is set only for records on the TRAN network; for others it keeps its
			// previous text.
			Pos pos = getPos(mPosNameShow);
			if (pos.getNetwork().equals(Pos.NETWORK_TRAN)) {
				// The label says tracking only in STATE_TRANS_TRACKING, which only TRAN positions
				// reach.
				if (pos.getTransitionState() == Pos.STATE_TRANS_TRACKING) 
					label.setText(getString(R.string.pos_transition_tracking)); 
				else
					label.setText(getString(R.string.pos_transition_not_tracking)); 
			}

			// Markers are added in an order that puts the active one last, so its info window
			// stays open: my position, the start, or otherwise the stop.
			String myPosName = getString(R.string.my_position);
			if (mActivePosName.equals(myPosName)) {
				 MarkerOptions markerOption = new MarkerOptions().position(posLoc).title(mTransStartPosName);
				 Marker marker = mMap.addMarker(markerOption);
				 marker.showInfoWindow();

				 markerOption = new MarkerOptions().position(transPosLoc).title(mTransStopPosName);
				 marker = mMap.addMarker(markerOption);
				 marker.showInfoWindow();

				 markerOption = new MarkerOptions().position(currentLoc).title(getString(R.string.my_position));
				 marker = mMap.addMarker(markerOption);
				 marker.showInfoWindow();
				 
			} else if (mActivePosName.equals(mTransStartPosName)) {
				 MarkerOptions markerOption = new MarkerOptions().position(transPosLoc).title(mTransStopPosName);
				 Marker marker = mMap.addMarker(markerOption);
				 marker.showInfoWindow();
				 
				 markerOption = new MarkerOptions().position(currentLoc).title(getString(R.string.my_position));
				 marker = mMap.addMarker(markerOption);
				 marker.showInfoWindow();
				 
				 markerOption = new MarkerOptions().position(posLoc).title(mTransStartPosName);
				 marker = mMap.addMarker(markerOption);
				 marker.showInfoWindow();									 
			} else {
				 MarkerOptions markerOption = new MarkerOptions().position(posLoc).title(mTransStartPosName);
				 Marker marker = mMap.addMarker(markerOption);
				 marker.showInfoWindow();
				 
				 markerOption = new MarkerOptions().position(currentLoc).title(getString(R.string.my_position));
				 marker = mMap.addMarker(markerOption);
				 marker.showInfoWindow();
				 
				 markerOption = new MarkerOptions().position(transPosLoc).title(mTransStopPosName);
				 marker = mMap.addMarker(markerOption);
				 marker.showInfoWindow();									 
			}
			// Marker taps are listened for only in transition state, where they select which
			// radius the drop-down edits.
			if (mLocUpdated == false)	mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLoc, 11));
			mMap.setOnMarkerClickListener(this);
			break;
		}

		}

	}
	
	/**
	 * Sets mAccuracy to the radius steps and returns the index of the smallest step that covers
	 * acc. For example 150 gives 1 and 500 gives 3, and anything above 3000, including above 4000,
	 * gives 9.
	 */
	private int createAccList(int acc) {
		int retValue = 0;

		// Zero or negative accuracy also lands in the first step.
		if (acc <= 100)
			retValue = 0;
		else if (acc <= 200)
			retValue = 1;
		else if (acc <= 400)
			retValue = 2;
		else if (acc <= 600)
			retValue = 3;
		else if (acc <= 800)
			retValue = 4;
		else  if (acc <= 1000)
			retValue = 5;
		else if (acc <= 1500)
			retValue = 6;
		else if (acc <= 2000)
			retValue = 7;
		else if (acc <= 3000)
			retValue = 8;
		else if (acc <= 4000)
			retValue = 9;
		else
			retValue = 9;

		// Showing states always get all ten steps, so the returned index points straight at the
		// covering step: 500 gives index 3, "600".
		mAccuracy =  new ArrayList<String>();
		if (mState != STATE_GET_POS)  {
			mAccuracy.add(Integer.toString(100));
			mAccuracy.add(Integer.toString(200));
			mAccuracy.add(Integer.toString(400));
			mAccuracy.add(Integer.toString(600));
			mAccuracy.add(Integer.toString(800));
			mAccuracy.add(Integer.toString(1000));
			mAccuracy.add(Integer.toString(1500));
			mAccuracy.add(Integer.toString(2000));
			mAccuracy.add(Integer.toString(3000));
			mAccuracy.add(Integer.toString(4000));
		} else if (retValue != 0) {
			// While taking a position, steps smaller than the fix are left out. For 150 the list
			// starts at "200", so index 0 is the covering step; for 5000 the list holds only
			// "4000".
			if (retValue == 1) {
				mAccuracy.add(Integer.toString(200));
				mAccuracy.add(Integer.toString(400));
				mAccuracy.add(Integer.toString(600));
				mAccuracy.add(Integer.toString(800));
				mAccuracy.add(Integer.toString(1000));
				mAccuracy.add(Integer.toString(1500));
				mAccuracy.add(Integer.toString(2000));
				mAccuracy.add(Integer.toString(3000));
				mAccuracy.add(Integer.toString(4000));
			}
			if (retValue == 2) {
				mAccuracy.add(Integer.toString(400));
				mAccuracy.add(Integer.toString(600));
				mAccuracy.add(Integer.toString(800));
				mAccuracy.add(Integer.toString(1000));
				mAccuracy.add(Integer.toString(1500));
				mAccuracy.add(Integer.toString(2000));
				mAccuracy.add(Integer.toString(3000));
				mAccuracy.add(Integer.toString(4000));
			}
			if (retValue == 3) {
				mAccuracy.add(Integer.toString(600));
				mAccuracy.add(Integer.toString(800));
				mAccuracy.add(Integer.toString(1000));
				mAccuracy.add(Integer.toString(1500));
				mAccuracy.add(Integer.toString(2000));
				mAccuracy.add(Integer.toString(3000));
				mAccuracy.add(Integer.toString(4000));
			}
			if (retValue == 4) {
				mAccuracy.add(Integer.toString(800));
				mAccuracy.add(Integer.toString(1000));
				mAccuracy.add(Integer.toString(1500));
				mAccuracy.add(Integer.toString(2000));
				mAccuracy.add(Integer.toString(3000));
				mAccuracy.add(Integer.toString(4000));
			}
			if (retValue == 5) {
				mAccuracy.add(Integer.toString(1000));
				mAccuracy.add(Integer.toString(1500));
				mAccuracy.add(Integer.toString(2000));
				mAccuracy.add(Integer.toString(3000));
				mAccuracy.add(Integer.toString(4000));
			}
			if (retValue == 6) {
				mAccuracy.add(Integer.toString(1500));
				mAccuracy.add(Integer.toString(2000));
				mAccuracy.add(Integer.toString(3000));
				mAccuracy.add(Integer.toString(4000));
			}
			if (retValue == 7) {
				mAccuracy.add(Integer.toString(2000));
				mAccuracy.add(Integer.toString(3000));
				mAccuracy.add(Integer.toString(4000));
			}
			if (retValue == 8) {
				mAccuracy.add(Integer.toString(3000));
				mAccuracy.add(Integer.toString(4000));
			}
			if (retValue == 9) {
				mAccuracy.add(Integer.toString(4000));
			}
		} else {
			mAccuracy.add(Integer.toString(100));
			mAccuracy.add(Integer.toString(200));
			mAccuracy.add(Integer.toString(400));
			mAccuracy.add(Integer.toString(600));
			mAccuracy.add(Integer.toString(800));
			mAccuracy.add(Integer.toString(1000));
			mAccuracy.add(Integer.toString(1500));
			mAccuracy.add(Integer.toString(2000));
			mAccuracy.add(Integer.toString(3000));
			mAccuracy.add(Integer.toString(4000));
		}
		return retValue;
	}
	
	/**
	 * Haversine great-circle distance: the Earth radius is in miles, and the result is turned into
	 * meters with 1609 per mile.
	 */
	private float distFrom(float lat1, float lng1, float lat2, float lng2) {
	    double earthRadius = 3958.75;
	    double dLat = Math.toRadians(lat2-lat1);
	    double dLng = Math.toRadians(lng2-lng1);
	    double a = Math.sin(dLat/2) * Math.sin(dLat/2) +
	               Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) *
	               Math.sin(dLng/2) * Math.sin(dLng/2);
	    // Example: 0.01 degrees of latitude is 0.000174533 radians, times 3958.75 is about 0.691
	    // miles, which times 1609 is about 1112 m.
	    double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
	    double dist = earthRadius * c;

	    int meterConversion = 1609;

	    return (float)(dist * meterConversion);
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// The marker title becomes the active name; it matches the start or stop name only if
		// those titles were used when the markers were added.
		mActivePosName = marker.getTitle();
		
		setDropDownList(mActivePosName);
		// Returning false keeps the map's default tap handling, which opens the marker's info
		// window.
		return false;
	}
}
