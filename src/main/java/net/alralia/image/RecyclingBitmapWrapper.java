/*
 * Decides when a shared bitmap may be recycled, from two counts that setIsCached and
 * setIsDisplayed change and that are checked after every change.
 */
package net.alralia.image;

import android.graphics.Bitmap;

/**
 * A bitmap with counts of its holders: the memory caches that keep it and the views that display
 * it. Once it has been displayed, it is recycled as soon as neither holds it any more. A bitmap
 * that was never displayed is left to the garbage collector, so one dropped by the cache before
 * it reaches its view stays valid.
 */
public class RecyclingBitmapWrapper {
    private final Bitmap mBitmap;

    private int mCacheRefCount = 0;
    private int mDisplayRefCount = 0;
    /**
     * Set on the first display and never cleared, so a bitmap becomes recyclable only after it has
     * been shown.
     */
    private boolean mHasBeenDisplayed;

    public RecyclingBitmapWrapper(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public synchronized void setIsCached(boolean isCached) {
        if (isCached) {
            mCacheRefCount++;
        } else {
            mCacheRefCount--;
        }
        checkState();
    }

    public synchronized void setIsDisplayed(boolean isDisplayed) {
        if (isDisplayed) {
            mDisplayRefCount++;
            mHasBeenDisplayed = true;
        } else {
            mDisplayRefCount--;
        }
        checkState();
    }

    private void checkState() {
        // E.g. cached (1, 0), shown (1, 1), dropped from the cache (0, 1) keeps it; the view
        // releasing it (0, 0) recycles it, and isRecycled stops a second recycle.
        if (mCacheRefCount <= 0 && mDisplayRefCount <= 0 && mHasBeenDisplayed && !mBitmap.isRecycled()) {
            mBitmap.recycle();
        }
    }
}
