/*
 * Fills a grid with images from ImageItem URLs, sizing each cell to the screen. The constructor
 * picks a column count from the display width, derives the cell size in pixels and sets the size
 * of the shared ImageCache; getView then passes each cell's ImageView to that cache with the URL
 * and the cell size.
 */
package com.evnevo.travel.bulgaria.adapter;

import android.app.ActivityManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.evnevo.travel.bulgaria.R;
import com.evnevo.travel.bulgaria.model.ImageItem;

import java.util.ArrayList;

import zz.android.image.ImageCache;

/**
 * Adaptateur - Galerie
 *
 */
public final class GalleryAdapter extends BaseAdapter {

    private final Context context;
    private final LayoutInflater inflater;
    private final ArrayList items;
    private final int columnWidth;
    private final int itemHeight;

    public GalleryAdapter(Context context, ArrayList items) {
        this.context = context;
        this.items = items;

        /** Inflater */
        inflater = (LayoutInflater) this.context.getSystemService (Context.LAYOUT_INFLATER_SERVICE);
        
        /** Affichage */
        WindowManager wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        float density = this.context.getResources().getDisplayMetrics().density;
        // Width in density-independent pixels, e.g. 1080 px at density 3 gives 360 dp and so two
        // columns.
        int dpWidth = (int) (wm.getDefaultDisplay().getWidth() / density);
        int nbColumns = 2;
        
        // Thresholds are checked from the widest down, so 720 dp or more gives five columns, 600
        // to 719 four, 480 to 599 three, and narrower screens keep two.
        if (dpWidth >= 720) {
            nbColumns = 5;
        }
        else if (dpWidth >= 600) {
            nbColumns = 4;
        }
        else if (dpWidth >= 480) {
            nbColumns = 3;
        }
        
        // Column width is in physical pixels, e.g. 1080 / 2 = 540.
        this.columnWidth = wm.getDefaultDisplay().getWidth() / nbColumns;
        // 104 dp converted to pixels and rounded, e.g. density 2 gives 208.
        this.itemHeight = (int) (104 * density + 0.5f);
        
        /** Cache */
        int cacheSize = (((ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass()) * 1024 * 1024 / 8;
        ImageCache.INSTANCE.setCacheSize(cacheSize);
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
        return ((ImageItem) items.get(position)).getId();
    }

    @Override
    public final View getView (int position, View convertView, ViewGroup parent) {
        GalleryHolder holder;
        
        /** URL */
        String url = ((ImageItem) items.get(position)).getUrl();

        /** View & Holder */
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.gallery_item, null);
            
            holder = new GalleryHolder();
            
            /** Image */
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            
            /** Progress */
            holder.progress = (ProgressBar) convertView.findViewById(R.id.progress);
            
            convertView.setTag(holder);
            
            /** Dimension */
            holder.image.getLayoutParams().width = columnWidth;
            holder.image.getLayoutParams().height = itemHeight;
            
            /** Registre */
            ImageCache.INSTANCE.register(holder.image, holder.listener);
        }
        else {
            holder = (GalleryHolder) convertView.getTag();
        }

        /** Image */
        ImageCache.INSTANCE.load(url, holder.image, columnWidth, itemHeight);

        return convertView;
    }

}
