package com.evnevo.travel.bulgaria;

import android.location.Location;

import java.util.ArrayList;

/**
 * Stores the important activity view state.
 * 
 */
final class ViewState {
	/** Items in the nearby list. */
	public ArrayList items;
	
	/** Current location. */
	public Location location;
	
	/** Current index, position. */
	public int index;
}
