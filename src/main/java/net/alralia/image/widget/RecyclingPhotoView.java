/*
 * A PhotoView that can be handled as an IRecyclingView; its inherited image setters satisfy the
 * interface, and each constructor only passes its arguments on to PhotoView.
 */
package net.alralia.image.widget;

import android.content.Context;
import android.util.AttributeSet;

import uk.co.senab.photoview.PhotoView;

public class RecyclingPhotoView extends PhotoView implements IRecyclingView {

    public RecyclingPhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public RecyclingPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclingPhotoView(Context context) {
        super(context);
    }
}
