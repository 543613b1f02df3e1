package com.mivilia.timesheetgeofence;

/**
 * One debug text with its id. toString returns only the text.
 */
public class Debug {
	// fields
	long mId;
	String mDebug;

	// Empty constructor
	public Debug() {
	}

	// constructor
	public Debug(int id, String d) {
		mId = id;
		mDebug = d;
	}

	// getting ID
	public long getID() {
		return this.mId;
	}

	// setting id
	public void setID(long id) {
		this.mId = id;
	}

	// getting debug text
	public String getDebug() {
		return this.mDebug;
	}

	// setting debug text
	public void setDebug(String d) {
		this.mDebug = d;
	}

	// get object as string
	@Override
	public String toString() {
		return this.mDebug;
	}
}
