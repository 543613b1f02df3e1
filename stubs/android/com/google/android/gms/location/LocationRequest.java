/*
 * Stand-in for Google Play services (not to be had here): the priority and intervals of a request
 * for location updates.
 */
package com.google.android.gms.location;

public final class LocationRequest {
	public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

	/**
	 * Starts at 0 here, and so means GPS, not Google's default of balanced power.
	 */
	int mPriority;
	long mInterval;
	long mFastestInterval;

	public static LocationRequest create() {
		return new LocationRequest();
	}

	public LocationRequest setPriority(int priority) {
		mPriority = priority;
		return this;
	}

	public LocationRequest setInterval(long millis) {
		mInterval = millis;
		return this;
	}

	public LocationRequest setFastestInterval(long millis) {
		mFastestInterval = millis;
		return this;
	}
}
