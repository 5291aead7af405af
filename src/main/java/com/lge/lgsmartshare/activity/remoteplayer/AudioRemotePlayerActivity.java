/*
 * Plays a list of audio items on a TV that the base activity finds and connects to, and shows the
 * current item's counter, title, date and thumbnail. The intent supplies the list and a start
 * position. mAudioList holds the play order used for next, previous and shuffle, while
 * mOriginalAudioList keeps the intent order for the counter and for turning shuffle off. When the
 * base class reports the device ready, the control view gets the device, and after its ready
 * callback the first item is played. Each later change goes through nextAudio, which blocks
 * hasNext and hasPrev until the control view reports a launch success or error.
 */
package com.lge.lgsmartshare.activity.remoteplayer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.service.command.ServiceCommandError;
import com.lge.lgsmartshare.R;
import com.lge.lgsmartshare.activity.SearchActivity;
import com.lge.lgsmartshare.data.media.AudioData;
import com.lge.lgsmartshare.data.media.MediaData;
import com.lge.lgsmartshare.loader.data.DataLoader;
import com.lge.lgsmartshare.loader.image.local.LocalThumbnailLoader;
import com.lge.lgsmartshare.loader.image.remote.RemoteThumbnailLoader;
import com.lge.lgsmartshare.manager.DateFormatManager;
import com.lge.lgsmartshare.view.TitleView;
import com.lge.lgsmartshare.view.remoteplayer.AudioRemoteControlView;
import com.lge.lgsmartshare.view.remoteplayer.MediaRemoteControlView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.alralia.image.widget.RecyclingImageView;

public class AudioRemotePlayerActivity extends BaseRemotePlayerActivity {
    private AudioRemoteControlView mRemoteControlView;
    private TitleView mTitleView;
    private TextView mTitleTextView;
    private TextView mInfoTextView;
    private RecyclingImageView mThumbnailImageView;
    /**
     * Play order read by hasNext, hasPrev, onNext, onPrev and onRepeat; onShuffle reorders it in
     * place.
     */
    private List<AudioData> mAudioList;
    /**
     * Intent order, kept apart from mAudioList so shuffling never changes the counter and
     * switching shuffle off can restore the order.
     */
    private List<AudioData> mOriginalAudioList;
    private AudioData mCurrentAudioData;
    /**
     * Set by nextAudio and playAudio and cleared by onLaunchSuccess or onLaunchError; while it is
     * true, hasNext and hasPrev both return false.
     */
    private boolean isRequestPlay = false;
    /**
     * Run through post from onCreate rather than inline, since it reads the view's measured
     * height.
     */
    private Runnable mLayoutFixRunnable = new Runnable() {
        @Override
        public void run() {
            // make the thumbnail square: width follows the laid-out height
            int height = mThumbnailImageView.getHeight();
            ViewGroup.LayoutParams params = mThumbnailImageView.getLayoutParams();
            params.width = height;
            mThumbnailImageView.setLayoutParams(params);
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_remote_player);
        Intent intent = getIntent();
        // The extra must be a serializable ArrayList of AudioData; mAudioList is built as a
        // separate ArrayList so that shuffling or clearing it leaves this list unchanged.
        mOriginalAudioList = (ArrayList<AudioData>)intent.getSerializableExtra("EXTRA_AUDIO_LIST");
        mAudioList = new ArrayList<AudioData>(mOriginalAudioList);
        int position = intent.getIntExtra("EXTRA_POSITION", 0);
        // The position indexes the intent order and defaults to 0; a value outside the list throws
        // here.
        mCurrentAudioData = mOriginalAudioList.get(position);
        
        mTitleView = (TitleView)findViewById(R.id.activity_audio_remote_player_TitleView);
        mTitleView.setLeftButtonVisibility(View.INVISIBLE);
        mTitleView.setRightButtonVisibility(View.VISIBLE);
        mTitleView.setSearchButtonVisibility(View.VISIBLE);
        // The right button shows the cancel image, and its delegate finishes the activity.
        mTitleView.setRightButonImageResource(R.drawable.smartshare_remote_cancel_btn_selector);
        mTitleView.setDelegate(mTitleViewDelegate);
        
        mRemoteControlView = (AudioRemoteControlView)findViewById(R.id.activity_audio_remote_player_AudioRemoteControlView);
        mRemoteControlView.setDelegate(mAudioRemoteControlViewDelegate);
        
        mTitleTextView = (TextView)findViewById(R.id.activity_audio_remote_player_TextView_title);
        mInfoTextView = (TextView)findViewById(R.id.activity_audio_remote_player_TextView_info);
        mThumbnailImageView = (RecyclingImageView)findViewById(R.id.activity_audio_remote_player_ImageView_thumbnail);
        // Shows the starting item straight away, before any device is ready.
        updateCurrentInfo();
        
        post(mLayoutFixRunnable);
    }

