/*
 * Declares the image setters shared by the views implementing it.
 */
package net.alralia.image.widget;

import android.graphics.drawable.Drawable;

public interface IRecyclingView {

    void setImageDrawable(Drawable drawable);

    void setImageResource(int resId);
}
