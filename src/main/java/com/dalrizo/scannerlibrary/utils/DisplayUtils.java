/*
 * Converts dp to pixels by the display density and reads the current orientation from the
 * resources' configuration.
 */
package com.dalrizo.scannerlibrary.utils;

import android.content.Context;

/**
 * Screen helpers of the scanner.
 */
public class DisplayUtils {

    public static int dp2px(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds the result: 10 dp at density 2.75 gives 27.5 + 0.5,
        // which casts to 28 px.
        return (int) (dp * density + 0.5f);
    }

    /**
     * Configuration.ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE.
     */
    public static int getScreenOrientation(Context context) {
        return context.getResources().getConfiguration().orientation;
    }
}
