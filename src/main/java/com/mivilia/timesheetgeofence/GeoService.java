package com.mivilia.timesheetgeofence;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class GeoService extends Service
    implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener
{
    public static final int     MSG_TICK = 1;
    private Handler             mUIHandler;
    
    private GoogleApiClient     mLocationClient = null;
    private LocationRequest     mLocationRequest = null; 
    private DataBaseHandler     mDBData;
    private DataBasePosHandler  mDBPos;
    private List <Pos>          mPos;
    
    private final IBinder mBinder = new LocalBinder();       
    final Object lock = new Object();
    
    /**
     * Read from smart_tracking_checkbox in initSettings, default true.
     */
    private boolean mSmartTracking = true;
    
    /**
     * In minutes. A start within this time after the previous stop reopens that record.
     */
    private int mDataCorrectionInterval = 5;
    
    
    private static final int MILLISECONDS_PER_SECOND = 1000;

    // Update frequency in seconds
    private static final int UPDATE_INTERVAL_IN_SECONDS = 2*60;
    
    // Update frequency in milliseconds
    private static final long UPDATE_INTERVAL = MILLISECONDS_PER_SECOND * UPDATE_INTERVAL_IN_SECONDS;

    // The fastest update frequency, in seconds
    private static final int FASTEST_INTERVAL_IN_SECONDS = 10;
    
    // A fast frequency ceiling in milliseconds
    private static final long FASTEST_INTERVAL = MILLISECONDS_PER_SECOND * FASTEST_INTERVAL_IN_SECONDS;
    
    
    @Override
    public void onCreate()
    {
        Common.log("Geo onCreate");
        init();
    }
    
    /**
     * Lets a client in the same process get this service instance directly.
     */
    public class LocalBinder extends Binder
    {
        GeoService getService()
        {
            return GeoService.this;
        }
    }
    @Override
    public IBinder onBind(Intent intent)
    {
        Common.log("Geo onBind");
        return mBinder;   
    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        Common.log("Geo onDestroy");
        // A new start runs init(), which connects a new client and shows the notification again.
        stopTracking();
        removeNotification();
        // The handlers are cleared here. onLocationChanged recreates them through createDB, but
        // the manual start and stop methods do not.
        mDBPos = null;
        mDBData = null;
    }
    
    @Override
    public void onStart(Intent intent,int startId) 
    {
        super.onCreate();
        Common.log("Geo onStart");
        init();
    }


    public void registerUIHandle(Handler handle)
    {
        mUIHandler = handle;
    }
    
    /**
     * Replaces the location client with a new one, so updates are requested again once it
     * connects.
     */
    public void triggerLocationUpdate()
    {
        Common.log("GeoService triggerLocationUpdate");
        stopTracking();
        startTracking();
    }
    
    public void updateSettings()
    {
        initSettings();
    }

    
    /**
     * Acts on the first position whose name matches. If no name matches, nothing happens.
     */
    public void stopManualTracking(String posName)
    {
        synchronized( lock)
        {
            List<Pos> posList = mDBPos.getAllPos();
            Pos p;
            if( posList != null)
            {
                for( int i=0; i<posList.size(); i++)
                {
                     p  = posList.get(i);
                     
                     if( p.getName().equals(posName))
                     {
                         Common.log("GeoService Manual Stop Tracking: "+p.getName());
                         storeDataInDB( false, p, false);
                         return;
                     }   
                }
            }
        }
    }
    
