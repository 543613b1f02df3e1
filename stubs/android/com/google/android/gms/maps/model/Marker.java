/*
 * Stand-in for Google Maps (Google's map renderer is not to be had here): a marker on the map,
 * whose info window is not drawn.
 */
package com.google.android.gms.maps.model;

public final class Marker {
	public final LatLng position;
	private final String mTitle;

	public Marker(MarkerOptions options) {
		position = options.position;
		mTitle = options.title;
	}

	public String getTitle() {
		return mTitle;
	}

	public void showInfoWindow() {
	}
}
