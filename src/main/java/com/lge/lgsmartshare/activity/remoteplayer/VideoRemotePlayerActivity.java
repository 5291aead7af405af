/*
 * Remote-control screen for playing a list of videos on a TV. The launching intent supplies a
 * serialized VideoData list and a start index. The activity shows the current video's title, date
 * and thumbnail, while VideoRemoteControlView sends playback to the device. mCurrentVideoData is
 * the shared cursor: prev and next find it with indexOf, wrap around the list, and call playVideo
 * followed by updateCurrentInfo. The first video starts one second after the device reports ready,
 * and a search screen can return one video to play.
 */
package com.lge.lgsmartshare.activity.remoteplayer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.service.command.ServiceCommandError;
import com.lge.lgsmartshare.R;
import com.lge.lgsmartshare.activity.SearchActivity;
import com.lge.lgsmartshare.data.media.VideoData;
import com.lge.lgsmartshare.loader.data.DataLoader;
import com.lge.lgsmartshare.loader.image.local.LocalThumbnailLoader;
import com.lge.lgsmartshare.loader.image.remote.RemoteThumbnailLoader;
import com.lge.lgsmartshare.manager.DateFormatManager;
import com.lge.lgsmartshare.view.TitleView;
import com.lge.lgsmartshare.view.remoteplayer.MediaRemoteControlView;
import com.lge.lgsmartshare.view.remoteplayer.VideoRemoteControlView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

import net.alralia.image.widget.RecyclingImageView;

public class VideoRemotePlayerActivity extends BaseRemotePlayerActivity {

    private TitleView mTitleView;

    private VideoRemoteControlView mRemoteControlView;

    private TextView mTitleTextView;

    private TextView mInfoTextView;

    private RecyclingImageView mThumbnailImageView;

    /**
     * Playlist from the intent. There is no seek callback, so prev and next are the only ways to
     * step through it.
     */
    private List<VideoData> mVideoList;

    /**
     * Current video. prev and next locate it with indexOf, which matches list elements by equals.
     */
    private VideoData mCurrentVideoData;

    /**
     * Both title buttons close the player. Search opens SearchActivity in video-search mode with
     * request code 1, which onActivityResult checks.
     */
    private TitleView.TitleViewDelegate mTitleViewDelegate = new TitleView.TitleViewDelegate() {

        @Override
        public void onClickLeftButton(View v) {
            finish();
        }

        @Override
        public void onClickRightButton(View v) {
            finish();
        }

        @Override
        public void onClickMenuButton(View v) {

        }

        @Override
        public void onClickSearchButton(View v) {
            Intent intent = new Intent(VideoRemotePlayerActivity.this, SearchActivity.class);
            intent.putExtra("REMOTE_MODE", DataLoader.REMOTE_VIDEO_SEARCH_ACTIVITY);
            startActivityForResult(intent, 1);
        }
    };
    /**
     * Every track change goes through playVideo, which issues a full play command. The launch
     * callbacks show and clear the progress dialog.
     */
    private VideoRemoteControlView.VideoRemoteControlViewDelegate mVideoRemoteControlViewDelegate = new VideoRemoteControlView.VideoRemoteControlViewDelegate() {

        @Override
        public void onPrev() {
            int videoCount = mVideoList.size();
            int position = mVideoList.indexOf(mCurrentVideoData);

            // With 3 videos, index 0 steps to -1 and wraps to 2, the last video.
            --position;
            if (position < 0) {
                position = videoCount - 1;
            }

            VideoData videoData = mVideoList.get(position);

            playVideo(videoData);
            updateCurrentInfo();
        }

        @Override
        public void onNext() {
            int videoCount = mVideoList.size();
            int position = mVideoList.indexOf(mCurrentVideoData);

            // With 3 videos, index 2 steps to 3, and 3 % 3 = 0 wraps to the first video.
            ++position;
            position %= videoCount;

            VideoData videoData = mVideoList.get(position);

            playVideo(videoData);
            updateCurrentInfo();
        }

        @Override
        public void onLaunchPrepare() {
            showMessageProgressDialog(R.string.msg_preparing_to_share_tv);
        }

        @Override
        public void onLaunchSuccess() {
            dismissMessageProgressDialog();
        }

        @Override
        public void onLaunchError(ServiceCommandError error) {
            dismissMessageProgressDialog();

            showMessageAlertDialog(getText(R.string.title_notice),
                    getText(R.string.msg_tv_controll_error),
                    getText(R.string.text_ok),
                    null,
                    mTimeOutAlertDelegate);
        }
    };
    /**
     * Posted from onCreate so the thumbnail's height is already measured. The width becomes 1.2
     * times the height, truncated by the int cast: 200 px high gives 240 px wide, 205 px gives
     * 246.
     */
    private Runnable mLayoutFixRunnable = new Runnable() {

        @Override
        public void run() {
            int thumbHeight = mThumbnailImageView.getHeight();
            ViewGroup.LayoutParams params = mThumbnailImageView.getLayoutParams();
            params.width = (int) (thumbHeight*1.2f);
            mThumbnailImageView.setLayoutParams(params);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_remote_player);

        Intent receivedIntent = getIntent();
        // Unchecked cast: the extra must be a serialized ArrayList of VideoData. EXTRA_POSITION
        // defaults to 0.
        mVideoList = (ArrayList<VideoData>) receivedIntent.getSerializableExtra("EXTRA_VIDEO_LIST");
        int position = receivedIntent.getIntExtra("EXTRA_POSITION", 0);
        mCurrentVideoData = mVideoList.get(position);

        mTitleView = (TitleView) findViewById(R.id.activity_video_remote_player_TitleView);
        mTitleView.setLeftButtonVisibility(View.INVISIBLE);
        mTitleView.setRightButtonVisibility(View.VISIBLE);
        mTitleView.setSearchButtonVisibility(View.VISIBLE);
        mTitleView.setRightButonImageResource(R.drawable.smartshare_remote_cancel_btn_selector);
        mTitleView.setDelegate(mTitleViewDelegate);

        mRemoteControlView = (VideoRemoteControlView) findViewById(R.id.activity_video_remote_player_VideoRemoteControlView);
        mTitleTextView = (TextView) findViewById(R.id.activity_video_remote_player_TextView_title);
        mInfoTextView = (TextView) findViewById(R.id.activity_video_remote_player_TextView_info);
        mThumbnailImageView = (RecyclingImageView) findViewById(R.id.activity_video_remote_player_ImageView_thumbnail);

        // Only the delegate is set on the control view here; no duration or position is given to
        // it.
        mRemoteControlView.setDelegate(mVideoRemoteControlViewDelegate);

        updateCurrentInfo();

        post(mLayoutFixRunnable);
    }

