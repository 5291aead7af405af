/*
 * Drives a ScaleVideoView from the shared media control bar, adding a title header and a
 * scale-mode button. setVideoView attaches prepared, completion and error listeners to the video
 * view; setVideoData then loads a title and a local or remote source into it. Bar buttons map to
 * play/pause toggling, ten-second seeks and cycling the scale mode. Player events update the
 * loading view, the play/pause icon and the position display, and reach an optional delegate,
 * which also hears of each user action and position change. mLastVideoPosition keeps where
 * pauseMediaPlayer stopped, so the next prepare resumes there.
 */
package com.lge.lgsmartshare.view.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.lge.lgsmartshare.R;
import com.lge.lgsmartshare.data.media.VideoData;
import com.lge.lgsmartshare.utils.FormatUtils;
import com.lge.lgsmartshare.utils.Trace;
import com.lge.lgsmartshare.utils.Utils;
import com.lge.lgsmartshare.view.LoadingView;
import com.lge.lgsmartshare.view.widget.ScaleVideoView;

public class VideoControlView extends MediaControlView {
	public interface VideoControlViewDelegate {
		void onAction();

		void onVolume();

		/**
		 * The result is returned from the player's error listener as its handled flag.
		 */
		boolean onPlayError(int what);

		void onPlayCompletion();

		/**
		 * Receives the position in milliseconds on every seek bar change, whether or not the user
		 * made it, and on each duration update.
		 */
		void onChangePosition(int position);
	}

	private TextView mTitleTextView;
	private ScaleVideoView mVideoView;
	private LoadingView mLoadingView;

	/**
	 * Milliseconds, matching getCurrentPosition, so each forward or back step moves 10 seconds.
	 */
	private static final int SEEK_TIME = 10000;
	private VideoControlViewDelegate mDelegate;
	/**
	 * Zero means start from the beginning; any other value is sought to once the next source is
	 * prepared.
	 */
	private int mLastVideoPosition = 0;

	private MediaPlayer.OnPreparedListener mOnPreparedListener =
			new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					// The info listener is attached to the prepared player so that buffering start
					// and end can show and hide the loading view.
					mp.setOnInfoListener(mOnInfoListener);
					mp.start();
					startPositionHandle();
					stopLoading();

