/*
 * Turns a colour array and stroke width into a ShapeDrawable backed by a ColorsShape, for a smooth
 * progress bar.
 */
package com.braremex.widget.smoothbar;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;

/**
 * Utility class for SmoothProgressBar
 */
public final class SmoothProgressBarUtils {

    private SmoothProgressBarUtils() {
    }

    public static Drawable generateDrawableWithColors(int[] colors, float strokeWidth) {
        // Null or empty colours yield null rather than a drawable.
        if (colors == null || colors.length == 0) {
            return null;
        }
        ShapeDrawable drawable = new ShapeDrawable(new ColorsShape(strokeWidth, colors));
        return drawable;
    }

 

}
