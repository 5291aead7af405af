/*
 * Feeds a grid of media items to BaseGridAdapter, where each row view holds mColumnCount cells.
 * getViewEx creates or reuses a row and sets its column count and click listener; setColumnView
 * fills one cell with an item and clearColumnView empties one. A listener added to the RhymePlayer
 * singleton in the constructor asks every created row to refresh its play icon on each player
 * event, until release removes it.
 */
package com.lge.lgsmartshare.adapter.media;

import android.content.Context;
import android.view.ViewGroup;

import com.lge.lgsmartshare.adapter.BaseGridAdapter;
import com.lge.lgsmartshare.callback.OnMediaClickListener;
import com.lge.lgsmartshare.data.media.MediaData;
import com.lge.lgsmartshare.row.media.MediaGridRow;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.alralia.rhyme.player.RhymePlayer;
import net.alralia.rhyme.player.RhymePlayerItem;
import net.alralia.rhyme.player.SimpleStateChangeListener;

public class MediaGridAdapter extends BaseGridAdapter<MediaGridRow> {

    private Context mContext;

    private List<MediaData> mDataList;
    private OnMediaClickListener mOnMediaClickListener;

    private Set<MediaGridRow> mRowSet;
    /**
     * Zero until setColumnCount is called; the value reaches a row only when getViewEx binds it,
     * so rows already shown keep the old count until they are bound again.
     */
    private int mColumnCount;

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

    public MediaGridAdapter(Context context, List<MediaData> dataList) {
        mContext = context;
        mDataList = dataList;

        mRowSet = new HashSet<MediaGridRow>();

        // The listener is added unconditionally here, so release must be called to detach it from
        // the player.
        RhymePlayer.getInstance(context).addStateChangeListener(mStateChangeListener);
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    @Override
    public int getColumnCount() {
        return mColumnCount;
    }

    @Override
    public MediaGridRow getViewEx(int position, MediaGridRow convertView, ViewGroup parent) {
        MediaGridRow row = convertView;
        if (row == null) {
            row = new MediaGridRow(mContext);

            // Rows are never removed from mRowSet, so it holds every row this adapter has created.
            mRowSet.add(row);
        }

        row.setColumnCount(mColumnCount);
        row.setOnMediaClickListener(mOnMediaClickListener);

        return row;
    }

    @Override
    public void setColumnView(int rowPosition, int columnPosition, int itemPosition, MediaGridRow convertView) {
        MediaData data = getItem(itemPosition);
        // columnPosition picks the cell inside the row and itemPosition the entry in mDataList.
        convertView.setData(columnPosition, data);
    }

    @Override
    public void clearColumnView(int rowPosition, int columnPosition, MediaGridRow convertView) {
        convertView.clear(columnPosition);
    }

    @Override
    public MediaData getItem(int position) {
        return mDataList.get(position);
    }

    public void setColumnCount(int columnCount) {
        mColumnCount = columnCount;
    }

    public void setOnMediaClickListener(OnMediaClickListener listener) {
        // Unlike the list adapters, the listener is pushed to every created row even when it has
        // not changed.
        mOnMediaClickListener = listener;

        for (MediaGridRow row : mRowSet) {
            row.setOnMediaClickListener(listener);
        }
    }

    public void release() {
        RhymePlayer.getInstance(mContext).removeStateChangeListener(mStateChangeListener);
    }

    private void updatePlayIconVisibility() {
        for (MediaGridRow row : mRowSet) {
            // The play-icon rule lives in each row; this only asks every created row to refresh
            // it.
            row.updatePlayIconVisibility();
        }
    }
}
