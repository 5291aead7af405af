/*
 * Plays a list of local videos full screen and lets the user step through them, share them to a TV
 * or phone, and toggle subtitles. The list and start index come from intent extras (onCreate,
 * onNewIntent), and setSelectedVideo makes an entry current by loading it into VideoControlView
 * and SubtitleHandler. A tap on the overlay shows or hides the title bar, controls and prev/next
 * arrows, and a shown state hides itself after two seconds through mControlHideHandler.
 * isControlHide derives the hidden state from the title view's visibility, and the arrow, padding
 * and menu logic all read it. Playback callbacks from the control view keep subtitles in step and
 * advance to the next video when one finishes.
 */
package com.lge.lgsmartshare.activity.player;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.connectsdk.device.ConnectableDevice;
import com.lge.lgsmartshare.R;
import com.lge.lgsmartshare.activity.remoteplayer.VideoRemotePlayerActivity;
import com.lge.lgsmartshare.animation.AnimationFactory;
import com.lge.lgsmartshare.constant.MediaConstant;
import com.lge.lgsmartshare.data.DeviceItem;
import com.lge.lgsmartshare.data.media.MediaData;
import com.lge.lgsmartshare.data.media.VideoData;
import com.lge.lgsmartshare.dialog.MediaDetailAlertDialog;
import com.lge.lgsmartshare.dialog.ShareDeviceListAlertDialog;
import com.lge.lgsmartshare.manager.DeviceManager;
import com.lge.lgsmartshare.manager.SubtitleHandler;
import com.lge.lgsmartshare.preferences.VideoPlayerPreferences;
import com.lge.lgsmartshare.utils.ConnectSDKUtils;
import com.lge.lgsmartshare.utils.SmartShareUtils;
import com.lge.lgsmartshare.utils.SystemUIUtils;
import com.lge.lgsmartshare.utils.VersionUtils;
import com.lge.lgsmartshare.view.LoadingView;
import com.lge.lgsmartshare.view.TitleView;
import com.lge.lgsmartshare.view.player.VideoControlView;
import com.lge.lgsmartshare.view.player.VolumeControlView;
import com.lge.lgsmartshare.view.widget.ScaleVideoView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.alralia.rhyme.player.RhymePlayer;

public class VideoPlayerActivity extends BasePlayerActivity {

	/**
	 * Menu item ids, all added in group Menu.NONE so onPrepareOptionsMenu can clear and rebuild
	 * them in one call.
	 */
	private static final int OPTION_DETAIL_INFO = 1;
	private static final int OPTION_SUBTITLE = 2;
	
	/**
	 * Replaced wholesale by onNewIntent; mSelectedPosition is always read as an index into this
	 * list.
	 */
	private List<VideoData> mDataList;
	private Intent mReceivedIntent;
	private int mSelectedPosition;

	private TitleView mTitleView;
	private ScaleVideoView mVideoView;
	private ViewGroup mControlLayout;
	private VideoControlView mVideoControlView;
	private LoadingView mLoadingView;
	private VolumeControlView mVolumeControlView;
	private TextView mSubtitleTextView;

	private ImageButton mPrevVideoImageButton;
	private ImageButton mNextVideoImageButton;

	/**
	 * Holds only the pending auto-hide runnable, so clearing every callback on it cancels the
	 * timer without side effects.
	 */
	private Handler mControlHideHandler;

	private SubtitleHandler mSubtitleHandler;

