/*
 * Stand-in for the Facebook SDK request for new permissions of an open session: no permission
 * screen is shown, so the fragment it is made for is not kept.
 */
package com.facebook;

import android.support.v4.app.Fragment;

import java.util.List;

public final class ar {
	final List<String> permissions;

	public ar(final Fragment fragment, final List<String> permissions) {
		this.permissions = permissions;
	}
}
