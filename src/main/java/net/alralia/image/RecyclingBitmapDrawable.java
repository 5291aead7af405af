/*
 * Bridges a view's display state to a RecyclingBitmapWrapper: the drawable draws the wrapper's
 * bitmap and forwards each change of its own displayed flag as one count up or down.
 */
package net.alralia.image;

import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;

/**
 * Draws the bitmap of a RecyclingBitmapWrapper and counts once as its display holder while it is
 * displayed.
 */
public class RecyclingBitmapDrawable extends BitmapDrawable {
    private final RecyclingBitmapWrapper mBitmapWrapper;
    private boolean mIsDisplayed;

    public RecyclingBitmapDrawable(Resources res, RecyclingBitmapWrapper bitmapWrapper) {
        super(res, bitmapWrapper.getBitmap());
        mBitmapWrapper = bitmapWrapper;
    }

    public void setIsDisplayed(boolean isDisplayed) {
        // Only a change is forwarded, so repeated true calls add at most one display count, and
        // false without a prior true never subtracts.
        if (mIsDisplayed != isDisplayed) {
            mIsDisplayed = isDisplayed;
            mBitmapWrapper.setIsDisplayed(isDisplayed);
        }
    }

    /**
     * Drops this drawable's hold; the bitmap is recycled if nothing else holds it.
     */
    public void release() {
        setIsDisplayed(false);
    }
}
