/*
 * Plays a list of audio items on this device through the RhymePlayer returned by getAudioPlayer(),
 * showing album art, a "position/count" title, playback and volume controls, and a playlist in
 * landscape. In onCreate and onNewIntent, the EXTRA_AUDIO_LIST and EXTRA_POSITION extras replace
 * the player's playlist and start playback. After that, mStateChangeListener keeps the art, title
 * and list in step by calling updateAudioInfo and updatePlaylistAdapter. The share dialog and NFC
 * either hand the playlist to AudioRemotePlayerActivity, after pausing local playback, or beam it
 * to a phone through DeviceManager. updatePlaylistAdapter must run before
 * updateLayoutFromOrientation, because the landscape branch attaches mPlaylistAdapter.
 */
package com.lge.lgsmartshare.activity.player;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.connectsdk.device.ConnectableDevice;
import com.lge.lgsmartshare.R;
import com.lge.lgsmartshare.activity.remoteplayer.AudioRemotePlayerActivity;
import com.lge.lgsmartshare.adapter.media.MediaAudioListAdapter;
import com.lge.lgsmartshare.callback.OnMediaClickListener;
import com.lge.lgsmartshare.constant.MediaConstant;
import com.lge.lgsmartshare.data.DeviceItem;
import com.lge.lgsmartshare.data.media.AudioData;
import com.lge.lgsmartshare.data.media.MediaData;
import com.lge.lgsmartshare.dialog.MediaDetailAlertDialog;
import com.lge.lgsmartshare.dialog.ShareDeviceListAlertDialog;
import com.lge.lgsmartshare.loader.image.local.LocalThumbnailLoader;
import com.lge.lgsmartshare.loader.image.remote.RemoteThumbnailLoader;
import com.lge.lgsmartshare.manager.DeviceManager;
import com.lge.lgsmartshare.utils.ConnectSDKUtils;
import com.lge.lgsmartshare.utils.Utils;
import com.lge.lgsmartshare.view.LoadingView;
import com.lge.lgsmartshare.view.TitleView;
import com.lge.lgsmartshare.view.player.AudioControlView;
import com.lge.lgsmartshare.view.player.VolumeControlView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.alralia.image.widget.RecyclingImageView;
import net.alralia.rhyme.player.RhymePlayer;
import net.alralia.rhyme.player.RhymePlayerItem;
import net.alralia.rhyme.player.SimpleStateChangeListener;

public class MusicPlayerActivity extends BasePlayerActivity {

    /**
     * The same id is used to add the item in onCreateOptionsMenu and to recognise it in
     * onOptionsItemSelected.
     */
    private static final int OPTION_DETAIL_INFO = Menu.FIRST;

