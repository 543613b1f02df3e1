/*
 * Stand-in for Google Maps (Google's map renderer is not to be had here): a circle as it was given.
 */
package com.google.android.gms.maps.model;

public final class CircleOptions {
	public LatLng center;
	public double radius;
	public int fillColor;
	public int strokeColor;
	/**
	 * All fields start at 0 here, while Google's defaults to a black stroke 10 pixels wide.
	 */
	public float strokeWidth;

	public CircleOptions center(LatLng center) {
		this.center = center;
		return this;
	}

	public CircleOptions radius(double radius) {
		this.radius = radius;
		return this;
	}

	public CircleOptions fillColor(int color) {
		this.fillColor = color;
		return this;
	}

	public CircleOptions strokeColor(int color) {
		this.strokeColor = color;
		return this;
	}

	public CircleOptions strokeWidth(float width) {
		this.strokeWidth = width;
		return this;
	}
}