					// Read before the resume seek, so after a pause at 42000 ms the bar first
					// shows the prepare-time position and catches up on the next update.
					int duration = mVideoView.getDuration();
					int position = mVideoView.getCurrentPosition();
					setDuration(duration);
					setPosition(position);
					// move position if not 0
					if (mLastVideoPosition != 0) {
						mp.seekTo(mLastVideoPosition);
					}
					updatePausePlay();
				}
			};

	private MediaPlayer.OnCompletionListener mOnCompletionListener =
			new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					stopPositionHandle();
					updatePausePlay();
					if (mDelegate != null) {
						mDelegate.onPlayCompletion();
					}
				}
			};

	private MediaPlayer.OnErrorListener mOnErrorListener =
			new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					stopPositionHandle();
					updatePausePlay();
					stopLoading();
					if (mDelegate != null) {
						return mDelegate.onPlayError(what);
					}
					// With no delegate the error is reported as not handled.
					return false;
				}
			};

	private MediaPlayer.OnInfoListener mOnInfoListener = new MediaPlayer.OnInfoListener() {
		@Override
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			switch (what) {
				case MediaPlayer.MEDIA_INFO_BUFFERING_START:
					startLoading();
					break;
				case MediaPlayer.MEDIA_INFO_BUFFERING_END:
					stopLoading();
					break;
				default:
					break;
			}
			// Buffering events are observed only, never consumed.
			return false;
		}
	};

	public VideoControlView(Context context) {
		super(context);
		init(context);
	}

	public VideoControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public VideoControlView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		setExtraImageResource(R.drawable.smartshare_icon_original_selector);

		mTitleTextView = new TextView(context);
		mTitleTextView.setGravity(Gravity.CENTER);
		mTitleTextView.setTextColor(0xFFFFFFFF);
		// 10 dp converted to pixels for the screen, e.g. 20 px at density 2.0.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10.0f, context.getResources().getDisplayMetrics());
		mTitleTextView.setPadding(0, padding, 0, 0);
		setHeaderView(mTitleTextView);
	}

	public void setVideoData(VideoData videoData) {
		mTitleTextView.setText(videoData.getTitle());
		// A new video starts from its beginning.
		mLastVideoPosition = 0;
		if (mVideoView != null) {
			// The old source is stopped before the loading view starts for the new one.
			mVideoView.stopPlayback();
		}
		startLoading();
		if (mVideoView != null) {
			if (videoData.isLocalMedia()) {
				String location = videoData.getLocation();
				Trace.Error("Locate: " + location);
				// Encoding with "/" allowed keeps path separators but escapes other characters,
				// e.g. "/sdcard/My Video.mp4" becomes "/sdcard/My%20Video.mp4".
				mVideoView.setVideoURI(Uri.parse(Uri.encode(location, "/")));
			} else {
				mVideoView.setVideoPath(Utils.getRemoteUri(videoData));
				Trace.Error("Remote: " + Utils.getRemoteUri(videoData));
			}
		}
	}

	public void setVideoView(ScaleVideoView videoView) {
		// Detaches the listeners from the previous view so its events no longer drive this bar.
		if (mVideoView != null) {
			mVideoView.setOnPreparedListener(null);
			mVideoView.setOnCompletionListener(null);
			mVideoView.setOnErrorListener(null);
		}
		mVideoView = videoView;

		if (mVideoView != null) {
			mVideoView.setOnPreparedListener(mOnPreparedListener);
			mVideoView.setOnCompletionListener(mOnCompletionListener);
			mVideoView.setOnErrorListener(mOnErrorListener);
		}
		// With a null view this shows the play icon.
		updatePausePlay();
	}

	public void setLoadingView(LoadingView loadingView) {
		mLoadingView = loadingView;
	}

	public void setDelegate(VideoControlViewDelegate delegate) {
		mDelegate = delegate;
	}

	@Override
	protected void onSeekBarProgressChanged(int progress, boolean fromUser) {
		// Only user drags seek the player and count as an action, while programmatic bar moves
		// still report the position to the delegate.
		if (fromUser) {
			if (mDelegate != null) {
				mDelegate.onAction();
			}
			if (mVideoView != null) {
				mVideoView.seekTo(progress);
			}
		}
		if (mDelegate != null) {
			mDelegate.onChangePosition(progress);
		}
	}

	@Override
	protected void onUpdateDuration() {
		if (mVideoView != null) {
			int duration = mVideoView.getDuration();
			int position = mVideoView.getCurrentPosition();
			if (mDelegate != null) {
				mDelegate.onChangePosition(position);
			}
			// Calls the base version so the bar moves without seeking the player, which this
			// class's setPosition(int) would do.
			super.setPosition(position);
			// Time labels are set here directly from the player's values.
			setDurationText(FormatUtils.getTime(duration));
			setPositionText(FormatUtils.getTime(position));
		}
	}

	@Override
	protected void onVolume() {
		if (mDelegate != null) {
			mDelegate.onVolume();
		}
	}

	@Override
	protected void onPrev() {
		if (mDelegate != null) {
			mDelegate.onAction();
		}
		// The previous button seeks back by SEEK_TIME and does not change the item.
		backward();
	}

	@Override
	protected void onPlay() {
		if (mDelegate != null) {
			mDelegate.onAction();
		}
		togglePausePlay();
	}

	/**
	 * Requires a non-null video view from setVideoView, as do pause, setPosition, getPosition and
	 * pauseMediaPlayer.
	 */
	public void play() {
		if (!mVideoView.isPlaying()) {
			startPositionHandle();
			mVideoView.start();
		}
		updatePausePlay();
	}

	public void pause() {
		stopPositionHandle();
		mVideoView.pause();
		updatePausePlay();
	}

	/**
	 * Seeks the player and moves the bar together; onUpdateDuration calls the base version
	 * instead, so the bar moves without seeking.
	 */
	public void setPosition(int position) {
		mVideoView.seekTo(position);
		super.setPosition(position);
	}

	public int getPosition() {
		return mVideoView.getCurrentPosition();
	}

	@Override
	protected void onNext() {
		if (mDelegate != null) {
			mDelegate.onAction();
		}
		forward();
	}

	@Override
	protected void onExtra() {
		if (mDelegate != null) {
			mDelegate.onAction();
		}
		nextScaleType();
	}

	private void forward() {
		if (mVideoView != null) {
			int position = mVideoView.getCurrentPosition();

			Trace.Error("Seek TO :: " + String.valueOf(position + SEEK_TIME) + " Duration :: " + mVideoView.getDuration());
			if (mVideoView.canSeekForward()) {
				// E.g. 55000 ms becomes 65000 ms; the label shows the target whether or not the
				// seek was allowed.
				setPosition(position + SEEK_TIME);
			}

			setPositionText(FormatUtils.getTime(position + SEEK_TIME));
		}
	}

	private void backward() {
		if (mVideoView != null) {
			int position = mVideoView.getCurrentPosition();

			Trace.Error("Seek TO :: " + String.valueOf(position + SEEK_TIME) + " Duration :: " + mVideoView.getDuration());
			// Clamped at zero, e.g. 4000 ms gives max(0, -6000) = 0.
			position = Math.max(0, position - SEEK_TIME);
			if (mVideoView.canSeekBackward()) {
				setPosition(position);
			}
			setPositionText(FormatUtils.getTime(position));
		}
	}

	private void togglePausePlay() {
		if (mVideoView != null) {
			if (mVideoView.isPlaying()) {
				stopPositionHandle();
				mVideoView.pause();
			} else {
				startPositionHandle();
				mVideoView.start();
			}
		}
		updatePausePlay();
	}

	private void updatePausePlay() {
		if (mVideoView != null && mVideoView.isPlaying()) {
			setPlayImageResource(R.drawable.smartshare_player_btn_pause_selector);
		} else {
			setPlayImageResource(R.drawable.smartshare_player_btn_play_selector);
		}
	}

	/**
	 * Cycles the scale original, best fit, screen fit, then back to original; any other value
	 * resets to original, and each icon is set with its new scale.
	 */
	private void nextScaleType() {
		if (mVideoView != null) {
			int scale = mVideoView.getScale();
			switch (scale) {
				case ScaleVideoView.SCALE_ORIGINAL:
					setExtraImageResource(R.drawable.smartshare_icon_bestfit_selector);
					mVideoView.setScale(ScaleVideoView.SCALE_BEST_FIT);
					break;
				case ScaleVideoView.SCALE_BEST_FIT:
					setExtraImageResource(R.drawable.smartshare_icon_fullscreen_selector);
					mVideoView.setScale(ScaleVideoView.SCALE_SCREEN_FIT);
					break;
				default:
					setExtraImageResource(R.drawable.smartshare_icon_original_selector);
					mVideoView.setScale(ScaleVideoView.SCALE_ORIGINAL);
					break;
			}
		}
	}

	private void startLoading() {
		if (mLoadingView != null) {
			mLoadingView.startLoading();
		}
	}

	private void stopLoading() {
		if (mLoadingView != null) {
			mLoadingView.stopLoading();
		}
	}

	public void pauseMediaPlayer() {
		// Saved before pausing, and clamped at zero so that a negative reading counts as the
		// start.
		mLastVideoPosition = Math.max(mVideoView.getCurrentPosition(), 0);
		mVideoView.pause();
		updatePausePlay();
	}
}
