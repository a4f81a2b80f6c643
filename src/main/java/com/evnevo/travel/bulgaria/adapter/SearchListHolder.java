/*
 * Caches a search row's name and address text views for recycling.
 */
package com.evnevo.travel.bulgaria.adapter;

import android.widget.TextView;

/**
 * Holder - Liste recherche
 *
 */
public final class SearchListHolder {

    public TextView firstLine;
    public TextView secondLine;

}
