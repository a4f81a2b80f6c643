package com.evnevo.travel.bulgaria;

/**
 * Holds measured dimension properties.
 */
final class Measurement {
	/**
	 * An integer, representing a measured size, sum of sizes, etc.
	 */
	@SuppressWarnings(value = {"unused"})
	public int intValue;
	
	/**
	 * A floating point number, representing a measured size, sum of sizes, etc.
	 */
	@SuppressWarnings(value = {"unused"})
	public float floatValue;
	
	/**
	 * Both values start at zero; callers set whichever one applies.
	 */
	Measurement() {
		// Nothing.
	}
}
