/*
 * Holds one gallery cell's image and progress bar, with a listener that toggles the bar around an
 * image load.
 */
package com.evnevo.travel.bulgaria.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import zz.android.image.ImageListener;

/**
 * Holder - Galerie
 *
 */
public final class GalleryHolder {

    public ImageView image;
    
    public ProgressBar progress;
    
    /**
     * Each holder gets its own listener reading this holder's progress field, which must be set
     * before any load event arrives.
     */
    public ImageListener listener = new ImageListener() {
        
        @Override
        public void onLoadFinished() {
            progress.setVisibility(View.GONE);
        }
        
        @Override
        public void onLoadStarted() {
            progress.setVisibility(View.VISIBLE);
        }
    };

}
