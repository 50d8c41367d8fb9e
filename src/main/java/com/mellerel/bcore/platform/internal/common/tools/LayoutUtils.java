/*
 * Converts dp to pixels using the display density.
 */
package com.mellerel.bcore.platform.internal.common.tools;

import android.content.Context;

public class LayoutUtils {

    /**
     * dp to px at the screen's density, rounded to the nearest pixel.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds the result: 10.3dp at density 2 gives 21.1, so 21.
        return (int) (dpValue * scale + 0.5f);
    }
}
