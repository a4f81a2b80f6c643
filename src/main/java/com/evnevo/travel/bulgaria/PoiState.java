package com.evnevo.travel.bulgaria;

import com.evnevo.travel.bulgaria.model.Place;

/**
 * Stores the important details view
 * state.
 * 
 */
final class PoiState {
	/** The POI id. */
	public int id;
	
	/** The POI. */
	public Place poi;
	
	/** Details fully loaded? */
	public boolean loaded;
}
