/*
 * Caches the icon and two text views of one direction-step row for reuse.
 */
package com.evnevo.travel.bulgaria.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holder - Liste directions
 *
 */
public final class DirectionsHolder {

    public ImageView icon;
    public TextView firstLine;
    public TextView secondLine;

}
