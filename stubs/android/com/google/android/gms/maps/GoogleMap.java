/*
 * Stand-in for Google Maps (Google's map renderer is not to be had here): keeps the circles and markers
 * added to it, its camera and its marker-click listener, and draws nothing.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public final List<CircleOptions> circles = new ArrayList<CircleOptions>();
	public final List<Marker> markers = new ArrayList<Marker>();
	public CameraUpdate camera;
	public OnMarkerClickListener markerClickListener;

	public void clear() {
		circles.clear();
		markers.clear();
	}

	/**
	 * Returns nothing here, where Google's returns the Circle it drew.
	 */
	public void addCircle(CircleOptions options) {
		circles.add(options);
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}

	public void moveCamera(CameraUpdate update) {
		camera = update;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}
}
