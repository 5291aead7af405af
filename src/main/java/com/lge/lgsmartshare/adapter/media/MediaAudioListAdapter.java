/*
 * Binds media items to audio rows and marks the row showing the item the player is currently
 * playing. Every created row is kept in mRowSet, so the setters and player events can change rows
 * already on screen; new rows get the stored settings in getView. While the play-icon mode is on,
 * a listener on the RhymePlayer singleton recomputes every row's icon on each player event. The
 * constructor switches the mode on and release switches it off, detaching the listener.
 */
package com.lge.lgsmartshare.adapter.media;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lge.lgsmartshare.callback.OnMediaClickListener;
import com.lge.lgsmartshare.data.media.AudioData;
import com.lge.lgsmartshare.data.media.MediaData;
import com.lge.lgsmartshare.row.media.MediaAudioRow;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.alralia.rhyme.player.RhymePlayer;
import net.alralia.rhyme.player.RhymePlayerItem;
import net.alralia.rhyme.player.SimpleStateChangeListener;

public class MediaAudioListAdapter extends BaseAdapter {

    private Context mContext;

    private List<? extends MediaData> mDataList;
    /**
     * While true, mStateChangeListener is registered with the player; it starts false, so the
     * constructor's call to setPlayIconVisibilityMode(true) really registers.
     */
    private boolean mPlayIconVisibilityMode;
    private OnMediaClickListener mOnMediaClickListener;

    /**
     * Starts at 0, which equals View.VISIBLE, so durations show until setDurationVisibility is
     * called.
     */
    private int mDurationVisibility;
    private int mThumbnailVisibility;
    /**
     * Rows are added in getView and never removed here, so this holds every row the adapter has
     * created.
     */
    private Set<MediaAudioRow> mRowSet;

    /**
     * Kept in a field so the same instance can later be removed; each event ignores its argument
     * and recomputes every row from the player's current state.
     */
    private RhymePlayer.StateChangeListener mStateChangeListener = new SimpleStateChangeListener() {
        @Override
        public void onChangedPlaylist() {
            updatePlayIconVisibility();
        }

        @Override
        public void onReadyItem(RhymePlayerItem item) {
            updatePlayIconVisibility();
        }

        @Override
        public void onPlayItem(RhymePlayerItem item) {
            updatePlayIconVisibility();
        }

        @Override
        public void onResumeItem(RhymePlayerItem item) {
            updatePlayIconVisibility();
        }

        @Override
        public void onPauseItem(RhymePlayerItem item) {
            updatePlayIconVisibility();
        }

        @Override
        public void onStopItem(RhymePlayerItem item) {
            updatePlayIconVisibility();
        }

        @Override
        public void onCompletePlayer() {
            updatePlayIconVisibility();
        }

        @Override
        public void onErrorItem(RhymePlayerItem item) {
            updatePlayIconVisibility();
        }
    };

    public MediaAudioListAdapter(Context context, List<? extends MediaData> dataList) {
        mContext = context;
        mDataList = dataList;

        mRowSet = new HashSet<MediaAudioRow>();
        mThumbnailVisibility = View.VISIBLE;

        setPlayIconVisibilityMode(true);
    }

    @Override
    public MediaData getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MediaAudioRow row = (MediaAudioRow) convertView;
        if (row == null) {
            row = new MediaAudioRow(mContext);
            mRowSet.add(row);
        }

        MediaData data = getItem(position);
        row.setData(data, mThumbnailVisibility);
        row.setOnMediaClickListener(mOnMediaClickListener);
        row.setDurationVisibility(mDurationVisibility);
        updatePlayIconVisibility(row);

        row.setDividerVisibility(View.VISIBLE);

        return row;
    }

    public void setOnMediaClickListener(OnMediaClickListener listener) {
        // Only rows already created need the push; rows created later take the stored listener in
        // getView.
        if (mOnMediaClickListener != listener) {
            for (MediaAudioRow row : mRowSet) {
                row.setOnMediaClickListener(listener);
            }
        }
        mOnMediaClickListener = listener;
    }

    public void setDurationVisibility(int visibility) {
        if (mDurationVisibility != visibility) {
            for (MediaAudioRow row : mRowSet) {
                row.setDurationVisibility(visibility);
            }
        }
        mDurationVisibility = visibility;
    }

    /**
     * Unlike the other setters, the field is written only on change; new rows get the value
     * through setData in getView.
     */
    public void setThumbnailVisibility(int visibility) {
        if (mThumbnailVisibility != visibility) {
            mThumbnailVisibility = visibility;
            for (MediaAudioRow row : mRowSet) {
                row.setThumbnailVisibility(visibility);
            }
        }
    }

    public void setPlayIconVisibilityMode(boolean visibilityMode) {
        if (mPlayIconVisibilityMode != visibilityMode) {
            mPlayIconVisibilityMode = visibilityMode;

            // The refresh after switching the mode off sets every created row's icon to GONE.
            if (mPlayIconVisibilityMode) {
                RhymePlayer.getInstance(mContext).addStateChangeListener(mStateChangeListener);
            } else {
                RhymePlayer.getInstance(mContext).removeStateChangeListener(mStateChangeListener);
            }

            updatePlayIconVisibility();
        }
    }

    public void release() {
        setPlayIconVisibilityMode(false);
    }

    private void updatePlayIconVisibility() {
        for (MediaAudioRow row : mRowSet) {
            updatePlayIconVisibility(row);
        }
    }

    /**
     * A row shows its icon only when the mode is on, the player is playing and the row displays
     * the player's current item; while nothing plays, every row gets GONE. The current item is
     * cast to AudioData, so it must be one whenever the player reports playing.
     */
    private void updatePlayIconVisibility(MediaAudioRow row) {
        if (mPlayIconVisibilityMode) {
            RhymePlayer audioPlayer = RhymePlayer.getInstance(mContext);
            if (audioPlayer.isPlaying()) {
                AudioData playItem = (AudioData) audioPlayer.getPlayItem();
                if (row.isDisplaying(playItem)) {
                    row.setPlayIconVisibility(View.VISIBLE);
                } else {
                    row.setPlayIconVisibility(View.GONE);
                }
            } else {
                row.setPlayIconVisibility(View.GONE);
            }
        } else {
            row.setPlayIconVisibility(View.GONE);
        }
    }
}
