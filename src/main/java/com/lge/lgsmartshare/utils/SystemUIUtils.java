/*
 * Reads system bar sizes and the navigation-bar flag by looking up framework resources by name
 * through getIdentifier in the "android" package, because these are not public constants.
 */
package com.lge.lgsmartshare.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

/**
 * Sizes of the system bars, read from the platform's own dimensions. A size the platform does not
 * define reads 0.
 */
public class SystemUIUtils {

    public static int getStatusbarHeightPixels(Context context) {
        return getSystemDimensionPixels(context, "status_bar_height");
    }

    public static boolean hasNavigationBar(Context context) {
        Resources res = context.getResources();
        int resId = res.getIdentifier("config_showNavigationBar", "bool", "android");
        // A missing resource id (0) counts as no navigation bar.
        return resId > 0 && res.getBoolean(resId);
    }

    /**
     * The bar's thickness: at the bottom in portrait, on the right in landscape.
     */
    public static int getNavigationHeightPixels(Context context) {
        // Orientation is read from the current configuration at call time, so the result follows
        // rotation.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return getSystemDimensionPixels(context, "navigation_bar_width");
        }
        return getSystemDimensionPixels(context, "navigation_bar_height");
    }

    private static int getSystemDimensionPixels(Context context, String name) {
        Resources res = context.getResources();
        int resId = res.getIdentifier(name, "dimen", "android");
        // getIdentifier returns 0 for an unknown name, which maps to 0 pixels.
        // getDimensionPixelSize converts to whole pixels for the device density.
        return resId > 0 ? res.getDimensionPixelSize(resId) : 0;
    }
}
