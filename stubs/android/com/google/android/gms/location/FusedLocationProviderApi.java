/*
 * Stand-in for Google Play services (not to be had here): hands each request on to Android's
 * LocationManager, the network provider for balanced power and GPS otherwise, so that the fixes
 * the device gets reach the listener on the main thread, no more often than the fastest interval.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {
	private final Map<LocationListener, android.location.LocationListener> mListeners =
			new HashMap<LocationListener, android.location.LocationListener>();

	public void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
			final LocationListener listener) {
		removeLocationUpdates(client, listener);
		android.location.LocationListener forward = new android.location.LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(location);
			}
		};
		mListeners.put(listener, forward);
		String provider = request.mPriority == LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY
				? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
		// Only the fastest interval is passed on, as the minimum time between fixes, and the
		// request's interval is never read, unlike Google's fused provider, which aims at that
		// interval.
		locationManager(client).requestLocationUpdates(provider, request.mFastestInterval, 0,
				forward, Looper.getMainLooper());
	}

	public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
		android.location.LocationListener forward = mListeners.remove(listener);
		if (forward != null) {
			locationManager(client).removeUpdates(forward);
		}
	}

	private static LocationManager locationManager(GoogleApiClient client) {
		return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
	}
}
