/*
 * Lists Place objects as rows showing distance and upper-cased name. A NearbyPlacesHolder created
 * with each new row is stored as its tag, so recycled rows reuse their looked-up text views and
 * only the text changes on each call.
 */
package com.evnevo.travel.bulgaria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evnevo.travel.bulgaria.R;
import com.evnevo.travel.bulgaria.model.Place;

import java.util.ArrayList;

/**
 * Adaptateur - Liste des endroits aux alentours
 *
 */
public final class NearbyPlacesAdapter extends BaseAdapter {

    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Elements must be Place; the caller's list is kept by reference.
     */
    private final ArrayList items;

    public NearbyPlacesAdapter(Context context, ArrayList items) {
        this.context = context;
        this.items = items;

        /** Inflater */
        inflater = (LayoutInflater) this.context.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public final int getCount () {
        return items.size();
    }

    @Override
    public final Object getItem (int position) {
        return items.get(position);
    }

    @Override
    public final long getItemId (int position) {
        // Uses the place's own ID rather than its position.
        return ((Place) getItem(position)).getId();
    }

    @Override
    public final View getView (int position, View convertView, ViewGroup parent) {
        NearbyPlacesHolder holder;

        /** View & Holder */
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.nearby_places_list_item, null);

            holder = new NearbyPlacesHolder();

            /** Premiere colonne */
            holder.firstColumn = (TextView) convertView.findViewById(R.id.firstColumn);
            
            /** Deuxieme colonne */
            holder.secondColumn = (TextView) convertView.findViewById(R.id.secondColumn);
            
            convertView.setTag(holder);
        }
        else {
            holder = (NearbyPlacesHolder) convertView.getTag();
        }

        /** Object */
        Place place = (Place) getItem(position);

        /** Distance */
        String firstColumn = new StringBuilder().append(String.format("%1$.2f", place.getDistance())).append(" ").append(context.getString(R.string.km)).toString();
        holder.firstColumn.setText(firstColumn);

        /** Nom */
        String secondColumn = place.getName().toUpperCase();
        holder.secondColumn.setText(secondColumn);

        return convertView;
    }

}
