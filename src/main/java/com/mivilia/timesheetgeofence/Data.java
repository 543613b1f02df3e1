/*
 * Plain holder for one tracked record: a row id, a name, start and stop timestamp strings and a
 * tracking mode, for which TRACKING_MANUAL and TRACKING_AUTOMATIC are the named values.
 */
package com.mivilia.timesheetgeofence;

public class Data {

	public static final String TRACKING_MANUAL = "TRACKING_MANUAL";
	public static final String TRACKING_AUTOMATIC = "TRACKING_AUTOMATIC";

	// variables
	String mTrackingMode;
	long mId;
	String mStart;
	String mStop;
	String mName;

	// constructor
	public Data() {
	}

	/**
	 * The res argument becomes the tracking mode, and the int id widens to long.
	 */
	public Data(int id, String name, String start, String stop, String res) {
		this.mId = id;
		this.mName = name;
		this.mStart = start;
		this.mStop = stop;
		this.mTrackingMode = res;
	}

	// getter and setter
	public long getID() {
		return this.mId;
	}

	public void setID(long id) {
		this.mId = id;
	}

	public String getName() {
		return this.mName;
	}

	public void setName(String name) {
		this.mName = name;
	}

	public String getStart() {
		return this.mStart;
	}

	public void setStart(String start) {
		this.mStart = start;
	}

	public String getStop() {
		return this.mStop;
	}

	public void setStop(String stop) {
		this.mStop = stop;
	}

	public String getTrackingMode() {
		return this.mTrackingMode;
	}

	public void setTrackingMode(String res) {
		this.mTrackingMode = res;
	}

	@Override
	public String toString() {
		String s = "Id:" + this.mId + " Name: " + this.mName + " Start Time: "
				+ this.mStart + " Stop Time: " + this.mStop;
		return s;
	}
}