    /**
     * Acts on the first position whose name matches. If no name matches, nothing happens.
     */
    public void startManualTracking(String posName)
    {
        /*
         * Todo - start tracking should not be applicable for transpos
         */
        synchronized( lock)
        {
            List<Pos> posList = mDBPos.getAllPos();
            Pos p;
            if( posList != null)
            {
                for( int i=0; i<posList.size(); i++)
                {
                    p  = posList.get(i);
                     
                     if( p.getName().equals(posName))
                     {
                         Common.log("GeoService Manual Start Tracking: "+p.getName());
                         storeDataInDB( true, p, false);
                         return;
                     }   
                }
            }
        }
    }
    
    
    
    
    @Override
    public void onLocationChanged(Location location)
    {
        // Location callbacks, manual start/stop and init share this lock, so the position and data
        // state is never changed by two of them at once.
        synchronized( lock)
        {
            try 
            {
                double lat = location.getLatitude();
                double lon = location.getLongitude();
                Common.log("GeoService OnLocationChanged");
                // onDestroy clears the handlers, and this recreates them before the database is
                // read.
                createDB();
                mPos = mDBPos.getAllPos();
                if( mPos != null)
                {
                    for( int i=0; i<mPos.size(); i++)
                    {
                         Pos p  = mPos.get(i);
                         
                         // Runs before the geofence checks, so a record opened on an earlier day
                         // is split before it can be closed or extended.
                         adjustDayWraparound(p);
                         uploadToServer(p, lat, lon);
                         
                         // Positions with an empty latitude or longitude are skipped.
                         if( p.getLat().length()>0 && p.getLon().length()>0)
                         {
                             if( p.getNetwork().equals(Pos.NETWORK_TRAN))
                             {
                                 stateTransition( p, lat, lon);
                             }
                             else 
                             {
                                 stateLocation( p, lat, lon);
                             }
                         }
                    }
                }
            } 
            catch(Exception e)
            {
                Common.logError("GeoService onLocationChanged " +e.toString());
            }
        }
    }
    
    @Override
    public void onConnectionFailed(ConnectionResult result)
    {
        Common.logError("GeoService onConnectionFailed");
    }
    
    @Override
    public void onConnected(Bundle connectionHint)
    {
        Common.log("GeoService onConnected");
        // Requests balanced-power updates every 120000 ms (2 × 60 × 1000), accepting them no
        // faster than every 10000 ms.
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        mLocationRequest.setInterval(UPDATE_INTERVAL);
        mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
        LocationServices.FusedLocationApi.requestLocationUpdates(mLocationClient,mLocationRequest,this); 
    }
    
    @Override
    public void onConnectionSuspended(int cause)
    {
       Common.log("GeoService onConnectionSuspended");
    }
    
