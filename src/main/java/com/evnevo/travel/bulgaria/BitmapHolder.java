package com.evnevo.travel.bulgaria;

import android.graphics.Bitmap;

/**
 * Plain mutable holder.
 */
final class BitmapHolder {
    public Bitmap bitmap;
}
