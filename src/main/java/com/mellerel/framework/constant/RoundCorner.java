/*
 * Builds solid-colour rounded-rectangle drawables, either with one radius for all corners or with
 * per-corner radii.
 */
package com.mellerel.framework.constant;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;

/**
 * A drawable filled with one colour, with rounded corners.
 */
public class RoundCorner extends GradientDrawable {

    /**
     * The same radius (px) at every corner.
     */
    public RoundCorner(Context context, int color, int radius) {
        setColor(color);
        setCornerRadius(radius);
    }

    /**
     * radii: eight values (px), an x and y pair per corner, from top-left clockwise.
     */
    public RoundCorner(int color, float[] radii) {
        setColor(color);
        // setCornerRadii reads eight values, so a shorter array cannot describe all four corners.
        setCornerRadii(radii);
    }
}