    private TitleView.TitleViewDelegate mTitleViewDelegate = new TitleView.TitleViewDelegate() {

        @Override
        public void onClickRightButton(View v) {
            finish();
        }

        @Override
        public void onClickMenuButton(View v) {
        }

        @Override
        public void onClickSearchButton(View v) {
            Intent data = new Intent(AudioRemotePlayerActivity.this, SearchActivity.class);
            data.putExtra("REMOTE_MODE", DataLoader.REMOTE_AUDIO_SEARCH_ACTIVITY);
            // Request code 3 is the one onActivityResult checks for search results.
            startActivityForResult(data, 3);
        }

        @Override
        public void onClickLeftButton(View v) {
            finish();
        }
        
    };
    
    private AudioRemoteControlView.AudioRemoteControlViewDelegate mAudioRemoteControlViewDelegate = new AudioRemoteControlView.AudioRemoteControlViewDelegate() {

        @Override
        public boolean hasNext() {
            // With size 5, index 3 becomes 4 and 5 > 4 gives true; index 4 becomes 5 and gives
            // false. An item missing from the list has index -1, which becomes 0, so the result is
            // true for any non-empty list.
            boolean result = false;
            if(!isRequestPlay) {
                int size = mAudioList.size();
                int position = mAudioList.indexOf(mCurrentAudioData);
                if(size > ++position) {
                    result = true;
                }
            }
            return result;
        }

        @Override
        public boolean hasPrev() {
            boolean result = false;
            if(!isRequestPlay) {
                // Index 0 gives -1 and false; a missing item gives -2 and also false.
                int position = mAudioList.indexOf(mCurrentAudioData);
                if(position - 1 >= 0) {
                    result = true;
                }
            }
            return result;
        }

        @Override
        public void onShuffle(boolean isShuffle) {
            // The current item keeps its identity, so next and previous continue from wherever the
            // shuffle moved it.
            if(isShuffle) {
                Collections.shuffle(mAudioList);
            } else {
                mAudioList.clear();
                mAudioList.addAll(mOriginalAudioList);
            }
        }

        @Override
        public void onNext() {
            int size = mAudioList.size();
            int position = mAudioList.indexOf(mCurrentAudioData);
            // Wraps around: with size 4 and index 3, (3 + 1) % 4 = 0, so the first item follows
            // the last.
            position = ++position % size;
            AudioData audioData = mAudioList.get(position);
            nextAudio(audioData);
            updateCurrentInfo();
        }

        @Override
        public void onRepeat() {
            // Repeat sends the same item again through nextAudio.
            int position = mAudioList.indexOf(mCurrentAudioData);
            AudioData audioData = mAudioList.get(position);
            nextAudio(audioData);
            updateCurrentInfo();
        }

        @Override
        public void showToastView(CharSequence msg) {
            showToast(msg);
        }

        @Override
        public void onLaunchPrepare() {
            showMessageProgressDialog(R.string.msg_preparing_to_share_tv);
        }

        @Override
        public void onLaunchSuccess() {
            dismissMessageProgressDialog();
            
            // Clearing the flag lets hasNext and hasPrev report true again.
            isRequestPlay = false;
        }

        @Override
        public void onLaunchError(ServiceCommandError error) {
            isRequestPlay = false;
            
            dismissMessageProgressDialog();
            
            // mTimeOutAlertDelegate finishes the activity on either button.
            showMessageAlertDialog(getText(R.string.title_notice),
                    getText(R.string.msg_tv_controll_error),
                    getText(R.string.text_ok),
                    null,
                    mTimeOutAlertDelegate);
        }

        @Override
        public void onPrev() {
            int size = mAudioList.size();
            int position = mAudioList.indexOf(mCurrentAudioData);
            // Wraps around the other way: index 0 becomes -1, which is replaced by size - 1, the
            // last item.
            if(--position < 0) {
                position = size - 1;
            }
            AudioData audioData = mAudioList.get(position);
            nextAudio(audioData);
            updateCurrentInfo();
        }

        @Override
        public void onExitPlayer() {
            mRemoteControlView.shareFinished();
        }
    };
    
