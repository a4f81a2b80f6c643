/*
 * Feeds a list of Category objects to an Android list view, one upper-cased name per row. Rows are
 * inflated once and then recycled: the first inflation stores a CategoryHolder as the view tag,
 * and later calls reuse it and only change its text.
 */
package com.evnevo.travel.bulgaria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evnevo.travel.bulgaria.R;
import com.evnevo.travel.bulgaria.model.Category;

import java.util.ArrayList;

/**
 * Adaptateur - Liste catégories
 *
 */
public final class CategoryListAdapter extends BaseAdapter {

    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Raw list whose elements must all be Category, since item IDs and rows cast them; the
     * reference passed in is kept, not copied.
     */
    private final ArrayList items;

    public CategoryListAdapter(Context context, ArrayList items) {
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
        // The row ID is the category's own ID, so it follows the item rather than its position.
        return ((Category) getItem(position)).getId();
    }

    @Override
    public final View getView (int position, View convertView, ViewGroup parent) {
        CategoryHolder holder;

        /** View & Holder */
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.category_list_item, null);

            holder = new CategoryHolder();

            /** Line */
            holder.line = (TextView) convertView.findViewById(R.id.line);
            convertView.setTag(holder);
        }
        else {
            // Recycled views carry the holder set by the branch above, so no lookup is repeated.
            holder = (CategoryHolder) convertView.getTag();
        }

        /** Object */
        Category category = (Category) getItem(position);

        /** Nom */
        String line = category.getName().toUpperCase();
        holder.line.setText(line);

        return convertView;
    }

}
