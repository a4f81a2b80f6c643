/*
 * Caches the row text view so recycled category rows skip view lookups.
 */
package com.evnevo.travel.bulgaria.adapter;

import android.widget.TextView;

/**
 * Holder - Liste categories
 *
 */
public final class CategoryHolder {

    public TextView line;

}