    @Override
    protected void onDestroy() {
        // Released before super.onDestroy, which in the base class disconnects the device.
        mRemoteControlView.release();
        
        super.onDestroy();
    }
    
    @Override
    protected void onDeviceReady(ConnectableDevice device) {
        super.onDeviceReady(device);
        
        mRemoteControlView.setDevice(device, new MediaRemoteControlView.DeviceReadyStatusDelegate() {

            @Override
            public void onReady() {
                // Both readyStatus and the first playAudio wait one second after onReady.
                postDelayed(new Runnable() {
                    
                    @Override
                    public void run() {
                        mRemoteControlView.readyStatus();
                        
                        // The first item goes through play; every later change uses next through
                        // nextAudio.
                        playAudio(mCurrentAudioData);
                    }
                }, 1000);
            }
            
            @Override
            public void onError() {
                showMessageAlertDialog(getText(R.string.title_notice),
                        getText(R.string.msg_tv_controll_error),
                        getText(R.string.text_ok),
                        null,
                        mTimeOutAlertDelegate);
            }
        });
    }
    
    /**
     * Differs from playAudio only in calling next instead of play on the control view.
     */
    private void nextAudio(AudioData audioData) {
        mCurrentAudioData = audioData;
        isRequestPlay = true;
        mRemoteControlView.next(audioData);
    }
    
    private void playAudio(AudioData audioData) {
        mCurrentAudioData = audioData;
        isRequestPlay = true;
        mRemoteControlView.play(audioData);
    }
    
    private void updateCurrentInfo() {
        // Counted against the original order, so index 2 of 10 shows "3/10" even while shuffled.
        int index = mOriginalAudioList.indexOf(mCurrentAudioData);
        
        // The counter is built as index + 1, then "/", then the list size, so index 0 of 4 shows
        // "1/4".
        mTitleView.setTitleText(index + 1 + "/" + mOriginalAudioList.size());
        String title = mCurrentAudioData.getTitle();
        mTitleTextView.setText(title);
        long addDate = mCurrentAudioData.getAddDate();
        DateFormat dateFormat = DateFormatManager.getDateFormat("yyyy.M.dd aa HH:mm");
        // getAddDate is formatted with the pattern above, with the am/pm marker placed before the
        // 24-hour time.
        mInfoTextView.setText(dateFormat.format(addDate));
        
        // The loader depends on whether the item is local; both loaders use the same default music
        // drawable.
        if(mCurrentAudioData.isLocalMedia()) {
            LocalThumbnailLoader loader = LocalThumbnailLoader.getInstance();
            loader.loadBitmap(this, mThumbnailImageView, mCurrentAudioData, R.drawable.smartshare_alldevices_default_music_340, null);
        } else {
            RemoteThumbnailLoader loader = RemoteThumbnailLoader.getInstance();
            loader.loadBitmap(this, mThumbnailImageView, mCurrentAudioData, R.drawable.smartshare_alldevices_default_music_340, null);
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 3 && resultCode == Activity.RESULT_OK) {
            // Search results replace both the play order and mOriginalAudioList, which the title
            // counter reads. Every entry must be an AudioData, and position must be inside the new
            // list.
            ArrayList<MediaData> list = (ArrayList<MediaData>)data.getSerializableExtra("DataList");
            int position = data.getIntExtra("MediaDataPosition", 0);
            
            // Both lists are refilled in search order, so any earlier shuffle order is dropped
            // from the play order.
            mAudioList.clear();
            mOriginalAudioList.clear();
            if(list.size() > 0) {
                for(MediaData m : list) {
                    mAudioList.add((AudioData)m);
                    mOriginalAudioList.add((AudioData)m);
                }
            }
            
            // The position defaults to 0; an empty result list or an out-of-range position throws
            // here.
            AudioData audioData = mAudioList.get(position);
            
            nextAudio(audioData);
            updateCurrentInfo();
        }
    }
}
