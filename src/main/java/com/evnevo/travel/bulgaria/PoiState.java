package com.evnevo.travel.bulgaria;

import com.evnevo.travel.bulgaria.model.Place;

/**
 * Stores the important details view
 * state.
 * 
 */
final class PoiState {
	/** The visible child of the view animator. */
	public int displayedChild;
	
	/** The POI. */
	public Place poi;
	
	/** Details fully loaded? */
	public boolean loaded;
}
