/*
 * Lets the user add a location in one of two ways and returns what was collected to its own caller
 * as a RESULT_OK intent, then finishes. The automatic path needs a connected Wi-Fi or mobile
 * network and opens MapActivity. Its extras are passed back nearly unchanged, tagged
 * ACTIVITY_TYPE_AUTOMATIC. The manual path runs in a fixed order. MapDialogTypeActivity's result
 * sets mLocationType, which picks the MapDialogActivity variant. The name dialog's result is then
 * returned together with that saved type, tagged ACTIVITY_TYPE_MANUAL. A rightward fling closes
 * the screen the same way Back does.
 */
package com.mivilia.timesheetgeofence;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

public class AddProjectActivity extends Activity {
    /**
     * Extra key on the returned intent that tells the caller which path produced it; its value is
     * one of the two constants below.
     */
    public static final String INTENT_ACTIVITY_TYPE = "INTENT_ACTIVITY_TYPE";
    public static final String ACTIVITY_TYPE_MANUAL = "ACTIVITY_TYPE_MANUAL";
    public static final String ACTIVITY_TYPE_AUTOMATIC = "ACTIVITY_TYPE_AUTOMATIC";

    /**
     * Request codes passed to startActivityForResult; onActivityResult switches on them to tell
     * the three child screens apart.
     */
    private static final int INTENT_ADD_ACTIVITY_AUTOMATIC = 2;
    private static final int INTENT_ADD_ACTIVITY_GET_NAME_MANUAL = 0;
    private static final int INTENT_ADD_ACTIVITY_GET_TYPE_MANUAL = 1;

