/*
 * A VideoView whose measured size follows a chosen scaling mode. An internal prepared-listener
 * records the video's native size when the player is ready, asks for a new layout, and then
 * forwards the call to any listener the caller set. onMeasure turns that size and the parent's
 * constraints into the view size. The surface holder is then told to follow the layout.
 */
package com.lge.lgsmartshare.view.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

public class ScaleVideoView extends VideoView {

    public static final int SCALE_ORIGINAL = 1;
    public static final int SCALE_BEST_FIT = 2;
    public static final int SCALE_SCREEN_FIT = 3;

    /**
     * One of the SCALE_ constants. SCALE_SCREEN_FIT, or any other value, keeps the parent-derived
     * size unchanged in onMeasure.
     */
    private int mScale;

    private int mVideoWidth;
    private int mVideoHeight;

    /**
     * Zero until the player is prepared.
     */
    private int mVideoOriginalWidth;
    private int mVideoOriginalHeight;

    private MediaPlayer.OnPreparedListener mOnPreparedListener;

    public ScaleVideoView(Context context) {
        super(context);

        mScale = SCALE_ORIGINAL;

        init(context);
    }

    public ScaleVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mScale = SCALE_ORIGINAL;

        init(context);
    }

    public ScaleVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

        mScale = SCALE_ORIGINAL;

        init(context);
    }

    public void init(Context context) {
        // mPreparedListener is a field initializer, so it has already been assigned when a
        // constructor body calls this method.
        super.setOnPreparedListener(mPreparedListener);
    }

    public void setScale(int scale) {
        if (mScale != scale) {
            mScale = scale;

            requestLayout();
            invalidate();
        }
    }

    public int getScale() {
        return mScale;
    }

    public int getVideoWidth() {
        return mVideoWidth;
    }

    public int getVideoHeight() {
        return mVideoHeight;
    }

    public int getVideoOriginalWidth() {
        return mVideoOriginalWidth;
    }

    public int getVideoOriginalHeight() {
        return mVideoOriginalHeight;
    }

    public void notifySizeChange() {
        requestLayout();
        invalidate();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        notifySizeChange();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A zero size is replaced by 1 so that the aspect-ratio divisions below never divide by
        // zero before the video is prepared.
        mVideoHeight = mVideoOriginalHeight;
        if (mVideoHeight == 0)
            mVideoHeight = 1;
        mVideoWidth = mVideoOriginalWidth;
        if (mVideoWidth == 0)
            mVideoWidth = 1;

        // getDefaultSize returns the parent's size for exact or at-most specs and the video size
        // when the spec is unspecified.
        int width = getDefaultSize(mVideoWidth, widthMeasureSpec);
        int height = getDefaultSize(mVideoHeight, heightMeasureSpec);
        switch (mScale) {
        case SCALE_ORIGINAL:
            // Example: a 1920x1080 video in 1280x1280 space is too large, and 1920*1280 >
            // 1080*1280 gives height 1280*1080/1920 = 720. A 640x360 video fits, so it keeps
            // 640x360.
            if (mVideoWidth > width || mVideoHeight > height) {
                if (mVideoWidth * height > mVideoHeight * width) {
                    height = width * mVideoHeight / mVideoWidth;
                } else if (mVideoWidth * height < mVideoHeight * width) {
                    width = height * mVideoWidth / mVideoHeight;
                }
            } else {
                width = mVideoWidth;
                height = mVideoHeight;
            }
            break;
        case SCALE_BEST_FIT:
            // Unlike SCALE_ORIGINAL, this mode also enlarges a small video. 640x360 in 1280x1280
            // becomes 1280x720.
            if (mVideoWidth > 0 && mVideoHeight > 0) {
                if (mVideoWidth * height > mVideoHeight * width) {
                    height = width * mVideoHeight / mVideoWidth;
                } else if (mVideoWidth * height < mVideoHeight * width) {
                    width = height * mVideoWidth / mVideoHeight;
                }
            }
            break;
        default:
            break;
        }
        setMeasuredDimension(width, height);
        // Makes the drawing surface match the size just measured instead of a fixed buffer size.
        getHolder().setSizeFromLayout();

    }

    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        // The caller's listener is stored rather than registered, so the internal listener stays
        // attached and calls it after recording the video size.
        mOnPreparedListener = l;
    }

    private MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {

        @Override
        public void onPrepared(MediaPlayer mp) {

            mVideoOriginalWidth = mp.getVideoWidth();
            mVideoOriginalHeight = mp.getVideoHeight();

            // The recorded size only takes effect at the next measure, so a layout is requested
            // before the caller is notified.
            ScaleVideoView.this.notifySizeChange();

            if (mOnPreparedListener != null) {
                mOnPreparedListener.onPrepared(mp);
            }
        }
    };

}
