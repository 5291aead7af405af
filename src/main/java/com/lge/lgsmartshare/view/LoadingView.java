/*
 * A FrameLayout holding one centred ImageView whose drawable is a frame animation. Visibility and
 * animation are switched together, so the view does not keep animating while it is hidden.
 */
package com.lge.lgsmartshare.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lge.lgsmartshare.R;

/**
 * Centred loading animation (anim/loading_animation). Its layouts start it gone; startLoading
 * shows it and stopLoading hides it again.
 */
public class LoadingView extends FrameLayout {
    private AnimationDrawable mAnimDrawable;

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The resource must be an animation-list drawable, or this cast throws ClassCastException.
        mAnimDrawable = (AnimationDrawable) context.getResources().getDrawable(R.anim.loading_animation);

        ImageView imageView = new ImageView(context);
        imageView.setImageDrawable(mAnimDrawable);
        // WRAP_CONTENT with CENTER gravity keeps the image at its own size in the middle of
        // whatever size the layout gives this view.
        addView(imageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));
    }

    public void startLoading() {
        setVisibility(VISIBLE);
        mAnimDrawable.start();
    }

    public void stopLoading() {
        // Stops the animation before hiding. A later startLoading shows the view and restarts the
        // same drawable.
        mAnimDrawable.stop();
        setVisibility(GONE);
    }
}