    /**
     * Type string returned by the type dialog. It is set before the name dialog starts and read
     * when that dialog's result arrives, so it has to survive recreation in between.
     */
    private String mLocationType;
    private GestureDetectorCompat mDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_project);
        // A screen recreated while the name dialog is open keeps the type that was chosen.
        if (savedInstanceState != null)
            mLocationType = savedInstanceState.getString(MapActivity.INTENT_TYPE);

        setupActionBar();

        mDetector = new GestureDetectorCompat(this, new MyGestureListener());

        Button locButton = (Button)findViewById(R.id.activity_addproject_button_automatic);
        locButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Besides answering yes or no, haveNetworkConnection records the connected network
                // kind in Common.sActiveLocService.
                boolean haveNetwork = haveNetworkConnection();
                if(!haveNetwork){
                    Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.no_network), Toast.LENGTH_LONG);
                    toast.show();
                }else{
                    Intent intent = new Intent(getApplicationContext(), MapActivity.class);
                    // Asks MapActivity to fetch a location (BOUNDLE_VALUE_GET) and return it; the
                    // answer comes back under INTENT_ADD_ACTIVITY_AUTOMATIC.
                    intent.putExtra(MapActivity.KEY_BOUNDLE_LOC, MapActivity.BOUNDLE_VALUE_GET);
                    startActivityForResult(intent, INTENT_ADD_ACTIVITY_AUTOMATIC);
                }
            }
        });

        Button manualButton = (Button)findViewById(R.id.addproject_button_manual);
        manualButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The manual path starts with the type dialog; the name dialog is launched only
                // once this one returns RESULT_OK.
                Intent intent = new Intent(getApplicationContext(), MapDialogTypeActivity.class);
                startActivityForResult(intent, INTENT_ADD_ACTIVITY_GET_TYPE_MANUAL);
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key that onCreate reads back, so the chosen type outlives
        // recreation.
        outState.putString(MapActivity.INTENT_TYPE, mLocationType);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_add_project_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        switch (item.getItemId()) {
            case android.R.id.home:
                // Up returns to the parent screen within the same task; any other item goes to the
                // base class.
                NavUtils.navigateUpFromSameTask(this);
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        // Second manual step. A cancelled name dialog does nothing, so this screen stays open.
        case INTENT_ADD_ACTIVITY_GET_NAME_MANUAL:
                if (resultCode == RESULT_OK) {
                    //Extras
                    String posName = data.getExtras().getString(MapActivity.INTENT_POS_NAME);
                    String incomeType = data.getExtras().getString(MapActivity.INTENT_INCOME_TYPE);
                    String incomeCurrency = data.getExtras().getString(MapActivity.INTENT_INCOME_CURRENCY);
                    String income = data.getExtras().getString(MapActivity.INTENT_INCOME);

                    // An empty name is rejected with a toast; nothing is returned and the user
                    // stays here to start the manual flow again.
                    if(posName.length() == 0){
                        Toast toast = Toast.makeText(this, getString(R.string.no_loc_name), Toast.LENGTH_LONG);
                        toast.show();
                    }else{
                        //Return intent data to caller
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra(MapActivity.INTENT_POS_NAME, posName);
                        returnIntent.putExtra(MapActivity.INTENT_INCOME_TYPE, incomeType);
                        returnIntent.putExtra(MapActivity.INTENT_INCOME_CURRENCY, incomeCurrency);
                        returnIntent.putExtra(MapActivity.INTENT_INCOME, income);
                        // The type comes from the earlier type step, or from saved state, and not
                        // from this dialog's result.
                        returnIntent.putExtra(MapActivity.INTENT_TYPE, mLocationType);
                        returnIntent.putExtra(INTENT_ACTIVITY_TYPE, ACTIVITY_TYPE_MANUAL);
                        setResult(RESULT_OK, returnIntent);
                        finish();
                    }
                }
            break;
        // First manual step: store the chosen type, then ask for the name.
        case INTENT_ADD_ACTIVITY_GET_TYPE_MANUAL:
                if (resultCode == RESULT_OK) {
                    //Extras
                    mLocationType = data.getExtras().getString(MapActivity.INTENT_TYPE);

                    //Reguest for name for location
                    Intent intent = new Intent(this, MapDialogActivity.class);
                    // Only the type "1" asks the name dialog to show the company name field; every
                    // other value passes false.
                    if(mLocationType.equals("1")){
                        //Company
                        intent.putExtra(MapActivity.KEY_BOUNDLE_SHOW_COMPANY_NAME, true);
                    }else{
                        //Project
                        intent.putExtra(MapActivity.KEY_BOUNDLE_SHOW_COMPANY_NAME, false);
                    }
                    startActivityForResult(intent, INTENT_ADD_ACTIVITY_GET_NAME_MANUAL);
                }
            break;
        // Automatic path: MapActivity's name, coordinates, accuracy, type, address and income
        // fields are copied onto the result, plus the automatic tag.
        case INTENT_ADD_ACTIVITY_AUTOMATIC:
                if (resultCode == RESULT_OK) {
                    //Extras
                    String posName = data.getExtras().getString(MapActivity.INTENT_POS_NAME);
                    double lat = data.getExtras().getDouble(MapActivity.INTENT_POS_LAT);
                    double lon = data.getExtras().getDouble(MapActivity.INTENT_POS_LONG);
                    String acc = data.getExtras().getString(MapActivity.INTENT_POS_ACC);
                    String type = data.getExtras().getString(MapActivity.INTENT_TYPE);
                    String address = data.getExtras().getString(MapActivity.INTENT_POS_ADDRESS);
                    String incomeType = data.getExtras().getString(MapActivity.INTENT_INCOME_TYPE);
                    String incomeCurrency = data.getExtras().getString(MapActivity.INTENT_INCOME_CURRENCY);
                    String income = data.getExtras().getString(MapActivity.INTENT_INCOME);

                    //Return intent data to caller
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra(MapActivity.INTENT_POS_NAME, posName);
                    returnIntent.putExtra(MapActivity.INTENT_POS_LAT, lat);
                    returnIntent.putExtra(MapActivity.INTENT_POS_LONG, lon);
                    returnIntent.putExtra(MapActivity.INTENT_POS_ACC, acc);
                    returnIntent.putExtra(MapActivity.INTENT_TYPE, type);
                    returnIntent.putExtra(MapActivity.INTENT_POS_ADDRESS, address);
                    returnIntent.putExtra(MapActivity.INTENT_INCOME_TYPE, incomeType);
                    returnIntent.putExtra(MapActivity.INTENT_INCOME_CURRENCY, incomeCurrency);
                    returnIntent.putExtra(MapActivity.INTENT_INCOME, income);
                    returnIntent.putExtra(INTENT_ACTIVITY_TYPE, ACTIVITY_TYPE_AUTOMATIC);
                    setResult(RESULT_OK, returnIntent);
                    finish();
            }
            break;
        }
    }

    @Override
    public void onBackPressed() {
        //Animate activity change
        finish();
        // Passing 0 for both animations turns off the close transition.
        overridePendingTransition(0, 0);
    }

    /**
     * Turns horizontal flings into navigation. A rightward move of more than 120 px at over 200
     * px/s closes the screen. A leftward fling of the same size is consumed but does nothing.
     */
    class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        private static final int SWIPE_MIN_DISTANCE = 120;
        private static final int SWIPE_THRESHOLD_VELOCITY = 200;

        @Override
        public boolean onDown(MotionEvent event) {
            // Returning true from onDown lets the detector keep tracking the gesture so that
            // onFling can be reported.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
            boolean result = false;

            // right to left swipe
            if(event1.getX() - event2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                result = true;
            }
            else if (event2.getX() - event1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                finish();
                //Animate activity change
                overridePendingTransition(0, 0);
                result = true;
            }

            return result;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event){
      // Every touch goes to the detector first; the framework sees only the base handler's return
      // value.
      this.mDetector.onTouchEvent(event);
      return super.onTouchEvent(event);
    }

    private void setupActionBar() {
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Walks every network the ConnectivityManager reports and returns true if any Wi-Fi or mobile
     * one is connected. When both are connected, each match overwrites Common.sActiveLocService,
     * so the one later in the array wins.
     */
    private boolean haveNetworkConnection() {
        boolean haveConnectedWifi = false;
        boolean haveConnectedMobile = false;

        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] netInfo = cm.getAllNetworkInfo();
        for (NetworkInfo ni : netInfo) {
            if (ni.getTypeName().equalsIgnoreCase("WIFI"))
                if (ni.isConnected()){
                    haveConnectedWifi = true;
                    Common.sActiveLocService = Pos.NETWORK_WIFI;
                }
            if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                if (ni.isConnected()){
                    haveConnectedMobile = true;
                    Common.sActiveLocService = Pos.NETWORK_CELL;
                }
        }
        return haveConnectedWifi || haveConnectedMobile;
    }
}
