/*
 * Reports whether the device runs at least the HONEYCOMB_MR1 or the KITKAT API level by comparing
 * Build.VERSION.SDK_INT with the matching constant.
 */
package net.alralia.image.utils;

import android.os.Build;

public class Utils {
    public static boolean hasHoneycombMR1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
    }

    public static boolean hasKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }
}
