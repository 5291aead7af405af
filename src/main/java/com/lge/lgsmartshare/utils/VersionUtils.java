/*
 * Static helpers for the app's own version name and for checking the running Android SDK level.
 */
package com.lge.lgsmartshare.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class VersionUtils {
    /**
     * The app's versionName from its manifest, or "" when it cannot be read, so callers can use
     * the result directly.
     */
    public static String getVersionName(Context context) {
        String versionName = null;
        try {
            // Flag 0 requests only the basic package fields, which include versionName.
            versionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Trace.Error("VersionUtils:getVersionName: " + e.toString());
        }
        return versionName != null ? versionName : "";
    }

    /**
     * True when the running platform is at least the given SDK level.
     */
    public static boolean hasVersionCode(int versionCode) {
        // Example: on SDK 21, hasVersionCode(19) is true and hasVersionCode(23) is false.
        return Build.VERSION.SDK_INT >= versionCode;
    }
}