    @Override
    protected void onDestroy() {
        mRemoteControlView.release();

        super.onDestroy();
    }

    @Override
    protected void onDeviceReady(ConnectableDevice device) {
        super.onDeviceReady(device);

        // Playback of the current video starts one second after the device reports ready. onError
        // shows the same alert as a launch failure.
        mRemoteControlView.setDevice(device, new MediaRemoteControlView.DeviceReadyStatusDelegate() {

                    @Override
                    public void onReady() {
                        postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            mRemoteControlView.readyStatus();
                                            playVideo(mCurrentVideoData);
                                        }
                                    }, 1000
                        );
                    }

                    @Override
                    public void onError() {
                        showMessageAlertDialog(getText(R.string.title_notice),
                                getText(R.string.msg_tv_controll_error),
                                getText(R.string.text_ok),
                                null,
                                mTimeOutAlertDelegate);
                    }
                }
        );
    }

    /**
     * Refreshes the labels and thumbnail from mCurrentVideoData alone, with no index shown. The
     * thumbnail comes from the local or the remote loader depending on isLocalMedia, with the
     * default video image as placeholder.
     */
    private void updateCurrentInfo() {
        String title = mCurrentVideoData.getTitle();
        mTitleTextView.setText(title);

        long date = mCurrentVideoData.getAddDate();

        DateFormat dateFormat = DateFormatManager.getDateFormat("yyyy.M.dd aa HH:mm");

        mInfoTextView.setText(dateFormat.format(date));

        if (mCurrentVideoData.isLocalMedia()) {
            LocalThumbnailLoader loader = LocalThumbnailLoader.getInstance();
            loader.loadBitmap(this,
                    mThumbnailImageView,
                    mCurrentVideoData,
                    R.drawable.smartshare_alldevices_default_video_340,
                    null);
        } else {
            RemoteThumbnailLoader loader = RemoteThumbnailLoader.getInstance();
            loader.loadBitmap(this,
                    mThumbnailImageView,
                    mCurrentVideoData,
                    R.drawable.smartshare_alldevices_default_video_340,
                    null);
        }
    }

    /**
     * Makes videoData current and sends it to the TV. mRemoteControlView is assigned in onCreate
     * before any caller of this method can run.
     */
    private void playVideo(VideoData videoData) {
        mCurrentVideoData = videoData;

        mRemoteControlView.play(videoData);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // The search returns a single VideoData under the MediaData key. It becomes current
            // and is played, while mVideoList itself is not modified.
            VideoData videoData = (VideoData) intent.getSerializableExtra("MediaData");
            playVideo(videoData);
            updateCurrentInfo();
        }
    }
}
