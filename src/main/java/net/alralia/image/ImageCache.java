/*
 * Keeps decoded bitmaps in memory in an LRU map from string keys to RecyclingBitmapWrapper, with
 * each entry's cost counted in kilobytes and the total capped at a budget in kilobytes. A wrapper
 * is flagged as cached when added and unflagged whenever the map drops or replaces it. Static
 * helpers measure a bitmap's memory by platform level and test whether a bitmap could be reused
 * for a decode.
 */
package net.alralia.image;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.util.LruCache;

import net.alralia.image.utils.Utils;

public class ImageCache {
    /**
     * The budget is in kilobytes because sizeOf counts kilobytes, so 4096 gives the no-argument
     * constructor 4 MB.
     */
    private final static int DEFAULT_MEM_CACHE_SIZE = (1024 * 4);

    private LruCache<String, RecyclingBitmapWrapper> mMemoryCache = new LruCache<String, RecyclingBitmapWrapper>(
            DEFAULT_MEM_CACHE_SIZE) {
        @Override
        protected int sizeOf(String key, RecyclingBitmapWrapper bitmapWrapper) {
            // A 100x100 ARGB_8888 bitmap of 40000 bytes counts as 39; one under 1024 bytes would
            // count 0, so it is raised to 1 and every entry costs at least one unit.
            int bitmapSize = getBitmapSize(bitmapWrapper) / 1024;
            return bitmapSize == 0 ? 1 : bitmapSize;
        }

        @Override
        protected void entryRemoved(boolean evicted, String key, RecyclingBitmapWrapper oldBitmapWrapper,
                RecyclingBitmapWrapper newValue) {
            // LruCache calls this on eviction, on evictAll and when put replaces a key, so the old
            // wrapper loses its cached flag in each case.
            oldBitmapWrapper.setIsCached(false);
        }
    };

    public ImageCache() {
    }

    /**
     * Sizes the cache to memPercent (0.2f is 20%) of the memory the app may use, in kilobytes
     * like sizeOf.
     */
    public ImageCache(float memPercent) {
        // Example: 0.3 of a 64 MB heap is 0.3 * 67108864 / 1024, about 19661 kilobytes; resize
        // trims entries at once if the new budget is smaller.
        mMemoryCache.resize(Math.round(memPercent * Runtime.getRuntime().maxMemory() / 1024));
    }

    public void addBitmapToCache(String data, RecyclingBitmapWrapper value) {
        if (data != null && value != null) {
            if (mMemoryCache != null) {
                // The flag is set before put because put may trim the new entry itself when it
                // alone exceeds the budget, and entryRemoved must then be able to clear it.
                value.setIsCached(true);
                mMemoryCache.put(data, value);
            }
        }
    }

    public RecyclingBitmapWrapper getBitmapFromMemCache(String data) {
        RecyclingBitmapWrapper memValue = null;

        if (mMemoryCache != null) {
            // A hit also marks the entry most recently used; LruCache.get throws on a null key, so
            // data must not be null.
            memValue = mMemoryCache.get(data);
        }
        return memValue;
    }

    public void clearCache() {
        if (mMemoryCache != null) {
            // Drops every entry, which runs entryRemoved and clears each wrapper's cached flag.
            mMemoryCache.evictAll();
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static int getBitmapSize(RecyclingBitmapWrapper bitmapWrapper) {
        Bitmap bitmap = bitmapWrapper.getBitmap();
        if (Utils.hasKitKat()) {
            // From KitKat on the allocation size is used, which can exceed the pixel bytes when a
            // bitmap's memory was reused for a smaller image.
            return bitmap.getAllocationByteCount();
        }
        if (Utils.hasHoneycombMR1()) {
            return bitmap.getByteCount();
        }
        // Pre HC-MR1
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static boolean canUseForInBitmap(Bitmap candidate, BitmapFactory.Options targetOptions) {
        if (!Utils.hasKitKat()) {
            // Before KitKat a candidate fits only with identical width and height and no
            // subsampling.
            return candidate.getWidth() == targetOptions.outWidth && candidate.getHeight() == targetOptions.outHeight
                    && targetOptions.inSampleSize == 1;
        }
        // From Android 4.4 (KitKat) onward we can re-use if the byte size of
        // the new bitmap is smaller than the reusable bitmap candidate
        int width = targetOptions.outWidth / targetOptions.inSampleSize;
        // Example: a 400x300 source at inSampleSize 2 decodes to 200x150, so an ARGB_8888
        // candidate needs at least 120000 bytes; inSampleSize must be nonzero here.
        int height = targetOptions.outHeight / targetOptions.inSampleSize;

        int byteCount = width * height * getBytesPerPixel(candidate.getConfig());
        return byteCount <= candidate.getAllocationByteCount();
    }

    private static int getBytesPerPixel(Config config) {
        if (config == Config.ARGB_8888) {
            return 4;
        } else if (config == Config.RGB_565) {
            return 2;
        } else if (config == Config.ARGB_4444) {
            return 2;
        } else if (config == Config.ALPHA_8) {
            return 1;
        }
        // Any other config, or null, counts as one byte per pixel.
        return 1;
    }
}