    private TitleView mTitleView;
    private RecyclingImageView mAlbumArtImageView;
    private AudioControlView mAudioControlView;
    private VolumeControlView mVolumeControlView;
    private LoadingView mLoadingView;
    private ListView mPlaylistListView;
    /**
     * Null until the first updatePlaylistAdapter call, then rebuilt on every playlist change with
     * the old one released; the landscape layout re-attaches whichever instance is current.
     */
    private MediaAudioListAdapter mPlaylistAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_audio_player);

        mTitleView = (TitleView) findViewById(R.id.activity_audio_player_TitleView);
        mTitleView.setLeftButtonVisibility(View.INVISIBLE);
        mTitleView.setRightButtonVisibility(View.VISIBLE);
        mTitleView.setDelegate(mTitleViewDelegate);
        mTitleView.setMenuButtonVisibility(View.VISIBLE);

        mAlbumArtImageView = (RecyclingImageView) findViewById(R.id.activity_audio_player_ImageView_albumArt);
        mPlaylistListView = (ListView) findViewById(R.id.activity_audio_player_ListView);
        mAudioControlView = (AudioControlView) findViewById(R.id.activity_audio_player_AudioControlView);
        mVolumeControlView = (VolumeControlView) findViewById(R.id.activity_audio_player_VolumeControlView);
        // Mirrors the mute state onto the volume icon of the control view so both views agree.
        mVolumeControlView.setOnMuteChangeListener(new VolumeControlView.OnVolumeMuteChangeListener() {

            @Override
            public void onMute(boolean value) {
                mAudioControlView.setVolumeImage(value);
            }

        });
        mLoadingView = (LoadingView) findViewById(R.id.activity_audio_player_LoadingView);


        mAudioControlView.setLoadingView(mLoadingView);
        mAudioControlView.setDelegate(mAudioControlViewDelegate);
        mAlbumArtImageView.setOnClickListener(mClickListener);

        Intent receivedIntent = getIntent();
        RhymePlayer audioPlayer = getAudioPlayer();

        // With the extras, the playlist is replaced and the item at the position is played; the
        // position defaults to 0 and must be inside the list, so an empty list makes get throw.
        // Without them, the UI is built from whatever playlist the player already holds.
        if (receivedIntent.hasExtra("EXTRA_AUDIO_LIST")) {
            List<AudioData> audioList;
            audioList = (ArrayList<AudioData>) receivedIntent.getSerializableExtra("EXTRA_AUDIO_LIST");

            int position = receivedIntent.getIntExtra("EXTRA_POSITION", 0);
            audioPlayer.setPlayList(Utils.toPlayListFromAudioList(audioList));
            audioPlayer.play(audioList.get(position));
        }

        // The adapter is built here before updateLayoutFromOrientation, which in landscape
        // attaches mPlaylistAdapter to the list view.
        updatePlaylistAdapter();
        updateAudioInfo();

        // Registered after the initial refresh and removed in onDestroy, so the player stops
        // calling back into a destroyed activity.
        audioPlayer.addStateChangeListener(mStateChangeListener);

        updateLayoutFromOrientation();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent.hasExtra("EXTRA_AUDIO_LIST")) {
            List<AudioData> audioList;
            audioList = (ArrayList<AudioData>) intent.getSerializableExtra("EXTRA_AUDIO_LIST");

            int position = intent.getIntExtra("EXTRA_POSITION", 0);

            RhymePlayer audioPlayer = getAudioPlayer();
            audioPlayer.setPlayList(Utils.toPlayListFromAudioList(audioList));
            audioPlayer.play(audioList.get(position));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        RhymePlayer audioPlayer = getAudioPlayer();
        audioPlayer.removeStateChangeListener(mStateChangeListener);

        if (mPlaylistAdapter != null) {
            mPlaylistAdapter.release();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Re-applies the orientation-specific layout to the existing views instead of rebuilding
        // them.
        super.onConfigurationChanged(newConfig);
        
        updateLayoutFromOrientation();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The volume overlay gets the first chance at each key; when it consumes the key,
        // returning true stops the default handling.
        if (!mVolumeControlView.onKeyDown(keyCode, event)) {
            return super.onKeyDown(keyCode, event);
        } else {
            return true;
        }
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {

        public void onClick(View v) {
            switch(v.getId()) {
            case R.id.activity_audio_player_ImageView_albumArt:

                // Tapping the album art closes the volume overlay.
                mVolumeControlView.hide();

                break;
            }
        }

    };

    private TitleView.TitleViewDelegate mTitleViewDelegate = new TitleView.TitleViewDelegate() {

        public void onClickRightButton(View v) {
            // The dialog is limited to audio media; the selection arrives in
            // mOnShareDeviceSelectListener.
            ShareDeviceListAlertDialog dialog = new ShareDeviceListAlertDialog(
                    MusicPlayerActivity.this, MediaConstant.MEDIA_TYPE_AUDIO);
            dialog.setOnShareDeviceSelectListener(mOnShareDeviceSelectListener);
            dialog.show();
        }

        public void onClickSearchButton(View v) {
        }

        public void onClickMenuButton(View v) {
            openOptionsMenu();
        }

        public void onClickLeftButton(View v) {
        }

    };

    private RhymePlayer.StateChangeListener mStateChangeListener = new SimpleStateChangeListener() {

        // A new playlist changes both the title count and the list rows, so both are refreshed.
        public void onChangedPlaylist() {
            updateAudioInfo();
            updatePlaylistAdapter();
        }

        // Ready and play events only refresh the art and title; the remaining events leave the UI
        // unchanged.
        public void onReadyItem(RhymePlayerItem item) {
            updateAudioInfo();
        }

        @Override
        public void onPlayItem(RhymePlayerItem item) {
            updateAudioInfo();
        }

        @Override
        public void onResumeItem(RhymePlayerItem item) {
        }

        @Override
        public void onPauseItem(RhymePlayerItem item) {
        }

        @Override
        public void onStopItem(RhymePlayerItem item) {
        }

        @Override
        public void onCompletePlayer() {
        }

        @Override
        public void onErrorItem(RhymePlayerItem item) {
        }

    };

    private OnMediaClickListener mOnMediaClickListener = new OnMediaClickListener() {

        @Override
        public void onMediaClick(MediaData mediaData) {
            // The cast holds because the adapter is built from an AudioData list in
            // updatePlaylistAdapter.
            AudioData selectAudioData = (AudioData) mediaData;

            RhymePlayer audioPlayer = getAudioPlayer();
            audioPlayer.play(selectAudioData);

            mVolumeControlView.hide();
        }

    };

    private AudioControlView.AudioControlViewDelegate mAudioControlViewDelegate = new AudioControlView.AudioControlViewDelegate() {

        public void onVolume() {
            mVolumeControlView.show();
        }

        public void onPlaylist() {
            Intent playlistIntent = new Intent(MusicPlayerActivity.this, AudioPlaylistActivity.class);
            startActivity(playlistIntent);
        }

        public void onChangedRepeatMode(int repeatMode) {
            // Each repeat mode shows its own toast; any other value shows nothing.
            switch (repeatMode) {
            case RhymePlayer.REPEAT_NONE:
                showToast(R.string.toast_disable_repeat_mode);
                break;

            case RhymePlayer.REPEAT_CURRENT:
                showToast(R.string.toast_repeat_one_song);
                break;

            case RhymePlayer.REPEAT_ALL:
                showToast(R.string.toast_repeat_whole_song);
                break;

            }
        }

        @Override
        public void onChangedShuffleMode(boolean shuffleMode) {
            if (shuffleMode) {
                showToast(R.string.text_shuffle_play);
            } else {
                showToast(R.string.text_order_of_play);
            }
        }
    };

    @Override
    protected boolean onNfcTagForSmartShare(String udn) {
        RhymePlayer player = getAudioPlayer();
        List<AudioData> audioDataList = Utils.toAudioListFromPlaylist(player.getOriginPlayList());
        int playPosition = player.getOriginPlayListPosition();
        startRemotePlayer(audioDataList, playPosition, udn);

        addGAEvent("NFC \ud0dc\uae45", "Share", "DLNA");

        return true;
    }

    private void startRemotePlayer(List<AudioData> audioData, int position, String udn) {
        RhymePlayer player = getAudioPlayer();
        // Local playback is paused first so it does not keep sounding while the remote player
        // runs.
        player.pause();

        Intent remotePlayer = new Intent(MusicPlayerActivity.this, AudioRemotePlayerActivity.class);
        // The cast requires the list implementation to be Serializable for the intent extra.
        remotePlayer.putExtra("EXTRA_AUDIO_LIST", (Serializable) audioData);
        remotePlayer.putExtra("EXTRA_POSITION", position);
        remotePlayer.putExtra("EXTRA_TV_UUID", udn);
        MusicPlayerActivity.this.startActivity(remotePlayer);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, OPTION_DETAIL_INFO, 0, R.string.title_detail_info);

        // The item is added before delegating, so the base class may append its own items.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case OPTION_DETAIL_INFO:
            // The dialog shows whichever item the player currently holds.
            AudioData audioData = (AudioData) getAudioPlayer().getPlayItem();
            MediaDetailAlertDialog dialog = new MediaDetailAlertDialog(MusicPlayerActivity.this);
            dialog.setData(audioData);
            dialog.show();
            break;
        }

        return super.onOptionsItemSelected(item);
    }

    private ShareDeviceListAlertDialog.OnShareDeviceSelectListener mOnShareDeviceSelectListener = new ShareDeviceListAlertDialog.OnShareDeviceSelectListener() {

        public void onShareTvDeviceItem(ConnectableDevice device) {
            // Unlike the NFC path, this uses getPlayList and getPlayListPosition rather than the
            // original-order variants; each item is cast to AudioData, so any other item type in
            // the player would throw.
            String uuid = ConnectSDKUtils.getServiceUUID(device);

            List<AudioData> audioDatas = new ArrayList<AudioData>();
            List<RhymePlayerItem> items = RhymePlayer.getInstance(MusicPlayerActivity.this).getPlayList();
            for (RhymePlayerItem rhymePlayerItem : items) {
                audioDatas.add((AudioData) rhymePlayerItem);
            }

            startRemotePlayer(audioDatas,
                    RhymePlayer.getInstance(MusicPlayerActivity.this).getPlayListPosition(), uuid);
        }

        public void onSharePhoneDeviceItem(DeviceItem deviceItem) {

            // The progress dialog stays up until the beam callback dismisses it.
            showMessageProgressDialog(R.string.msg_share_selected_files);

            List<MediaData> contents = new ArrayList<MediaData>();
            List<RhymePlayerItem> items = RhymePlayer.getInstance(MusicPlayerActivity.this).getPlayList();
            for (RhymePlayerItem rhymePlayerItem : items) {
                contents.add((AudioData) rhymePlayerItem);
            }

            DeviceManager.getInstance().getLocalDevice().getDisplayName();

            DeviceManager.getInstance().sendBeamMedia(deviceItem.getUdn(), (Serializable) contents,
                    RhymePlayer.getInstance(MusicPlayerActivity.this).getPlayListPosition(),
                    new DeviceManager.IBeamRequestListener() {

                        @Override
                        public void onBeamResult(final boolean result) {

                            // The result is posted to the UI thread before it touches dialogs or
                            // toasts, whatever thread the callback arrives on.
                            MusicPlayerActivity.this.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    // Dismissal happens on both outcomes; only a failure adds the
                                    // connection-failed toast.
                                    if (!result) {
                                        showToast(getString(R.string.msg_connection_failed));
                                    }
                                    dismissMessageProgressDialog();
                                }
                            });

                        }
                    });

        }

    };

    private void updateLayoutFromOrientation() {
        // Portrait puts the art above the controls, gives the volume overlay no side or bottom
        // margins, hides the playlist and shows the status bar. Landscape gives the overlay dp
        // margins, shows the playlist scrolled to the current item and hides the status bar.
        Resources res = getResources();
        Configuration config = res.getConfiguration();

        RelativeLayout.LayoutParams albumArtParams = (RelativeLayout.LayoutParams) mAlbumArtImageView.getLayoutParams();
        ViewGroup.MarginLayoutParams volumeControlParams =
                (ViewGroup.MarginLayoutParams) mVolumeControlView.getLayoutParams();
        switch (config.orientation) {
        case Configuration.ORIENTATION_PORTRAIT:
            albumArtParams.addRule(RelativeLayout.ABOVE, R.id.activity_audio_player_AudioControlView);

            volumeControlParams.bottomMargin = 0;
            volumeControlParams.rightMargin = 0;
            volumeControlParams.leftMargin = 0;

            mPlaylistListView.setVisibility(View.GONE);
            // Detaching the adapter keeps the hidden list from holding rows; landscape attaches it
            // again.
            mPlaylistListView.setAdapter(null);
            showStatusBar();
            break;

        case Configuration.ORIENTATION_LANDSCAPE:
            albumArtParams.addRule(RelativeLayout.ABOVE);

            // Margins are converted from dp to pixels and truncated; at a density of 2.0, 119 dp
            // becomes 238 px and 33 dp becomes 66 px.
            volumeControlParams.rightMargin = volumeControlParams.leftMargin = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 119, res.getDisplayMetrics());
            volumeControlParams.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 33,
                    res.getDisplayMetrics());

            RhymePlayer audioPlayer = getAudioPlayer();
            // The original-order position selects the matching row, since the adapter is built
            // from getOriginPlayList.
            int position = audioPlayer.getOriginPlayListPosition();
            mPlaylistListView.setVisibility(View.VISIBLE);
            mPlaylistListView.setAdapter(mPlaylistAdapter);
            mPlaylistListView.setSelection(position);
            hideStatusBar();
            break;
        }

        // Setting the params back makes the changed rules and margins take effect in the next
        // layout pass.
        mAlbumArtImageView.setLayoutParams(albumArtParams);
        mVolumeControlView.setLayoutParams(volumeControlParams);

    }

    private void updateAudioInfo() {
        RhymePlayer audioPlayer = getAudioPlayer();
        AudioData audioData = (AudioData) audioPlayer.getPlayItem();

        LocalThumbnailLoader localLoader = LocalThumbnailLoader.getInstance();
        RemoteThumbnailLoader remoteLoader = RemoteThumbnailLoader.getInstance();

        // Any pending load for this view is cancelled in both loaders, so a slower earlier load
        // cannot overwrite the art of the new item.
        localLoader.cancelLoad(mAlbumArtImageView);
        remoteLoader.cancelLoad(mAlbumArtImageView);

        // With no current item, the loads are still cancelled but the image and title keep their
        // previous contents.
        if (audioData != null) {
            int defaultResId = R.drawable.smartshare_music_default_music2;
            // Local media goes through the local thumbnail loader and everything else through the
            // remote one; both fall back to the default music drawable.
            if (audioData.isLocalMedia()) {
                localLoader.loadBitmap(this, mAlbumArtImageView, audioData,
                        defaultResId, null);
            } else {
                remoteLoader.loadBitmap(this, mAlbumArtImageView, audioData,
                        defaultResId, null);
            }

            int playlistCount = audioPlayer.getPlaylistCount();
            int playPosition = audioPlayer.getOriginPlayListPosition();
            // The position is zero-based, so index 2 in a list of 10 shows "3/10".
            mTitleView.setTitleText((playPosition + 1) + "/" + playlistCount);

        }

    }

    private void updatePlaylistAdapter() {
        RhymePlayer audioPlayer = getAudioPlayer();
        List<RhymePlayerItem> playlist = audioPlayer.getOriginPlayList();
        // Built from the original-order playlist, so rows keep their order whatever the player's
        // current play order.
        List<AudioData> audioList = Utils.toAudioListFromPlaylist(playlist);

        // The old adapter is released before it is replaced, so it is not left holding its
        // resources.
        if (mPlaylistAdapter != null) {
            mPlaylistAdapter.release();
        }
        mPlaylistAdapter = new MediaAudioListAdapter(this, audioList);
        // Rows show the play icon and hide the duration.
        mPlaylistAdapter.setPlayIconVisibilityMode(true);
        mPlaylistAdapter.setDurationVisibility(View.GONE);
        mPlaylistAdapter.setOnMediaClickListener(mOnMediaClickListener);

        // Attached even in portrait, where the list view stays GONE.
        mPlaylistListView.setAdapter(mPlaylistAdapter);
    }

    @Override
    protected MediaData getCurrentMediaData() {
        // Returns null when there is no player; otherwise the current item as AudioData, which may
        // itself be null.
        return getAudioPlayer() != null ? (AudioData) getAudioPlayer().getPlayItem() : null;
    }
}
