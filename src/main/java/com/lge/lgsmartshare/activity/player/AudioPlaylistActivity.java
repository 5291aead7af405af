/*
 * Shows the audio player's current playlist as a list and plays whichever entry the user taps. On
 * creation it reads the player's origin playlist and position and converts the player items to
 * AudioData through Utils. That list goes to a MediaAudioListAdapter, whose click listener sends
 * the chosen item back to the same player. The title bar has no side buttons, the info view shows
 * the entry count, and the adapter is released when the activity is destroyed.
 */
package com.lge.lgsmartshare.activity.player;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.lge.lgsmartshare.R;
import com.lge.lgsmartshare.activity.BaseNfcActivity;
import com.lge.lgsmartshare.adapter.media.MediaAudioListAdapter;
import com.lge.lgsmartshare.callback.OnMediaClickListener;
import com.lge.lgsmartshare.data.media.AudioData;
import com.lge.lgsmartshare.data.media.MediaData;
import com.lge.lgsmartshare.utils.Utils;
import com.lge.lgsmartshare.view.MediaListInfoView;
import com.lge.lgsmartshare.view.TitleView;

import java.util.List;

import net.alralia.rhyme.player.RhymePlayer;
import net.alralia.rhyme.player.RhymePlayerItem;

/**
 * Description:
 * 현재 준비된 Audio 의 Playlist 를 제공하고 재생하는 Activity.
 * @see BaseNfcActivity
 */
public class AudioPlaylistActivity
        extends BaseNfcActivity
{

    //////////////////////////////////////////////////////////////////////////////////////////////
    //
    // Attributes.
    //
    //////////////////////////////////////////////////////////////////////////////////////////////

    //============================================================================================//
    // Views
    //============================================================================================//

    private TitleView mTitleView;

    private MediaListInfoView mMediaListInfoView;

    private ListView mPlaylistListView;


    //============================================================================================//
    // Models
    //============================================================================================//

    private List<AudioData> mDataList;


    //============================================================================================//
    // Adapters
    //============================================================================================//

    private MediaAudioListAdapter mPlaylistAdapter;


    //============================================================================================//
    // Listeners
    //============================================================================================//

    private OnMediaClickListener mOnMediaClickListener = new OnMediaClickListener()
    {
        @Override
        public void onMediaClick(MediaData data)
        {
            // The adapter is built only from AudioData items, so the MediaData it reports can be
            // cast back; any other subtype would make the cast throw ClassCastException.
            AudioData selectAudioData = (AudioData)data;
            // play selector.
            RhymePlayer player = getAudioPlayer();
            // Each tap hands the chosen track to the player obtained from the base activity, the
            // same player the list was read from in onCreate.
            player.play(selectAudioData);
        }
    };


    //////////////////////////////////////////////////////////////////////////////////////////////
    //
    // Activity lifecycle.
    //
    //////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_playlist);

        // title.
        mTitleView = (TitleView)findViewById(R.id.activity_audio_playlist_TitleView);
        mTitleView.setLeftButtonVisibility(View.GONE);
        mTitleView.setRightButtonVisibility(View.GONE);
        mTitleView.setTitleText(getResources().getString(R.string.text_play_list));

        // info view.
        mMediaListInfoView =
                (MediaListInfoView)findViewById(R.id.activity_audio_playlist_MediaListInfoView);

        // listview.
        mPlaylistListView = (ListView)findViewById(R.id.activity_audio_playlist_ListView);

        // list adapter.
        RhymePlayer audioPlayer = getAudioPlayer();
        // The origin playlist and its position are read from the same player, so the row scrolled
        // to below matches the player's track order; for example a position of 3 brings the fourth
        // row (index 3) into view.
        List<RhymePlayerItem> playlist = audioPlayer.getOriginPlayList();
        int position = audioPlayer.getOriginPlayListPosition();
        List<AudioData> audioList = Utils.toAudioListFromPlaylist(playlist);

        mDataList = audioList;
        mPlaylistAdapter = new MediaAudioListAdapter(this, audioList);
        mPlaylistAdapter.setDurationVisibility(View.VISIBLE);
        mPlaylistAdapter.setOnMediaClickListener(mOnMediaClickListener);

        // set data to listview.
        mPlaylistListView.setAdapter(mPlaylistAdapter);
        mPlaylistListView.setSelection(position);

        // set to count.
        mMediaListInfoView.setCount(audioList.size());
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Releases the adapter that onCreate created, after the base class has finished its own
        // teardown.
        mPlaylistAdapter.release();
    }

}
