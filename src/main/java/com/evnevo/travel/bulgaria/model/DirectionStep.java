package com.evnevo.travel.bulgaria.model;

import android.graphics.Bitmap;

import zz.android.lib.mapquest.directions.LatLng;

/**
 * One step of a route: its icon, instruction, distance and time.
 */
public final class DirectionStep {

	private Bitmap icon;
	private String narrative;
	/** Distance of the step in the unit the route was asked in. */
	private double distance;
	private LatLng startPoint;
	private String formattedTime;

	public Bitmap getIcon() {
		return icon;
	}

	public void setIcon(Bitmap icon) {
		this.icon = icon;
	}

	public void setNarrative(String narrative) {
		this.narrative = narrative;
	}

	/**
	 * The narrative given to {@link #setNarrative(String)}.
	 */
	public String getText() {
		return narrative;
	}

	public double getDistance() {
		return distance;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public void setStartPoint(LatLng startPoint) {
		this.startPoint = startPoint;
	}

	public void setFormattedTime(String formattedTime) {
		this.formattedTime = formattedTime;
	}

	/**
	 * The formatted time given to {@link #setFormattedTime(String)}.
	 */
	public String getDuration() {
		return formattedTime;
	}
}