   private void uploadToServer(Pos p, double lat, double lon)
   {
       try
       {
           SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
           String newDate = sdf.format(new Date());
            
           String reserved = p.getUploadToServerTimeStamp();
           if( reserved.length() >0)
           {
              String currentDate = reserved.substring(0, 8);
              if( !newDate.equals(currentDate))
              {
                  if( isLoggingEnabled())
                  {
                      String tempReserved = reserved.substring(8);
                      tempReserved = newDate + tempReserved;
                      p.setUploadToServerTimeStamp(tempReserved);
                      mDBPos.updatePos(p);
                      reserved = p.getUploadToServerTimeStamp();
                      String locationType =  reserved.substring( 9, 10);
                      String locAddress =  reserved.substring( reserved.lastIndexOf( ":")+1);
                      String locCountry =  locAddress.substring(locAddress.lastIndexOf(",")+1).trim();
                      
                      String incomeString =  reserved.substring( reserved.indexOf( ":")+1);
                      incomeString =  incomeString.substring( incomeString.indexOf( ":")+1);
                      incomeString =  incomeString.substring( 0, incomeString.indexOf( ":"));
                      String userData = "0,0";
                      
                      try
                      {
                          SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
                          String profession = settings.getString("PREFS_KEY_PROFESSION", "temp");
                          String age = settings.getString("PREFS_KEY_USER_AGE", "temp");
                          userData = profession+","+age;
                      }
                      catch( Exception e)
                      {
                          
                      }

                      String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID); 
                            
                      List <Long> ids = mDBData.getDataIdWithDate( p.getName(), currentDate );
                      for( int i=0; i< ids.size(); i++)
                      {
                          long   id = ids.get(i);
                          Data d = mDBData.get((int)id);
                          String startTime = d.getStart(); // yyyyMMddHHmmss
                          String stopTime = d.getStop();
                          
                          String dur = getDuration(d);  // stop time minus start time, in minutes

                          if( dur.length() > 0)
                          {
                              if( locCountry.length() == 0) locCountry ="temp";
                              if( locAddress.length() == 0) locAddress ="temp";
                              if( startTime.length() == 0) startTime ="temp";
                              if( stopTime.length() == 0) stopTime ="temp";
                              if( dur.length() == 0) dur ="temp";
                              
                              new HTTPThread( androidId, TimesheetActivity.sVersionShort, "temp", p.getName(), locationType, locCountry, locAddress, 
                                      p.getLat(), p.getLon(), p.getAcc(), startTime, stopTime, dur, "A", incomeString, userData).start();
                          }
                      }
                  }
              }

           }
       }
       catch(Exception e)
       {
           Common.logError( "UploadToServer "+e.toString());
       }
    }
    
    private void stateLocation( Pos p, double lat, double lon)
    {
        try
        {
            int distance     = (int)(distFrom( Float.parseFloat(p.getLat()), Float.parseFloat(p.getLon()), (float)lat, (float)lon) );
            int maxDistance  = Integer.parseInt( p.getAcc());
            // The distance is truncated to whole metres. A negative radius is treated as its
            // absolute value.
            if( distance <= Math.abs(maxDistance))
            {
                //tracking requiered
                if( p.getDataId() == 0)
                {
                    /*
                     * Note - if tracked flag = true and not dataid!
                     * Hence checked dataId first.
                     */
                    Common.log("GeoService Start Tracking: "+p.getName()+" dist: "+Integer.toString(distance));
                    // start autotracking
                    storeDataInDB( true, p, true);
                }
                else
                {
                    //update correct
                    Data d = mDBData.get(p.getDataId());
                    d.setTrackingMode(Data.TRACKING_AUTOMATIC);
                    mDBData.update(d);
                    if( mUIHandler != null)
                        mUIHandler.sendEmptyMessage(8);
                }
            }
            else
            {
                if( p.getDataId()>0 )
                {
                    Data d = mDBData.get(p.getDataId());
                    // Leaving the radius closes only automatic records. A manual record stays open
                    // until stopManualTracking is called.
                    if( d.getTrackingMode().equals(Data.TRACKING_AUTOMATIC))
                    {
                        Common.log("GeoService Stop Tracking: "+p.getName()+" dist: "+Integer.toString(distance));
                        // stop auto tracking
                        storeDataInDB( false, p, true);
                    }
                }
            }
        } catch(Exception e)
        {
            Common.logError( "GeoService stateLocation "+e.toString());
        }   
    }
    
    /**
     * A TRAN position goes through three states. STATE_TRANS_START means waiting to arrive at the
     * start point, STATE_TRANS_START_LOC means inside the start radius, and STATE_TRANS_TRACKING
     * means the start point has been left and a travel record is open. Parse errors are not caught
     * here, so they end the loop over the remaining positions in onLocationChanged.
     */
    private void stateTransition( Pos p, double lat, double lon)
    {
        int                state     = p.getTransitionState();
        
        switch( state)
        {
            case Pos.STATE_TRANS_START:
            {
                int distance     = (int)(distFrom( Float.parseFloat(p.getLat()), Float.parseFloat(p.getLon()), (float)lat, (float)lon) );
                int maxDistance  = Integer.parseInt( p.getAcc());
                
                if( distance <= Math.abs(maxDistance))
                {
                    p.setTransitionState(Pos.STATE_TRANS_START_LOC);
                    mDBPos.updatePos(p);
                }
                
                // For a bi-directional route, arriving at the transition point swaps the two ends.
                // The trip back then runs through the same states with the roles reversed.
                boolean isBi    = Pos.stringToBool( p.getTransitionBiDir());
                if( isBi)
                {
                    String transLat = p.getTransitionLat();
                    String transLon = p.getTransitionLon();
                    String transAcc = p.getTransitionAcc();
                    
                    distance     = (int)(distFrom( Float.parseFloat(transLat), Float.parseFloat(transLon), (float)lat, (float)lon) );
                    maxDistance  = Integer.parseInt( transAcc);

                    if( distance <= Math.abs(maxDistance))
                    {
                        swapStartAndTransPos( p);
                        p.setTransitionState(Pos.STATE_TRANS_START_LOC);
                        mDBPos.updatePos(p);
                    }
                    
                }
            }
            break;
            case Pos.STATE_TRANS_START_LOC:
            {
                int distance     = (int)(distFrom( Float.parseFloat(p.getLat()), Float.parseFloat(p.getLon()), (float)lat, (float)lon) );
                int maxDistance  = Integer.parseInt( p.getAcc());
                if( distance > Math.abs(maxDistance) )
                {
                    // The state is saved before storeDataInDB, because that method stores this
                    // same Pos object again with the data id it assigns.
                    p.setTransitionState(Pos.STATE_TRANS_TRACKING);
                    mDBPos.updatePos(p);
                    storeDataInDB( true, p, true);
                }
            }
            break;
            case Pos.STATE_TRANS_TRACKING:
            {
                int distance     = (int)(distFrom( Float.parseFloat(p.getLat()), Float.parseFloat(p.getLon()), (float)lat, (float)lon) );
                int maxDistance  = Integer.parseInt( p.getAcc());
                if( distance <= Math.abs(maxDistance))
                {
                    p.setTransitionState(Pos.STATE_TRANS_START_LOC);
                    mDBPos.updatePos(p);
                    // Coming back into the start radius before reaching the destination discards
                    // the travel record instead of closing it.
                    deleteTransitionDataInDB( p);
                }
                else
                {
                    String transLat = p.getTransitionLat();
                    String transLon = p.getTransitionLon();
                    String transAcc = p.getTransitionAcc();
                    
                    distance     = (int)(distFrom( Float.parseFloat(transLat), Float.parseFloat(transLon), (float)lat, (float)lon) );
                    maxDistance  = Integer.parseInt( transAcc);
                    
                    if( distance <= Math.abs(maxDistance))
                    {
                        // Reaching the destination closes the travel record. storeDataInDB also
                        // sets the state to 0.
                        p.setTransitionState(Pos.STATE_TRANS_START);
                        mDBPos.updatePos(p);
                        storeDataInDB( false, p, true);
                    }
                }
            }
            break;
        }
    }
    
    /**
     * Deletes the open record of a TRAN position and marks the position untracked, then sends
     * message 8 so the UI refreshes.
     */
    private void deleteTransitionDataInDB( Pos p)
    {
        int id = p.getDataId();
        
        mDBData.delete(id);    // drop this data

        p.setTracked( Pos.boolToString(false)); //set as before
        mDBPos.updatePos(p);
        
        if( mUIHandler != null)
            mUIHandler.sendEmptyMessage(8);   // trigger local base for update
    }
    
    /**
     * Swaps the coordinates, the radius and the start/stop names between the start point and the
     * transition point, then stores the position.
     */
    private void swapStartAndTransPos( Pos p)
    {
        try
        {
            String transLat = p.getTransitionLat();
            String transLon = p.getTransitionLon();
            String transAcc = p.getTransitionAcc();
            
            String lat = p.getLat();
            String lon = p.getLon();
            String acc = p.getAcc();
            
            String startName = p.getTransitionStartName();
            String stopName = p.getTransitionStopName(); 
            
            p.setLat(transLat);
            p.setLon(transLon);
            p.setAcc(transAcc);
            
            p.setTransitionLat(lat);
            p.setTransitionLon(lon);
            p.setTransitionAcc(acc);
            
            p.setTransitionStartName(stopName);
            p.setTransitionStopName(startName);
            mDBPos.updatePos(p);
        } catch(Exception e)
        {
            Common.logError( "GeoService swapStartAndTransPos "+e.toString());
        }
    }
    
    /**
     * Splits a record that is still open from an earlier day. For example, a start on day D at
     * 22:10 seen on day D+1 is closed at D 23:59:59, and a new record opens at D+1 00:00:00 with
     * the same tracking mode. Only the day-of-month digits (index 6 to 8) of the timestamps are
     * compared.
     */
    private void adjustDayWraparound(Pos p)
    {
        try
        {
            if( p.getDataId() > 0)
            {
                Data d = mDBData.get( p.getDataId());
                
                String now = Common.getTimeStamp();  // yyyyMMddHHmmss
                String start = d.getStart();
                String todayDay = now.substring(6, 8);
                String startDay = start.substring(6, 8);
                
                if( startDay.equals(todayDay) == false)
                {
                    if( p.getTransitionStartName().equals(""))
                    {
                        // not a tranposition
                        
                        // close today
                        String stopTime = start.substring( 0, 8) + "235959";
                        d.setStop(stopTime); 
                        mDBData.update(d);    
                        
                        // start new
                        String trackingMode = d.getTrackingMode();
                        String startTime = now.substring( 0, 8) + "000000";
                        Data d_new = new Data( 0, p.getName(), startTime, "", trackingMode);
                        int id = (int)mDBData.add( d_new);
                        
                        // The position is only linked to the new record once it can be read back.
                        // Otherwise the position keeps pointing at the record that was just
                        // closed.
                        if( mDBData.get(id) == null) //safety precaution - all the dat has to be here.
                        {
                            Common.log("GeoService adjustDayWraparound - could not extract data abort!");
                        }
                        else
                        {
                            p.setTracked(Pos.boolToString(true));
                            p.setDataId(id);
                            mDBPos.updatePos(p);
                        }
                    }
                    else
                    {
                        // transposition
                        
                        if( p.getTransitionState() == Pos.STATE_TRANS_TRACKING)
                        {
                            // transition state is 2 - the TO position is not valid anymore.
                            //as the day has wrapped around. LOC1 -> LOC2
                            p.setTransitionState(Pos.STATE_TRANS_START);
                            mDBPos.updatePos(p);
                            deleteTransitionDataInDB( p);
                        } 
                    }
                }
            }
        } catch(Exception e)
        {
            Common.logError( "GeoService adjustDayWraparound "+e.toString());
        }
    }
    
    
    private void createDB()
    {
        if( mDBPos == null || mDBData == null)
        {
            Common.log("GeoService DB Created");
            mDBPos = new DataBasePosHandler(this);
            mDBData = new DataBaseHandler(this);
        }
    }
    
    /**
     * The handlers are created before the location client is built, so callbacks find them.
     * Stopping before starting leaves only one client registered. Both onCreate and onStart run
     * this, so every start command rebuilds the client.
     */
    private void init()
    {
        synchronized( lock)
        {
            Common.debugInit(this);
            createDB();
            stopTracking(); 
            startTracking();
            initSettings();
        }
    }
   
    /**
     * Location updates are requested in onConnected, not here, because the client is not yet
     * connected when connect() returns.
     */
    private void startTracking()
    {
        mLocationClient = new GoogleApiClient.Builder(this)
            .addConnectionCallbacks(this)
            .addOnConnectionFailedListener(this)
            .addApi(LocationServices.API)
            .build();
        mLocationClient.connect(); 
    }
    
    private void stopTracking()
    {
        // Updates are removed only from a connected client. Exceptions are ignored, so a failed
        // stop does not block the restart that follows.
        if( mLocationClient != null)
        {
            try {
                if( mLocationClient.isConnected())
                {
                    LocationServices.FusedLocationApi.removeLocationUpdates(mLocationClient,this);
                }
                mLocationClient.disconnect();
                mLocationClient = null; 
            }
            catch( Exception e) {}
        }  
    }
    
    
    /**
     * startTime true opens a record and false closes the one in dataId. startAutomaticTracking
     * selects the TRACKING_AUTOMATIC or TRACKING_MANUAL mode.
     */
    private void storeDataInDB( boolean startTime, Pos p, boolean startAutomaticTracking)
    {
        try
        {
            String trackingMode;
            Common.log( "GeoServicew storeDataInDB startTime: "+ Pos.boolToString( startTime));
            
            if( startTime)
            {
                // With smart tracking off, every start creates a new record.
                if( mSmartTracking && locationFalseFixCorrection( p, startAutomaticTracking)) 
                {
                    // detected false fix within the correction interval.
                    // fix has been updated. return
                    Common.log("GeoServicew storeDataInDB locationFalseFixCorrection return!");
                }
                else
                {
                
                    String start = Common.getTimeStamp(); // yyyyMMddHHmmss
                    
                    //check for local base sanity
                    if( !dbLocSanity( p,startAutomaticTracking))
                    {
                        //trigger starting time
                        
                        if( startAutomaticTracking)
                            trackingMode = Data.TRACKING_AUTOMATIC;    
                        else
                            trackingMode = Data.TRACKING_MANUAL;
                        
                        Data d = new Data( 0, p.getName(), start, "", trackingMode);
                        int id = (int)mDBData.add( d);
                        
                        // Reading the record back confirms it was stored before the position is
                        // marked tracked and linked to it.
                        if( mDBData.get(id) == null) //safety precaution - all the dat has to be here.
                        {
                            Common.log("GeoService storeDataInDB - could not extract data abort!");
                        }
                        else
                        {
                            p.setTracked(Pos.boolToString(true));
                            p.setDataId(id);
                            mDBPos.updatePos(p);
                            
                            // DEBUG 
                            Common.log("GeoServicew storeDataInDB start tracking");
                        
                            // The UI message (8) is sent only after the stored position reads back
                            // as tracked.
                            Pos tempPos = mDBPos.getPos((int)p.getID());
                            if( tempPos != null && Pos.stringToBool(tempPos.getTracked()))
                            {
                                if( mUIHandler != null)
                                    mUIHandler.sendEmptyMessage(8);
                            }
                            else
                            {
                                Common.logError("Geoservice storeDataInDB - could not extract pos abort");
                            }
                        }
                    }
                } 
            } 
            else
            {
                String stop = Common.getTimeStamp(); // yyyyMMddHHmmss
                int id = p.getDataId();

                Data d = mDBData.get(id);
                // A missing record is logged, but the position is still reset below, so it is no
                // longer shown as tracked.
                if( d==null)
                {
                    Common.logError("GeoService StoreDataInDB - Invalid Position no Data");
                }
                else
                {
                    d.setStop(stop);
                    mDBData.update(d);
                
                    d = mDBData.get(id);
                    if( d == null || !d.getStop().equals(stop))
                    {
                        Common.logError("GeoService storeDataInDB - stop time - stop time not matching");
                        // Returning here leaves the position marked tracked, still pointing at the
                        // record whose stop could not be confirmed.
                        return;
                    }
                }
                
                
                // used for checking for false fixes
                p.setTransitionState(Pos.STATE_TRANS_START);                
                p.setTracked( Pos.boolToString(false));
                // prevDataId keeps the closed record, so locationFalseFixCorrection can reopen it
                // if a start follows within the correction interval.
                p.setPrevDataId(id);
                mDBPos.updatePos(p);
                
                // DEBUG
                Common.log("GeoService storeDataInDB stop tracking");

                Pos tempPos = mDBPos.getPos((int)p.getID());
                if( tempPos != null && !Pos.stringToBool(tempPos.getTracked()))
                {
                    if( mUIHandler != null)
                        mUIHandler.sendEmptyMessage(8);
                }
                else
                {
                    Common.log("GeoService storeDataInDB - stop time - could not extract pos abort");
                }
            }
        } catch(Exception e)
        {
            Common.logError( "GeoService storeDataInDB Exception: "+ e.toString());
        }
    }
    
    /**
     * Returns true only when the previous record of this position was reopened, which tells
     * storeDataInDB not to create a new one. A prevDataId of 0 means there is no previous record,
     * so nothing is reopened.
     */
    private boolean locationFalseFixCorrection(Pos p, boolean startAutomaticTracking) 
    {
        boolean falseFix = false;
          
        try
        {
            Common.log("GeoService locationFalseFixCorrection enter");
            
            int prevDataId = p.getPrevDataId();
            if( prevDataId==0)
            {
                falseFix = false;
            }
            else
            {
                Data d = mDBData.get( prevDataId);
                String dataTimeStamp = d.getStop(); // yyyyMMddHHmmss
                String todayTimeStamp = Common.getTimeStamp();
               
                Calendar dateCal = Common.StringToCalendar(dataTimeStamp);
                Calendar todayCal = Common.StringToCalendar(todayTimeStamp);
                
                dateCal.add(Calendar.MINUTE, mDataCorrectionInterval);
                long longDateMillis     =   dateCal.getTimeInMillis();
                long longTodayMillis    =   todayCal.getTimeInMillis();
                
                // The previous record counts as a false stop when it ended no more than
                // mDataCorrectionInterval minutes ago. For example, a stop at 3:55 plus 5 minutes
                // is 4:00, so a new start at 3:58, or at exactly 4:00, reopens it instead of
                // creating a record.
                if( longDateMillis >= longTodayMillis) // 4:00 > 3:58
                    falseFix = true;
               
                if( falseFix)
                {
                    fixIncorrectFix( p, d, startAutomaticTracking);
                }
            }
        } catch( Exception e)
        {
            Common.logError( "GeoService locationFixCorrection: "+e.toString());
        }
        return falseFix;
    }
      
    /**
     * An empty stop marks a record as open. This turns a closed record back into the running one
     * and points the position at it, so tracking resumes with the original start time.
     */
    private void fixIncorrectFix( Pos p, Data d, boolean startAutomaticTracking)
    {
        String trackingMode;
        if( startAutomaticTracking)
            trackingMode = Data.TRACKING_AUTOMATIC;    
        else
            trackingMode = Data.TRACKING_MANUAL;
        
        d.setTrackingMode(trackingMode);
        d.setStop(""); 
        mDBData.update(d);
                        
        //update pos
        p.setTracked(Pos.boolToString(true));
        int id = (int)d.getID();
        p.setDataId(id);
        mDBPos.updatePos(p);
        
        if( mUIHandler != null)
            mUIHandler.sendEmptyMessage(8);

        
        Common.log("GeoService locationFalseFixCorrection update DB");
    }
    
    /**
     * Both settings default to true when missing. The notification is shown or removed on every
     * call, so a change in settings takes effect through updateSettings.
     */
    private void initSettings()
    {
        try 
        {
            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
            mSmartTracking = sharedPrefs.getBoolean( "smart_tracking_checkbox", true);
            
            boolean notifications = sharedPrefs.getBoolean( "show_notification_checkbox", true);
            
            if( notifications)
                showNotification();
            else
                removeNotification(); 
        }
        catch( Exception e)
        {
            Common.logError( "GeoService readSettings: "+e.toString());
        }
    }
    
    private boolean isLoggingEnabled()
    {
        boolean retVal = true;
        try
        {
            retVal = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("settings_log_to_server", true);
        }
        catch( Exception e)
        {
            Common.logError("GeoService isLoggingEnabled: "+e.toString());
        }
        
        return retVal;
    }
    
    /**
     * Haversine distance with the earth radius in miles (3958.75), converted at 1609 m per mile.
     * For example, 0.001 degree of latitude gives about 0.0691 miles, which is about 111 m. The
     * inputs are floats, so coordinates keep only about 7 significant digits.
     */
    private float distFrom( float lat1, float lng1, float lat2, float lng2)
    {
        double earthRadius = 3958.75;
        double dLat = Math.toRadians(lat2-lat1);
        double dLng = Math.toRadians(lng2-lng1);
        double a = Math.sin(dLat/2) * Math.sin(dLat/2) +
                   Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) *
                   Math.sin(dLng/2) * Math.sin(dLng/2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
        double dist = earthRadius * c;

        int meterConversion = 1609;

        return (float)(dist * meterConversion);
    }
    
    private void showNotification()
    {
        NotificationCompat.Builder builder =  new NotificationCompat.Builder(this)
            .setSmallIcon(R.drawable.location_place)
            .setContentTitle(getString( R.string.app_name))
            .setContentText(getString( R.string.notification_text));
        
        // Ongoing, so the user cannot swipe it away while the service runs.
        builder.setOngoing(true);
        
        Intent notificationIntent = new Intent(this, MainActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(this,0, notificationIntent,
            PendingIntent.FLAG_UPDATE_CURRENT);
        
        builder.setContentIntent(contentIntent);
        
        NotificationManager notificationManager = (NotificationManager)
            getSystemService(Context.NOTIFICATION_SERVICE);
        
        // Uses the same id 1 that removeNotification cancels.
        notificationManager.notify( 1, builder.build());
    }
    
   private void removeNotification()
   {
       NotificationManager notificationManager = (NotificationManager)
       getSystemService(Context.NOTIFICATION_SERVICE);
       
       notificationManager.cancel(1);
   }
   
   private String getDuration(Data d)
   {
       String s = "";
       try
       {
           String startTime = d.getStart();
           String stopTime = d.getStop();
          
           // Dates count too, so a record past midnight is sent with its whole length. A stop
           // shorter than 12 characters throws, and no duration is given.
           int duration = Common.minutesBetween(startTime, stopTime);
           
           s = String.valueOf(duration);
       } catch (Exception e)
       {
       
       }
       return s;
   }
   
   @SuppressLint("SimpleDateFormat")
   private void storeDummyData()
   {
       SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
       String stamp = sdf.format(new Date());
       
       Pos p = new Pos( 0, "a", "0", "0", "0", Pos.boolToString(false), 0, 0, Pos.NETWORK_WIFI, "", Pos.boolToString(false), 0, "", "", "", "", "");
       mDBPos.addPos(p);
       
       Data d =  new Data( 0, "a", stamp+"000500", stamp+"001500", "");
       mDBData.add(d);
       
       Data d1 =  new Data( 0, "a", stamp+"003000", stamp+"004000", "");
       mDBData.add(d1);
       
       Pos p1 = new Pos( 0, "b", "0", "0", "0", Pos.boolToString(true), 0, 0, Pos.NETWORK_CELL, "", Pos.boolToString(false), 0, "", "", "", "", "");
       mDBPos.addPos(p1);
       
       Data d2 =  new Data( 0, "b", stamp+"001500", stamp+"002000", "");
       mDBData.add(d2);
       
       Data d3 =  new Data( 0, "b", stamp+"004500", "", "");
       mDBData.add(d3);
   }
   
   /**
    * Runs before a new record is started. A non-zero dataId at that point means a record is
    * already linked to the position, so that record is deleted and the position is reset first.
    * Returning true stops the caller from adding a record.
    */
   private boolean dbLocSanity( Pos p, boolean startAutomaticTracking)
   {
       /*
        * Fail safe function used to reset all parameters to default if something goes wrong.
        */
       boolean retValue  = false;
       
       int id = p.getDataId();
       
       if( id != 0)
       {
           // identified error - wrong state / wrong data saved.
           
           // will occur after brute force exit in devolpment mode.
           
           Common.logError("GeoService storeDataInDB Sanity 1 - Data id: "+Long.toString(id));
           
           Data d = mDBData.get(id);
           if( d == null)
           {
               // allready deleted
           }
           else
           {
               // delete obsolete data object
               mDBData.delete(d);
               
               d = mDBData.get(id);
               if ( d != null)
               {
                   Common.logError("GeoService storeDataInDB Sanity 1 -Could not delete id abort"+Long.toString(id));
                   return true;
               }
           }
           
           // reset position object
           p.setTracked( Pos.boolToString(false)); //set as before
           p.setPrevDataId(0);
           mDBPos.updatePos(p);
           
           Pos tempPos = mDBPos.getPos((int)p.getID());
           if( !(tempPos != null && tempPos.getDataId() == 0))
           {
               Common.logError("GeoService storeDataInDB Sanity 1 - Could not retreive pos abort "+Long.toString(id));
               return true;
           }
       }
       
       // Last sanity check - no two object data with same start time and no minus time.
       retValue = dbSanityStopAndStartTime( p, startAutomaticTracking);
       return retValue;
   }
   
   
   /**
    * Returns true only when an existing record was reused, so the caller creates no new record.
    * Only list indices 0 to 19 are examined, in the order getAllPosData returns them. A record
    * whose start shares the current minute (yyyyMMddHHmm) is reopened. Any record still open
    * (empty stop) is closed at the current time, so at most one record per position stays open.
    */
   private boolean dbSanityStopAndStartTime(Pos p, boolean startAutomaticTracking)
   {
       boolean returnValue = false;
       String stamp = Common.getTimeStamp().substring(0, 12);
        
       List <Data> list = mDBData.getAllPosData( p.getName());
       
       String str;
       int count = list.size();

       if( count>20)
           count = 20;
       
       for( int i=count-1; i>=0; i--)
       {
           str = list.get(i).getStart();
           str    = str.substring( 0, 12);
           String stop = list.get(i).getStop();
                           
           if( str.equals( stamp))
           {
               Common.log("GeoService storeDataInDB Sanity 2 - Same start time. continue old data object -"+p.getName());
               fixIncorrectFix( p,list.get(i), startAutomaticTracking);
               return true;
           }
           else if( stop.length()==0 || stop.equals(""))
           {
               Common.logError("GeoService storeDataInDB Sanity 3 - No stop time detected adding -  name: "+p.getName()+ "Time: "+Common.getTimeStamp());
               String stopStamp = Common.getTimeStamp();
               list.get(i).setStop(stopStamp);
               
               int nbrUpdateRows = mDBData.update( list.get(i));
               Data d = mDBData.get( (int)list.get(i).getID());
               if( d==null || nbrUpdateRows==0 || !d.getStop().equals(stopStamp))
               {
                   Common.logError("GeoService storeDataInDB Sanity 3 - could not retreive data object");
               }
           }
       }      
       return returnValue;
   }
   
}
