package com.evnevo.travel.bulgaria;

import java.util.ArrayList;

/**
 * Defines current index plus a list of items.
 */
final class IndexedList {
	/**
	 * The current index to a value in {@code items}.
	 */
	@SuppressWarnings(value = {})
	public int index;
	
	/**
	 * The list of items.
	 */
	@SuppressWarnings(value = {})
	public ArrayList items;
	
	/**
	 * index starts at 0 and items starts null; nothing keeps index within items.
	 */
	IndexedList() {
		// Nothing.
	}
}
