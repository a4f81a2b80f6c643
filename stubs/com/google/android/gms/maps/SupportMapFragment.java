/*
 * Stand-in for the Google Maps v2 map fragment: a support Fragment with an empty view that keeps
 * one GoogleMap. Nothing is drawn.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {
	private final GoogleMap map = new GoogleMap();

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		return new FrameLayout(inflater.getContext());
	}

	/**
	 * @return The map of this fragment.
	 */
	public final GoogleMap getMap() {
		return map;
	}
}
