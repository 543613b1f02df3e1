/*
 * Stand-in for Google Maps (Google's map renderer is not to be had here): a plain fragment whose map
 * draws nothing and is ready at once.
 */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MapFragment extends Fragment {
	private final GoogleMap mMap = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new View(getActivity());
	}

	/**
	 * Calls back at once on the calling thread, while Google's calls back later on the main
	 * thread.
	 */
	public void getMapAsync(OnMapReadyCallback callback) {
		callback.onMapReady(mMap);
	}
}
