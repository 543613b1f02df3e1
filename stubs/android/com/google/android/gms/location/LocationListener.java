/*
 * Stand-in for Google Play services (not to be had here): receives the fixes that
 * FusedLocationProviderApi hands on from Android's LocationManager.
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
	void onLocationChanged(Location location);
}
