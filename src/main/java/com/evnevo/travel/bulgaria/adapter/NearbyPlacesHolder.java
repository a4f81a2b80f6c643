package com.evnevo.travel.bulgaria.adapter;

import android.widget.TextView;

/**
 * Holder - Liste des endroits aux alentours
 *
 */
public final class NearbyPlacesHolder {

    /**
     * Filled once per inflated row and reused while the row is recycled.
     */
    public TextView firstColumn;
    public TextView secondColumn;

}
