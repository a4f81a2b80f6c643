/*
 * Shows a list of DirectionStep objects, one row each with the step's icon, its text, and a line
 * of distance and duration. Like the other list adapters here, it inflates a row once, keeps its
 * child views in a DirectionsHolder set as the view tag, and refills them on every call.
 */
package com.evnevo.travel.bulgaria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnevo.travel.bulgaria.R;
import com.evnevo.travel.bulgaria.model.DirectionStep;

import java.util.ArrayList;

/**
 * Adaptateur - Liste directions
 *
 */
public final class DirectionsListAdapter extends BaseAdapter {

    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Elements must be DirectionStep, as getView casts them.
     */
    private final ArrayList items;

    public DirectionsListAdapter(Context context, ArrayList items) {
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
        // Steps carry no ID here, so the position serves as the ID.
        return position;
    }

    @Override
    public final View getView (int position, View convertView, ViewGroup parent) {
        DirectionsHolder holder;

        /** View & Holder */
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.directions_list_item, null);

            holder = new DirectionsHolder();

            /** Icone */
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            
            /** Premiere ligne */
            holder.firstLine = (TextView) convertView.findViewById(R.id.firstLine);
            
            /** Deuxieme ligne */
            holder.secondLine = (TextView) convertView.findViewById(R.id.secondLine);

            convertView.setTag(holder);
        }
        else {
            holder = (DirectionsHolder) convertView.getTag();
        }

        /** Object */
        DirectionStep directionStep = (DirectionStep) getItem(position);

        /** Icone */
        holder.icon.setImageBitmap(directionStep.getIcon());
        
        /** Description */
        String firstLine = directionStep.getText();
        holder.firstLine.setText(firstLine);
        
        /** Distance / Temps */
        String secondLine = new StringBuilder().append(String.format("%1$.2f", directionStep.getDistance())).append(" ").append(context.getString(R.string.km)).append(" / ").append(directionStep.getDuration()).append(" ").append(context.getString(R.string.hours)).toString();
        holder.secondLine.setText(secondLine);

        return convertView;
    }

}
