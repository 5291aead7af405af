/*
 * Abstract media control bar: a FrameLayout that inflates a seek bar; volume, previous, play, next
 * and extra buttons; and an empty header slot for subclasses to fill. Clicks on the five buttons
 * go to abstract hooks when the view is enabled, and releasing the seek bar calls
 * onSeekBarProgressChanged and then onUpdateDuration. Subclasses send values back through the
 * protected setters for the icons, position, duration and their texts. startPositionHandle and
 * stopPositionHandle run a Handler loop that calls onUpdateDuration every 300 ms until stopped.
 */
package com.lge.lgsmartshare.view.player;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;

import com.lge.lgsmartshare.R;
import com.lge.lgsmartshare.view.MediaSeekView;

public abstract class MediaControlView extends FrameLayout {

    private ImageButton mVolumeImageButton;
    private ImageButton mPrevImageButton;
    private ImageButton mNextImageButton;
    private ImageButton mPlayImageButton;

    private ImageButton mExtraImageButton;

    private MediaSeekView mMediaSeekView;

    /**
     * Slot filled by setHeaderView, which replaces its whole content.
     */
    private ViewGroup mHeaderLayout;

    /**
     * Built with the no-argument constructor, so its callbacks run on the looper of the thread
     * that created the view.
     */
    private Handler mPositionHandler;
    /**
     * Polling flag; stopPositionHandle clears it so a tick already running does not post itself
     * again.
     */
    private volatile boolean isStartHandler = false;

    private OnClickListener mClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // While the view is disabled, every button press is dropped; the seek bar is not gated
            // here.
            if (isEnabled()) {
                switch (v.getId()) {
                    case R.id.view_media_control_ImageButton_volume:
                        onVolume();
                        break;

                    case R.id.view_media_control_ImageButton_prev:
                        onPrev();
                        break;

                    case R.id.view_media_control_ImageButton_play:
                        onPlay();
                        break;

                    case R.id.view_media_control_ImageButton_next:
                        onNext();
                        break;

                    case R.id.view_media_control_ImageButton_extra:
                        onExtra();
                        break;
                }
            }
        }
    };

    /**
     * Only the end of a drag acts: it reports the final progress as a user change and then redraws
     * the times, so nothing seeks mid-drag.
     */
    private SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            onSeekBarProgressChanged(seekBar.getProgress(), true);
            onUpdateDuration();
        }
    };

    public MediaControlView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public MediaControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MediaControlView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        // Inflated into this view itself, so the findViewById calls below find the children.
        View.inflate(context, R.layout.view_media_control, this);

        mHeaderLayout = (ViewGroup) findViewById(R.id.view_media_control_FrameLayout_header);
        mMediaSeekView = (MediaSeekView) findViewById(R.id.view_media_control_MediaSeekView);
        mVolumeImageButton = (ImageButton) findViewById(R.id.view_media_control_ImageButton_volume);
        mPrevImageButton = (ImageButton) findViewById(R.id.view_media_control_ImageButton_prev);
        mPlayImageButton = (ImageButton) findViewById(R.id.view_media_control_ImageButton_play);
        mNextImageButton = (ImageButton) findViewById(R.id.view_media_control_ImageButton_next);
        mExtraImageButton = (ImageButton) findViewById(R.id.view_media_control_ImageButton_extra);

        mMediaSeekView.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
        mVolumeImageButton.setOnClickListener(mClickListener);
        mPrevImageButton.setOnClickListener(mClickListener);
        mPlayImageButton.setOnClickListener(mClickListener);
        mNextImageButton.setOnClickListener(mClickListener);
        mExtraImageButton.setOnClickListener(mClickListener);

        mPositionHandler = new Handler();

        // A clickable FrameLayout consumes touches that land between its buttons, so they don't
        // reach views underneath.
        setClickable(true);
    }

    /**
     * Public, so the host can show mute state; the bar itself never calls it.
     */
    public void setVolumeImage(boolean mute) {
        if (mute) {
            mVolumeImageButton.setImageResource(R.drawable.smartshare_player_volume_mute_selector);
        } else {
            mVolumeImageButton.setImageResource(R.drawable.smartshare_player_volume_selector);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        stopPositionHandle();
        super.finalize();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops polling once the view is detached, so the handler no longer calls onUpdateDuration
        // for a view that is off screen.
        stopPositionHandle();
        super.onDetachedFromWindow();
    }

    protected void setHeaderView(View view) {
        setHeaderView(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    protected void setHeaderView(View view, int width, int height) {
        // One header at a time: the previous header is removed before the new one is added.
        mHeaderLayout.removeAllViews();
        mHeaderLayout.addView(view, width, height);
    }

    protected void setExtraImageResource(int id) {
        mExtraImageButton.setImageResource(id);
    }

    protected void setExtraImageVisibility(int visibility) {
        mExtraImageButton.setVisibility(visibility);
    }

    protected void setPlayImageResource(int resId) {
        mPlayImageButton.setImageResource(resId);
    }

    protected void setPosition(long mSec) {
        mMediaSeekView.setPosition(mSec);
    }

    protected void setPositionText(String text) {
        mMediaSeekView.setPositionText(text);
    }

    protected void setDuration(long mSec) {
        mMediaSeekView.setDuration(mSec);
    }

    protected void setDurationText(String text) {
        mMediaSeekView.setDurationText(text);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }

    protected void startPositionHandle() {
        isStartHandler = true;
        // Clearing every pending callback first keeps a single loop; calling start twice does not
        // double the rate.
        mPositionHandler.removeCallbacksAndMessages(null);
        mPositionHandler.post(new Runnable() {
            @Override
            public void run() {
                // The first tick runs as soon as the handler reaches it, then one every 300 ms
                // while the flag stays set.
                onUpdateDuration();

                if (isStartHandler) {
                    mPositionHandler.postDelayed(this, 300);
                }
            }
        });
    }

    protected void stopPositionHandle() {
        // The flag is cleared before removal so a running tick won't repost; onUpdateDuration then
        // draws the final position once.
        isStartHandler = false;
        onUpdateDuration();
        mPositionHandler.removeCallbacksAndMessages(null);
    }

    /**
     * This class calls it only with fromUser true; the subclass decides whether to seek.
     */
    protected abstract void onSeekBarProgressChanged(int progress, boolean fromUser);

    /**
     * Called on every poll tick, on each stop and after a seek-bar release.
     */
    protected abstract void onUpdateDuration();

    protected abstract void onVolume();

    protected abstract void onPrev();

    protected abstract void onPlay();

    protected abstract void onNext();

    protected abstract void onExtra();

}
