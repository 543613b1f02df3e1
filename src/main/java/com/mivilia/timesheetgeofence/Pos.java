/*
 * Plain data holder for one tracked location. It stores name, coordinates and accuracy as text, a
 * tracking flag, two data record ids, the network source, an upload time stamp, and the state of a
 * transition between two locations. The fields are package-private, so classes in this package can
 * read them directly as well as through the accessors. Boolean flags are kept as strings and
 * converted with boolToString and stringToBool.
 */
package com.mivilia.timesheetgeofence;

public class Pos {

	// transitions states
	public final static int STATE_TRANS_START 		= 0;
	/**
	 * The three transition states are stored in mTransitionState. A Pos made with the no-argument
	 * constructor starts at 0, which is STATE_TRANS_START.
	 */
	public final static int STATE_TRANS_START_LOC	= 1;
	public final static int STATE_TRANS_TRACKING 	= 2;


	/**
	 * mId is a long, but the full constructor takes an int, so ids set there stay within int
	 * range. setID accepts the full long range.
	 */
	long 	mId;
	String 	mName;
	String 	mLat;
	String 	mLon;
	String 	mAcc;
	/**
	 * Holds the text "true" or "false", which is read back with stringToBool.
	 */
	String	mTracking;
	int		mDataId;
	int		mPrevDataId;
	String 	mNetwork;
	String	mUploadToServerTimeStamp;
	String	mTransitionBiDirection;
	int		mTransitionState;
	String	mTransitionStartName;
	String	mTransitionStopName;
	String	mTransitionLat;
	String	mTransitionLon;
	String	mTransitionAcc;

	// support transition
	public Pos(int id, String name, 
			String lat, String lon, 
			String acc, String tracking, 
			int dataId, int prevDataId, 
			String network, String upload,
			String biDir, int transitionState, 
			String transitionStartName, String transitionStopName,
			String transitionLat, String transitionLon, 
			String transitionAcc){
		mId = id;
		mName = name;
		mLat =  lat;
		mLon = lon;
		mAcc = acc;

		mTracking = tracking;
		mDataId = dataId;
		mPrevDataId = prevDataId;
		mNetwork = network;
		mUploadToServerTimeStamp = upload;

		mTransitionBiDirection = biDir;
		mTransitionState = transitionState;
		mTransitionStartName = transitionStartName;
		mTransitionStopName = transitionStopName;
		mTransitionLat = transitionLat;
		mTransitionLon = transitionLon;
		mTransitionAcc = transitionAcc;
	}



	/**
	 * Leaves every String field null and every number 0. Callers fill it through the setters.
	 */
	public Pos(){

	}

	public long getID(){
		return this.mId;
	}

	public void setID(long id){
		this.mId = id;
	}

	public String getName(){
		return this.mName;
	}

	public void setName(String name){
		this.mName = name;
	}

	public String getLat(){
		return this.mLat;
	}

	public void setLat(String lat){
		this.mLat = lat;
	}

	public String getLon(){
		return this.mLon;
	}

	public void setLon(String lon){
		this.mLon = lon;
	}

	public String getAcc(){
		return this.mAcc;
	}

	public void setAcc(String acc){
		this.mAcc = acc;
	}

	public String getTracked(){
		return this.mTracking;
	}

	/**
	 * Turning tracking off clears mDataId, and turning it on clears mPrevDataId. The other id is
	 * kept in each case. Any text other than a case-insensitive "true" counts as off.
	 */
	public void setTracked(String track){
		boolean isTracked = stringToBool(track);
		if (!isTracked) {
			mDataId = 0;
		} else {
			mPrevDataId = 0;
		}
		this.mTracking = track;
	}
	
	public int getDataId(){
		return this.mDataId;
	}

	public void setDataId(int id){
		this.mDataId = id;
	}
	
	public int getPrevDataId(){
		return this.mPrevDataId;
	}

	public void setPrevDataId(int id){
		this.mPrevDataId = id;
	}
	
	public String getNetwork(){
		return this.mNetwork;
	}

	public void setNetwork(String n){
		this.mNetwork = n;
	}

	public String getUploadToServerTimeStamp(){
		return this.mUploadToServerTimeStamp;
	}

	public void setUploadToServerTimeStamp(String res){
		this.mUploadToServerTimeStamp = res;
	}
	
	public String getTransitionBiDir(){
		return this.mTransitionBiDirection;
	}
	
	public void setTransitionBiDir(String biDir){
		this.mTransitionBiDirection = biDir;
	}
	
	public int getTransitionState(){
		return this.mTransitionState;
	}

	public void setTransitionState(int state){
		this.mTransitionState = state;
	}
	
	public String getTransitionStartName(){
		return this.mTransitionStartName;
	}

	public void setTransitionStartName(String name){
		this.mTransitionStartName = name;
	}
	
	public String getTransitionStopName(){
		return this.mTransitionStopName;
	}

	public void setTransitionStopName(String name){
		this.mTransitionStopName = name;
	}
	
	public String getTransitionLat(){
		return this.mTransitionLat;
	}
	
	public void setTransitionLat(String lat){
		this.mTransitionLat = lat;
	}
	
	public String getTransitionLon(){
		return this.mTransitionLon;
	}
	
	public void setTransitionLon(String lon){
		this.mTransitionLon = lon;
	}
	
	public String getTransitionAcc(){
		return this.mTransitionAcc;
	}
	
	public void setTransitionAcc(String acc){
		this.mTransitionAcc = acc;
	}
	
	public static String boolToString(boolean b){
		return Boolean.toString(b);
	}

	/**
	 * Uses Boolean.parseBoolean, so "TRUE" gives true, while "yes", "1" and null give false.
	 */
	public static boolean stringToBool(String s){
		return Boolean.parseBoolean(s); 
	}

	
	/**
	 * Text constants that can be stored in the network field.
	 */
	public final static String NETWORK_CELL = "Cell";
	public final static String NETWORK_MANUAL = "MANUAL";
	public final static String NETWORK_WIFI = "WiFi";
	public final static String NETWORK_TRAN = "TRAN";

	@Override
	public String toString(){
		String s = "Id: " + Long.toString(this.mId) + " Name:" + this.mName + " Lat: " + this.mLat + " Lon: " + this.mLon + " Acc: " + this.mAcc + " Tracking: " + this.mTracking + 
				" DataId: " + Integer.toString(this.mDataId) + " Network: " + this.mNetwork + " Reserved: " + this.mUploadToServerTimeStamp + 
				" Trans bi: " + this.mTransitionBiDirection + " Trans state: " + Integer.toString(this.mTransitionState) + 
				" Trans start: " + this.mTransitionStartName + " Trans stop: " + this.mTransitionStopName + " Trans Lat: " + 
				this.mTransitionLat + " Trans Lon: " + this.mTransitionLon + " Trans Acc: " + this.mTransitionAcc;
		
		return s;
	}
}
