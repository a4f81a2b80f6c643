/*
 * Shows search results, one Place per row with the upper-cased name above the address. As in the
 * other list adapters, a SearchListHolder is built when a row is first inflated, kept in the view
 * tag, and reused for recycled rows.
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
 * Adaptateur - Liste recherche
 *
 */
public final class SearchListAdapter extends BaseAdapter {

    private final Context context;
    private final LayoutInflater inflater;
    /**
     * All elements must be Place, since both getItemId and getView cast them.
     */
    private final ArrayList items;

    public SearchListAdapter(Context context, ArrayList items) {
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
        // Row IDs come from the place's ID, not from its position.
        return ((Place) items.get(position)).getId();
    }

    @Override
    public final View getView (int position, View convertView, ViewGroup parent) {
        SearchListHolder holder;

        /** View & Holder */
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.search_list_item, null);

            holder = new SearchListHolder();

            /** Premiere ligne */
            holder.firstLine = (TextView) convertView.findViewById(R.id.firstLine);
            
            /** Deuxieme ligne */
            holder.secondLine = (TextView) convertView.findViewById(R.id.secondLine);
            
            convertView.setTag(holder);
        }
        else {
            // Reused rows bring back the holder stored with setTag above, which avoids repeated
            // findViewById calls.
            holder = (SearchListHolder) convertView.getTag();
        }

        /** Object */
        Place place = (Place) getItem(position);

        /** Premiere ligne */
        holder.firstLine.setText(place.getName().toUpperCase());
        
        /** Deuxieme ligne */
        holder.secondLine.setText(place.getAddress());

        return convertView;
    }

}
