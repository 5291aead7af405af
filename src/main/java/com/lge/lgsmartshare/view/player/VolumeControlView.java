/*
 * Shows a popup volume slider tied to the music stream. It copies the stream's maximum and current
 * level into the seek bar when built and again each time it is attached. Every slider change,
 * including those made by the volume keys in onKeyDown, is written back to AudioManager. Each
 * change shows the view and restarts a two-second timer that hides it. The icon switches to the
 * mute image at level zero, and an optional listener is told the mute state on every icon update.
 */
package com.lge.lgsmartshare.view.player;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.lge.lgsmartshare.R;

public class VolumeControlView extends FrameLayout {
    private ImageView mVolumeIconImageView;
    private SeekBar mVolumeSeekBar;
    private AudioManager mAudioManager;
    private Handler mHideHandler;

    public interface OnVolumeMuteChangeListener {
        /**
         * Called on every icon update, not only when the state flips, so the same value can arrive
         * many times in a row.
         */
        void onMute(boolean isMute);
    }

    /**
     * A listener set after construction misses the init update but gets one from
     * onAttachedToWindow.
     */
    private OnVolumeMuteChangeListener mMuteChangeListener;

    public void setOnMuteChangeListener(OnVolumeMuteChangeListener listener) {
        mMuteChangeListener = listener;
    }

    public VolumeControlView(Context context) {
        super(context);
        init(context);
    }

    public VolumeControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VolumeControlView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-read so the slider matches any level change made while the view was detached.
        int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        mVolumeSeekBar.setMax(maxVolume);
        mVolumeSeekBar.setProgress(currentVolume);
        updateVolumeIcon(currentVolume);
    }

    public void init(Context context) {
        // Must come before the findViewById calls, which look up children of this inflated layout.
        inflate(context, R.layout.view_volume_control, this);
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mHideHandler = new Handler();
        mVolumeIconImageView =
                (ImageView) findViewById(R.id.view_volume_control_ImageView_volumeIcon);
        mVolumeSeekBar = (SeekBar) findViewById(R.id.view_volume_control_SeekBar_volume);
        int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        mVolumeSeekBar.setMax(maxVolume);
        mVolumeSeekBar.setProgress(currentVolume);
        updateVolumeIcon(currentVolume);

        // Attached after the initial setProgress, so the first sync neither writes the volume nor
        // shows the view; the field is already set here because field initializers run before the
        // constructor calls init.
        mVolumeSeekBar.setOnSeekBarChangeListener(mVolumeSeekBarChangeListener);
    }

    private SeekBar.OnSeekBarChangeListener mVolumeSeekBarChangeListener =
            new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Flag 0 sets the level with no system volume UI or sound; key presses reach
                    // this line through setProgress.
                    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                    show();
                    updateVolumeIcon(progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            };

    protected final Runnable mHideVolumeControlRunnable = new Runnable() {

        @Override
        public void run() {
            hide();
        }
    };

    public void show() {
        setVisibility(View.VISIBLE);
        // Clearing every pending message makes each call restart the full 2000 ms countdown.
        mHideHandler.removeCallbacksAndMessages(null);
        mHideHandler.postDelayed(mHideVolumeControlRunnable, 2000);
    }

    public void hide() {
        setVisibility(View.GONE);
        // Drops any pending hide so a later show starts a fresh timer.
        mHideHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isVolume = false;
        int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        // Only volume keys are consumed; others return false so the caller can handle them.
        if ((KeyEvent.KEYCODE_VOLUME_UP == keyCode) || (KeyEvent.KEYCODE_VOLUME_DOWN == keyCode)) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_UP: {
                    // E.g. max 15 at 15 stays 15, and setProgress with an unchanged value fires no
                    // change callback, so show below still displays the view.
                    currentVolume = Math.min(++currentVolume, maxVolume);
                    mVolumeSeekBar.setProgress(currentVolume);
                    break;
                }

                case KeyEvent.KEYCODE_VOLUME_DOWN: {
                    currentVolume = Math.max(--currentVolume, 0);
                    mVolumeSeekBar.setProgress(currentVolume);
                    break;
                }
                default:
                    break;
            }
            show();
            isVolume = true;
        }

        return isVolume;
    }

    private void updateVolumeIcon(int volume) {
        // Level zero counts as mute.
        if (volume == 0) {
            if (mMuteChangeListener != null) {
                mMuteChangeListener.onMute(true);
            }
            mVolumeIconImageView.setImageResource(R.drawable.smartshare_popup_icon_volume_mute);
        } else {
            mVolumeIconImageView.setImageResource(R.drawable.smartshare_popup_icon_volume);
            if (mMuteChangeListener != null) {
                mMuteChangeListener.onMute(false);
            }
        }
    }
}
