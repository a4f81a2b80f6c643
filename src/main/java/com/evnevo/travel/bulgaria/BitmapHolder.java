package com.evnevo.travel.bulgaria;

import android.graphics.Bitmap;

/**
 * Plain mutable holder. The package-visible constructor ignores its byte argument.
 */
final class BitmapHolder {
    public Bitmap bitmap;
    
    private BitmapHolder() {
    }
    
    BitmapHolder(byte b) {
        this();
    }
}
