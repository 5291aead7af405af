/*
 * Helpers for other installed packages. They launch a package's main activity, test whether it is
 * installed through PackageManager, and check whether it owns the top activity of the first
 * running task. They also open a package's store page through a market: URI.
 */
package com.lge.lgsmartshare.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.util.List;

public class PackageUtils {

    private PackageUtils() {

    }

    public static void startActivity(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        // The package must be installed and have a launcher activity, since
        // getLaunchIntentForPackage returns null otherwise.
        Intent intent = packageManager.getLaunchIntentForPackage(packageName);
        context.startActivity(intent);
    }

    public static boolean isInstalled(Context context, String packageName) {
        boolean isAvailable = false;
        PackageManager packageManager = context.getPackageManager();

        try {
            // Success means the package exists; NameNotFoundException or any other exception
            // leaves the result false.
            packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            isAvailable = true;
        } catch (Exception e) {
        }


        return isAvailable;
    }
    
    public static boolean isForeground(Context context, String packageName) {
        boolean is_forground = false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only entry 0 is read, and the list is ordered with the most recently active task first.
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(Integer.MAX_VALUE);

        if (!taskInfo.isEmpty()) {
            ComponentName componentName = taskInfo.get(0).topActivity;
            String currentRunning = componentName.getPackageName();

            // Case is ignored when comparing the top activity's package with the requested name.
            if (currentRunning.equalsIgnoreCase(packageName)) {
                int running = taskInfo.get(0).numRunning;
                int numActivities = taskInfo.get(0).numActivities;

                Trace.Error("isForeground");
                Trace.Error("numRunning: " + running);
                Trace.Error("numActivities: " + numActivities);
                is_forground = true;
            }
        }
        
        if (!is_forground) {
            Trace.Error("isBackground");
        }
        
        return is_forground;
    }

    public static void startMartket(Context context, String packageName) {
        // The market: scheme needs an installed app that handles it; without one, startActivity
        // throws ActivityNotFoundException.
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(goToMarket);
    }
}
