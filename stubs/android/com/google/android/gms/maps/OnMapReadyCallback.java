/*
 * Stand-in for Google Maps (Google's map renderer is not to be had here): told when the map can be used.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
	void onMapReady(GoogleMap map);
}
