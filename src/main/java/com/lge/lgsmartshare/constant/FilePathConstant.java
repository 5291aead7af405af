/*
 * Builds storage paths for a cache folder and its thumbnail subfolder, and creates the thumbnail
 * folder as soon as the class is first loaded.
 */
package com.lge.lgsmartshare.constant;

import android.os.Environment;

import java.io.File;

public class FilePathConstant {
    public static final String EXTERNAL_STORAGE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static final String INTERNAL_STORAGE_PATH = Environment.getDataDirectory().getAbsolutePath();

    public static final String DIR_CACHE_DIR = EXTERNAL_STORAGE_PATH + "/Android/data/" + PackageConstant.PACKAGE_NAME_SMART_SHARE + "/cache";
    public static final String DIR_THUMB_PATH = DIR_CACHE_DIR + File.separator + ".thumb";

    static {
        // Runs once at class initialization. These constants are computed at run time, so the
        // first read of any of them creates the folder.
        mkdir(DIR_THUMB_PATH);
    }

    private FilePathConstant() {
    }

    public static void mkdir(String path) {
        File f = new File(path);
        // An existing path is left untouched, and mkdirs also creates any missing parent folders.
        if (!f.exists()) {
            f.mkdirs();
        }
    }

}
