/*
 * An ImageView that keeps display counts right across drawable changes. Every replacement marks
 * the new drawable displayed and the previous one not, and detaching from the window releases the
 * current one. Drawables that are not RecyclingBitmapDrawable pass through untouched.
 */
package net.alralia.image.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import net.alralia.image.RecyclingBitmapDrawable;

/**
 * ImageView that tells a RecyclingBitmapDrawable when it starts and stops being displayed here,
 * so its bitmap can be recycled once no view or cache holds it.
 */
public class RecyclingImageView extends ImageView implements IRecyclingView {

    public RecyclingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The new drawable is marked displayed before the old one is released, so setting the same
     * drawable again never lets its bitmap go.
     */
    @Override
    public void setImageDrawable(Drawable drawable) {
        Drawable previousDrawable = getDrawable();
        super.setImageDrawable(drawable);
        notifyDrawable(drawable, true);
        if (previousDrawable != drawable) {
            notifyDrawable(previousDrawable, false);
        }
    }

    /**
     * setImageResource replaces the drawable without going through setImageDrawable.
     */
    @Override
    public void setImageResource(int resId) {
        Drawable previousDrawable = getDrawable();
        super.setImageResource(resId);
        // The resource drawable is not marked displayed; only the previous one is released.
        notifyDrawable(previousDrawable, false);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Releases the display hold before the view leaves the window, so a reattached view needs
        // its image set again.
        setImageDrawable(null);
        super.onDetachedFromWindow();
    }

    private static void notifyDrawable(Drawable drawable, boolean isDisplayed) {
        // null and other drawable types fail instanceof and are ignored.
        if (drawable instanceof RecyclingBitmapDrawable) {
            ((RecyclingBitmapDrawable) drawable).setIsDisplayed(isDisplayed);
        }
    }
}
