package com.evnevo.travel.bulgaria;

import java.util.ArrayList;

/**
 * Retained state holder to save the last list that was retrieved before a configuration change.
 * <p>
 * This provides the restored state to a new activity instance before it has been resumed
 * that way you can immediately populate the list view with the data.
 */
final class RetainedListState {

	public ArrayList items;

	/**
	 * The visible child of the view animator.
	 */
	public int displayedChild;
}
