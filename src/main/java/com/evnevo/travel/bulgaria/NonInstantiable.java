/*
 * Final class whose only member is an empty package-private constructor.
 */
package com.evnevo.travel.bulgaria;

final class NonInstantiable {
	NonInstantiable() {
		//
	}
}
