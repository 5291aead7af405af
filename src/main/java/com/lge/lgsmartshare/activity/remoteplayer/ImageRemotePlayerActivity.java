/*
 * Drives a TV slideshow from the phone. The launching intent supplies a serialized list of images
 * and a start index. The activity shows the current image's title, date and thumbnail, and
 * forwards seek, previous and next requests from ImageRemoteControlView to the connected device.
 * mCurrentImageData is the shared cursor: every navigation path sets it through nextImage or
 * playImage and then calls updateCurrentInfo, which derives the index from it with indexOf. The
 * first image is sent only after the device reports ready, plus one second, and a search screen
 * can replace the whole list through onActivityResult.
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
import com.lge.lgsmartshare.data.media.ImageData;
import com.lge.lgsmartshare.data.media.MediaData;
import com.lge.lgsmartshare.loader.data.DataLoader;
import com.lge.lgsmartshare.loader.image.local.LocalThumbnailLoader;
import com.lge.lgsmartshare.loader.image.remote.RemoteThumbnailLoader;
import com.lge.lgsmartshare.manager.DateFormatManager;
import com.lge.lgsmartshare.utils.Trace;
import com.lge.lgsmartshare.view.TitleView;
import com.lge.lgsmartshare.view.remoteplayer.ImageRemoteControlView;
import com.lge.lgsmartshare.view.remoteplayer.MediaRemoteControlView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

import net.alralia.image.widget.RecyclingImageView;

public class ImageRemotePlayerActivity extends BaseRemotePlayerActivity {

    private TitleView mTitleView;

    private ImageRemoteControlView mRemoteControlView;

    private TextView mTitleTextView;

    private TextView mInfoTextView;

    private RecyclingImageView mThumbnailImageView;

    /**
     * Playlist received from the intent. onActivityResult clears and refills this same list
     * object, so seek positions from the control view always index its current contents.
     */
    private List<ImageData> mImageList;

    /**
     * Cursor into mImageList. Its position is not stored but looked up with indexOf, which matches
     * list elements by equals.
     */
    private ImageData mCurrentImageData;

    /**
     * Both title buttons close the player, though onCreate hides the left one. Search opens
     * SearchActivity in image-search mode with request code 2, the code onActivityResult checks.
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
            Intent intent = new Intent(ImageRemotePlayerActivity.this, SearchActivity.class);
            intent.putExtra("REMOTE_MODE", DataLoader.REMOTE_IMAGE_SEARCH_ACTIVITY);
            startActivityForResult(intent, 2);
        }
    };
    /**
     * Seek, prev and next switch the TV image with nextImage rather than playImage and then
     * refresh the labels. The launch callbacks show or clear the progress dialog around each send.
     */
    private ImageRemoteControlView.ImageRemoteControlViewDelegate mImageRemoteControlViewDelegate = new ImageRemoteControlView.ImageRemoteControlViewDelegate() {

        @Override
        public void onSeek(int position) {
            // position comes from the seek bar, whose range is 0 to size - 1 because onCreate sets
            // the duration to size - 1.
            ImageData imageData = mImageList.get(position);
            nextImage(imageData);
            updateCurrentInfo();
        }

        @Override
        public void onPrev() {
            int imageCount = mImageList.size();
            int position = mImageList.indexOf(mCurrentImageData);

            // Wraps backward: with 5 images, index 0 becomes -1 and is reset to 4, the last image.
            --position;
            if (position < 0) {
                position = imageCount - 1;
            }

            ImageData imageData = mImageList.get(position);

            nextImage(imageData);
            updateCurrentInfo();
        }

        @Override
        public void onNext() {
            int imageCount = mImageList.size();
            int position = mImageList.indexOf(mCurrentImageData);

            // Wraps forward with modulo: with 5 images, index 4 becomes 5, and 5 % 5 = 0, the
            // first image.
            ++position;
            position %= imageCount;

            ImageData imageData = mImageList.get(position);

            nextImage(imageData);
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

            // The alert uses the base class's mTimeOutAlertDelegate as its button handler.
            showMessageAlertDialog(getText(R.string.title_notice),
                    getText(R.string.msg_tv_controll_error),
                    getText(R.string.text_ok),
                    null,
                    mTimeOutAlertDelegate);

            Trace.Error("onLaunchError :: " + error.toString());
        }
    };
    /**
     * Posted from onCreate so it runs after layout, when the thumbnail has a measured height;
     * before layout getHeight returns 0. Setting the width equal to that height makes the
     * thumbnail square, e.g. 300 px high becomes 300 x 300.
     */
    private Runnable mLayoutFixRunnable = new Runnable() {

        @Override
        public void run() {
            int thumbHeight = mThumbnailImageView.getHeight();
            ViewGroup.LayoutParams params = mThumbnailImageView.getLayoutParams();
            params.width = thumbHeight;
            mThumbnailImageView.setLayoutParams(params);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_remote_player);

        Intent receivedIntent = getIntent();
        // Unchecked cast: the extra must be a serialized ArrayList of ImageData. EXTRA_POSITION
        // defaults to 0, the first image.
        mImageList = (ArrayList<ImageData>) receivedIntent.getSerializableExtra("EXTRA_IMAGE_LIST");
        int position = receivedIntent.getIntExtra("EXTRA_POSITION", 0);
        mCurrentImageData = mImageList.get(position);

        mTitleView = (TitleView) findViewById(R.id.activity_image_remote_player_TitleView);
        mTitleView.setLeftButtonVisibility(View.INVISIBLE);
        mTitleView.setRightButtonVisibility(View.VISIBLE);
        mTitleView.setSearchButtonVisibility(View.VISIBLE);
        mTitleView.setRightButonImageResource(R.drawable.smartshare_remote_cancel_btn_selector);
        mTitleView.setDelegate(mTitleViewDelegate);

        mRemoteControlView = (ImageRemoteControlView) findViewById(R.id.activity_image_remote_player_ImageRemoteControlView);
        mTitleTextView = (TextView) findViewById(R.id.activity_image_remote_player_TextView_title);
        mInfoTextView = (TextView) findViewById(R.id.activity_image_remote_player_TextView_info);
        mThumbnailImageView = (RecyclingImageView) findViewById(R.id.activity_image_remote_player_ImageView_thumbnail);

        // The seek range is zero-based while the text shows a count, so 10 images give a maximum
        // position of 9 and a duration label of 10.
        int duration = mImageList.size();
        mRemoteControlView.setDuration(duration - 1);
        mRemoteControlView.setDurationText(String.valueOf(duration));
        mRemoteControlView.setDelegate(mImageRemoteControlViewDelegate);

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

        // The current image is sent with playImage only after the device reports ready and a
        // further one-second delay. onError shows the same alert as a launch failure.
        mRemoteControlView.setDevice(device, new MediaRemoteControlView.DeviceReadyStatusDelegate() {

                    @Override
                    public void onReady() {
                        postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            mRemoteControlView.readyStatus();
                                            playImage(mCurrentImageData);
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
     * Makes imageData current and starts remote display of it; it is called only for the first
     * image once the device is ready.
     */
    private void playImage(ImageData imageData) {
        mCurrentImageData = imageData;

        if (mRemoteControlView != null) {
            mRemoteControlView.play(imageData);
        }
    }

    /**
     * Makes imageData current and asks the control view to switch the TV to it. Seek, prev, next
     * and the search result all go through here.
     */
    private void nextImage(ImageData imageData) {
        mCurrentImageData = imageData;

        if (mRemoteControlView != null) {
            mRemoteControlView.next(imageData);
        }
    }

    /**
     * Recomputes the index from mCurrentImageData and writes it zero-based to the seek bar and
     * one-based to the texts. For example, the third of 12 images gives position 2, position text
     * 3 and title 3/12.
     */
    private void updateCurrentInfo() {
        int position = mImageList.indexOf(mCurrentImageData);
        mRemoteControlView.setPosition(position);
        mRemoteControlView.setPositionText(String.valueOf(position + 1));

        mTitleView.setTitleText((position + 1) + "/" + mImageList.size());

        String title = mCurrentImageData.getTitle();
        mTitleTextView.setText(title);

        long date = mCurrentImageData.getAddDate();

        DateFormat dateFormat = DateFormatManager.getDateFormat("yyyy.M.dd aa HH:mm");

        mInfoTextView.setText(dateFormat.format(date));

        // The thumbnail comes from the local or the remote loader depending on isLocalMedia. Both
        // loaders use the same default photo as a placeholder.
        if (mCurrentImageData.isLocalMedia()) {
            LocalThumbnailLoader loader = LocalThumbnailLoader.getInstance();
            loader.loadBitmap(this,
                    mThumbnailImageView,
                    mCurrentImageData,
                    R.drawable.smartshare_alldevices_default_photo_340,
                    null);
        } else {
            RemoteThumbnailLoader loader = RemoteThumbnailLoader.getInstance();
            loader.loadBitmap(this,
                    mThumbnailImageView,
                    mCurrentImageData,
                    R.drawable.smartshare_alldevices_default_photo_340,
                    null);
        }
    }

    /**
     * 전체 이미지 리스트에 원하는 인덱스의 이미지를 Remote TV Play로 플레이 한다.
     * index로 ImageData를 가지고 온다.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 2 && resultCode == RESULT_OK) {
            // The search result replaces the playlist in place. The list is cleared and refilled
            // with the returned items cast to ImageData, and MediaDataPosition (default 0) indexes
            // into the new list.
            ArrayList<MediaData> dataList = (ArrayList<MediaData>) intent.getSerializableExtra("DataList");
            int position = intent.getIntExtra("MediaDataPosition", 0);
            mImageList.clear();
            if (dataList.size() > 0) {
                for (MediaData m : dataList) {
                    mImageList.add((ImageData) m);
                }
            }
            ImageData imageData = mImageList.get(position);

            nextImage(imageData);

            // The title, duration and delegate are set again because the new list's size can
            // differ from the one set in onCreate. updateCurrentInfo then writes the same title
            // once more.
            mTitleView.setTitleText((position + 1) + "/" + mImageList.size());
            int duration = mImageList.size();
            mRemoteControlView.setDuration(duration - 1);
            mRemoteControlView.setDurationText(String.valueOf(duration));

            mRemoteControlView.setDelegate(mImageRemoteControlViewDelegate);

            updateCurrentInfo();
        }
    }


    private List<ImageData> setImageList(ArrayList<MediaData> dataList) {
        List<ImageData> imageList = new ArrayList<>();
        for (int i = 0; i < dataList.size(); i++) {
            MediaData mediaData = dataList.get(i);
            imageList.add(mImageList.get(mImageList.indexOf(mediaData)));
        }
        return imageList;
    }
}