	private AudioManager.OnAudioFocusChangeListener mAudioFocusChangeListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_player);

		mTitleView = (TitleView) findViewById(R.id.activity_video_player_TitleView);
		mTitleView.setLeftButtonVisibility(View.INVISIBLE);
		mTitleView.setRightButtonVisibility(View.VISIBLE);
		mTitleView.setRightButonImageResource(R.drawable.smartshare_icon_share_selector);
		mTitleView.setDelegate(mTitleViewDelegate);
		mTitleView.setMenuButtonVisibility(View.VISIBLE);

		mVideoView = (ScaleVideoView) findViewById(R.id.activity_video_player_VideoView);
		mControlLayout = (ViewGroup) findViewById(R.id.activity_video_player_FrameLayout_control);
		mVideoControlView = (VideoControlView) findViewById(R.id.activity_video_player_VideoControlView);
		mVolumeControlView = (VolumeControlView) findViewById(R.id.activity_video_player_VolumeControlView);
		// Keeps the control bar's volume icon in step with the mute state of the volume overlay.
		mVolumeControlView.setOnMuteChangeListener(new VolumeControlView.OnVolumeMuteChangeListener() {
			@Override
			public void onMute(boolean value) {
				mVideoControlView.setVolumeImage(value);
			}
		});
		mLoadingView = (LoadingView) findViewById(R.id.activity_video_player_LoadingView);
		mSubtitleTextView = (TextView) findViewById(R.id.activity_video_player_TextView_subtitle);
		mPrevVideoImageButton = (ImageButton) findViewById(R.id.activity_video_player_ImageButton_prevVideo);
		mNextVideoImageButton = (ImageButton) findViewById(R.id.activity_video_player_ImageButton_nextVideo);
		mControlHideHandler = new Handler();

		mVideoView.setKeepScreenOn(true);

		mVideoControlView.setVideoView(mVideoView);
		mVideoControlView.setLoadingView(mLoadingView);
		mVideoControlView.setDelegate(mVideoControlViewDelegate);

		mPrevVideoImageButton.setOnClickListener(mClickListener);
		mNextVideoImageButton.setOnClickListener(mClickListener);
		mControlLayout.setOnClickListener(mClickListener);

		mSubtitleHandler = new SubtitleHandler(this, mSubtitleTextView);
		mSubtitleHandler.setSubtitleEnabled(VideoPlayerPreferences.getInstance().isSubtitleEnabled(this));

		mReceivedIntent = getIntent();
		// Unchecked cast of the serialized extra; the remote player receives the same key and
		// type.
		mDataList = (ArrayList<VideoData>) mReceivedIntent.getSerializableExtra("EXTRA_VIDEO_LIST");
		int position = mReceivedIntent.getIntExtra("EXTRA_POSITION", 0);
		// Selection must come first, because setControlHide ends by calling updateVideoNavigation,
		// which reads mSelectedPosition and the list size.
		setSelectedVideo(position);
		setControlHide(false);

		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		mAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
			@Override
			public void onAudioFocusChange(int focusChange) {

			}
		};
		// The listener instance is kept in a field because abandonAudioFocus in onDestroy must
		// receive the same object.
		audioManager.requestAudioFocus(mAudioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// An intent without a list extra leaves the current list and selection untouched.
		if (intent.hasExtra("EXTRA_VIDEO_LIST")) {
			mDataList = (ArrayList<VideoData>) intent.getSerializableExtra("EXTRA_VIDEO_LIST");
			int position = intent.getIntExtra("EXTRA_POSITION", 0);
			setSelectedVideo(position);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Stops playback, releases subtitle resources and gives the audio focus back when the
		// activity is destroyed.
		mVideoView.stopPlayback();
		mSubtitleHandler.release();
		((AudioManager) getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(mAudioFocusChangeListener);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Status and navigation bar placement changes with orientation, so the overlay padding is
		// recomputed.
		updateControlPadding();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// When the volume overlay consumes a key, the hide timer restarts so the controls stay up
		// while the volume is changed.
		if (mVolumeControlView.onKeyDown(keyCode, event)) {
			startControlAutoHide();
			result = true;
		} else {
			if (keyCode == KeyEvent.KEYCODE_MENU) {
				// Forces onPrepareOptionsMenu to run again so the subtitle entry shows the current
				// preference.
				invalidateOptionsMenu();
			}
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// onPrepareOptionsMenu runs each time the menu opens, and without this removal the items
		// would be added again each time.
		menu.removeGroup(Menu.NONE);
		menu.add(Menu.NONE, OPTION_DETAIL_INFO, Menu.NONE, R.string.title_detail_info);
		// The subtitle entry appears only when the current video has a subtitle, and its label
		// names the action that the toggle will take.
		if (mSubtitleHandler.isExistsSubtitle()) {
			VideoPlayerPreferences pref = VideoPlayerPreferences.getInstance();
			if (pref.isSubtitleEnabled(this)) {
				menu.add(Menu.NONE, OPTION_SUBTITLE, Menu.NONE, R.string.text_turn_off_subtitle);
			} else {
				menu.add(Menu.NONE, OPTION_SUBTITLE, Menu.NONE, R.string.text_turn_on_subtitle);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case OPTION_DETAIL_INFO:
		{
			VideoData videoData = mDataList.get(mSelectedPosition);
			MediaDetailAlertDialog dialog = new MediaDetailAlertDialog(this);
			dialog.setData(videoData);
			dialog.show();
			break;
		}
		case OPTION_SUBTITLE:
		{
			VideoPlayerPreferences pref = VideoPlayerPreferences.getInstance();
			// Flips the stored preference, then pushes the new value to the handler and shows or
			// hides the subtitle text to match.
			boolean enabled = !pref.isSubtitleEnabled(VideoPlayerActivity.this);
			pref.setSubtitleEnabled(VideoPlayerActivity.this, enabled);
			mSubtitleHandler.setSubtitleEnabled(enabled);
			if (enabled) {
				showToast(R.string.text_turn_on_subtitle);
				mSubtitleTextView.setVisibility(View.VISIBLE);	
			} else {
				showToast(R.string.text_turn_off_subtitle);
				mSubtitleTextView.setVisibility(View.INVISIBLE);
			}
			break;
		}
		default:
			break;
		}
		// Every item, handled or not, still passes to the superclass, whose result is returned.
		return super.onOptionsItemSelected(item);
	}

	private TitleView.TitleViewDelegate mTitleViewDelegate = new TitleView.TitleViewDelegate() {

		@Override
		public void onClickSearchButton(View v) {

		}

		@Override
		public void onClickRightButton(View v) {
			// The chosen device is delivered to mOnShareDeviceSelectListener.
			ShareDeviceListAlertDialog dialog = new ShareDeviceListAlertDialog(VideoPlayerActivity.this, MediaConstant.MEDIA_TYPE_VIDEO);
			dialog.setOnShareDeviceSelectListener(mOnShareDeviceSelectListener);
			dialog.show();
		}

		@Override
		public void onClickLeftButton(View v) {
		}

		@Override
		public void onClickMenuButton(View v) {
			openOptionsMenu();
		}

	};

	private ShareDeviceListAlertDialog.OnShareDeviceSelectListener mOnShareDeviceSelectListener =
			new ShareDeviceListAlertDialog.OnShareDeviceSelectListener() {
		@Override
		public void onShareTvDeviceItem(ConnectableDevice linkDevice) {
			// Sharing to a TV sends only the current video, as a one-item list starting at index
			// 0.
			String uuid = ConnectSDKUtils.getServiceUUID(linkDevice);

			List<VideoData> videoDatas = new ArrayList<VideoData>(1);
			videoDatas.add(mDataList.get(mSelectedPosition));
			startRemotePlayer(videoDatas, 0, uuid);
		}

		@Override
		public void onSharePhoneDeviceItem(DeviceItem deviceItem) {
			showMessageProgressDialog(R.string.msg_share_selected_files);

			DeviceManager.getInstance().getLocalDevice().getDisplayName();

			// Sharing to a phone sends the whole list together with the current index.
			List<MediaData> contents = new ArrayList<MediaData>();
			for (VideoData data : mDataList) {
				contents.add(data);
			}

			DeviceManager.getInstance().sendBeamMedia(deviceItem.getUdn(), (Serializable) contents, mSelectedPosition,
					new DeviceManager.IBeamRequestListener() {
				@Override
				public void onBeamResult(final boolean result) {
					// UI work is moved onto the main thread; the progress dialog is dismissed on
					// both outcomes, and a toast appears only on failure.
					VideoPlayerActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (!result)
								VideoPlayerActivity.this.showToast(VideoPlayerActivity.this.getString(R.string.msg_connection_failed));
							VideoPlayerActivity.this.dismissMessageProgressDialog();
						}
					});
				}
			});
		}

	};

	private VideoControlView.VideoControlViewDelegate mVideoControlViewDelegate = new VideoControlView.VideoControlViewDelegate() {
		@Override
		public void onChangePosition(int position) {
			// The control view reports the playback position, and the subtitle handler uses it to
			// pick the caption to show.
			mSubtitleHandler.setPosition(position);
		}

		@Override
		public void onVolume() {
			mVolumeControlView.show();
		}

		// Both branches return true, which reports the error as handled; media whose UDN differs
		// from the local device gets the connection-failed toast.
		@Override
		public boolean onPlayError(int what) {
			// 원본데이터가 공유컨텐츠가 아닌경우에만 canNotPlayVideo Toast present
			if (!getCurrentMediaData().getUDN().equals(SmartShareUtils.getLocalUDNString())) {
				showToast(R.string.msg_connection_failed);
			} else {
				showToast(R.string.toast_can_not_play_video);
			}
			return true;
		}

		@Override
		public void onPlayCompletion() {
			// Controls are shown first because updateVideoNavigation enables the next arrow only
			// while controls are visible; after that, its enabled state depends only on whether a
			// later video exists.
			if (isControlHide()) {
				setControlHide(false);
			}
			if (mNextVideoImageButton.isEnabled()) {
				// The click goes through mClickListener to setSelectedVideo(mSelectedPosition +
				// 1); on the last video the activity finishes instead.
				mNextVideoImageButton.performClick();
			} else {
				finish();
			}
		}

		@Override
		public void onAction() {
			startControlAutoHide();
		}
	};

	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.activity_video_player_FrameLayout_control:
				// A tap on the overlay toggles the controls and always closes the volume overlay.
				setControlHide(!isControlHide());
				mVolumeControlView.hide();
				break;
			case R.id.activity_video_player_ImageButton_prevVideo:
				startControlAutoHide();
				// Arrows are disabled at the list ends by updateVideoNavigation, and
				// setSelectedVideo also ignores an index past the end.
				setSelectedVideo(mSelectedPosition - 1);
				break;
			case R.id.activity_video_player_ImageButton_nextVideo:
				startControlAutoHide();
				setSelectedVideo(mSelectedPosition + 1);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		mVideoControlView.pauseMediaPlayer();
	}

	@Override
	protected boolean onNfcTagForSmartShare(String TvUUID) {
		// An NFC tag shares the whole list and the current index, then logs an analytics event;
		// returning true marks the tag as handled.
		startRemotePlayer(mDataList, mSelectedPosition, TvUUID);

		addGAEvent("NFC 태깅", "Share", "DLNA");
		return true;
	}

	private void startRemotePlayer(List<VideoData> videoData, int selectedPosition, String TvUUID) {
		// Extras use the same keys this activity reads, so the remote player receives the list in
		// the same form.
		Intent remotePlayer = new Intent(this, VideoRemotePlayerActivity.class);
		remotePlayer.putExtra("EXTRA_VIDEO_LIST", (Serializable) videoData);
		remotePlayer.putExtra("EXTRA_POSITION", selectedPosition);
		remotePlayer.putExtra("EXTRA_TV_UUID", TvUUID);
		startActivity(remotePlayer);
	}

	@Override
	protected MediaData getCurrentMediaData() {
		// Returns null when there is no list or the index is past its end; for example, size 3 and
		// index 3 give null.
		return (mDataList != null && mSelectedPosition < mDataList.size()) ? mDataList.get(mSelectedPosition) : null;
	}

	private void setSelectedVideo(int position) {
		// For example, with 3 videos a request for index 3 returns early and playback stays on the
		// current one.
		if (position >= mDataList.size()) {
			return;
		}
		mSelectedPosition = position;
		VideoData videoData = mDataList.get(position);
		mVideoControlView.setVideoData(videoData);

		mSubtitleHandler.prepare(videoData);

		int dataSize = mDataList.size();
		// Shows a one-based counter: index 0 of 3 videos reads "1/3".
		mTitleView.setTitleText((position + 1) + "/" + dataSize);
		updateVideoNavigation();
		mLoadingView.startLoading();
		// Stops the base class's audio player if it is playing, so its sound does not overlap the
		// new video.
		RhymePlayer audioPlayer = getAudioPlayer();
		if (audioPlayer.isPlaying()) {
			audioPlayer.stop();
		}
	}

	private boolean isControlHide() {
		return mTitleView.getVisibility() != View.VISIBLE;
	}

	private void startControlAutoHide() {
		// Cancelling first keeps at most one pending hide; each call restarts the full 2000 ms
		// wait.
		stopControlAutoHide();
		mControlHideHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The check skips the hide animation when the controls were already hidden by a
				// tap during the wait.
				if (!isControlHide()) {
					setControlHide(true);
				}
			}
		}, 2 * 1000);
	}

	private void stopControlAutoHide() {
		mControlHideHandler.removeCallbacksAndMessages(null);
	}

	private void setControlHide(boolean hide) {
		if (hide) {
			// Hiding cancels the timer; the arrows are animated out only when enabled, which means
			// they were on screen.
			stopControlAutoHide();
			hideSystemUI();
			mTitleView.setVisibility(View.GONE);
			mTitleView.startAnimation(AnimationFactory.getHideAnimation(this));
			mVideoControlView.setEnabled(false);
			mVideoControlView.setVisibility(View.GONE);
			mVideoControlView.startAnimation(AnimationFactory.getHideAnimation(this));
			if (mPrevVideoImageButton.isEnabled()) {
				mPrevVideoImageButton.setVisibility(View.GONE);
				mPrevVideoImageButton.startAnimation(AnimationFactory.getHideAnimation(this));
			}
			if (mNextVideoImageButton.isEnabled()) {
				mNextVideoImageButton.setVisibility(View.GONE);
				mNextVideoImageButton.startAnimation(AnimationFactory.getHideAnimation(this));
			}
		} else {
			// Showing starts the two-second auto-hide again.
			startControlAutoHide();
			showSystemUI();
			mTitleView.setVisibility(View.VISIBLE);
			mTitleView.startAnimation(AnimationFactory.getShowAnimation(this));
			mVideoControlView.setEnabled(true);
			mVideoControlView.setVisibility(View.VISIBLE);
			mVideoControlView.startAnimation(AnimationFactory.getShowAnimation(this));
			if (mPrevVideoImageButton.isEnabled()) {
				mPrevVideoImageButton.setVisibility(View.VISIBLE);
				mPrevVideoImageButton.startAnimation(AnimationFactory.getShowAnimation(this));
			}
			if (mNextVideoImageButton.isEnabled()) {
				mNextVideoImageButton.setVisibility(View.VISIBLE);
				mNextVideoImageButton.startAnimation(AnimationFactory.getShowAnimation(this));
			}
		}
		// Both steps read isControlHide, so they must run after the title view's visibility has
		// changed.
		updateControlPadding();
		updateVideoNavigation();
	}

	private void updateControlPadding() {
		// On KitKat and later, the visible overlay is padded clear of the system bars. With a 24px
		// status bar and a 48px navigation bar, portrait gives (0,24,0,48) and landscape gives
		// (0,24,48,0); hidden controls get no padding.
		if (VersionUtils.hasVersionCode(Build.VERSION_CODES.KITKAT)) {
			final int statusbarPadding = SystemUIUtils.getStatusbarHeightPixels(this);
			int naviPadding = 0;
			if (SystemUIUtils.hasNavigationBar(this)) {
				naviPadding = SystemUIUtils.getNavigationHeightPixels(this);
			}
			final Configuration config = getResources().getConfiguration();
			switch (config.orientation) {
			case Configuration.ORIENTATION_PORTRAIT:
				if (!isControlHide()) {
					mControlLayout.setPadding(0, statusbarPadding, 0, naviPadding);
				} else {
					mControlLayout.setPadding(0, 0, 0, 0);
				}
				break;
			case Configuration.ORIENTATION_LANDSCAPE:
				if (!isControlHide()) {
					mControlLayout.setPadding(0, statusbarPadding, naviPadding, 0);
				} else {
					mControlLayout.setPadding(0, 0, 0, 0);
				}
				break;
			default:
				break;
			}
		}
	}

	private void updateVideoNavigation() {
		// Arrow visibility and enabled state always match. With 3 videos and controls shown, index
		// 0 enables only next, index 2 only prev, and hidden controls disable both.
		final boolean prevVisible = (mSelectedPosition > 0 && !isControlHide());
		final boolean nextVisible = (mSelectedPosition < mDataList.size() - 1 && !isControlHide());
		mPrevVideoImageButton.setVisibility(prevVisible ? View.VISIBLE : View.GONE);
		mNextVideoImageButton.setVisibility(nextVisible ? View.VISIBLE : View.GONE);
		mPrevVideoImageButton.setEnabled(prevVisible);
		mNextVideoImageButton.setEnabled(nextVisible);
	}

}
