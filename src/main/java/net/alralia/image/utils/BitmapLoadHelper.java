/*
 * Decodes an image file into a Bitmap shrunk by a power of two, reading the file twice. The first
 * pass reads only the dimensions. getSampleSize compares them with twice the longer screen side to
 * pick the divisor, and the second pass decodes with it. Every decode is at least halved.
 */
package net.alralia.image.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class BitmapLoadHelper {

    private BitmapLoadHelper() {
    }

    public static Bitmap decodeFile(Context context, String imagePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true; // Bitmap 객체 생성되지 않음 lookup only.

        InputStream in = null;
        try {
            in = new FileInputStream(new File(imagePath));
            BitmapFactory.decodeStream(in, null, options);
        } catch (FileNotFoundException e) {
            // bounds stay unknown; the sample size falls back to its minimum
        } finally {
            if (in != null) {
                try { in.close(); }
                catch (IOException ioe) {}
            }
        }

        // Even when the image already fits, the divisor is at least 2, so a 1000x800 image decodes
        // as 500x400.
        options.inSampleSize = Math.max(getSampleSize(context, options), 2);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(imagePath, options);
    }

    public static Bitmap decodeFile(Context context, File imageFile) {
        return decodeFile(context, imageFile.getAbsolutePath());
    }

    private static int getSampleSize(Context context, BitmapFactory.Options justDecodeBoundsOpt) {
        int originWidth = justDecodeBoundsOpt.outWidth;
        int originHeight = justDecodeBoundsOpt.outHeight;

        Resources res = context.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        int maxSize = Math.max(dm.widthPixels, dm.heightPixels) * 2;

        int scale = 0;
        // Each step halves both sides until neither exceeds maxSize. For example, a 1080x1920
        // screen gives maxSize 3840, and an 8000x6000 image stops at scale 2 (2000x1500),
        // returning 4.
        while ((originHeight >> scale) > maxSize || (originWidth >> scale) > maxSize) {
            ++scale;
        }
        return (1 << scale);
    }
}
