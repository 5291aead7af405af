/*
 * Shows a media header of three grid columns, one large and two square ones, inflated from a
 * layout and kept in step with the shared RhymePlayer. init sizes the top and bottom columns from
 * the screen width and registers mStateChangeListener with the player. Each player callback that
 * listener handles, and each set*GridData call, recomputes which column shows the play icon. Call
 * release when the header is discarded so the player singleton drops the listener.
 */
package com.lge.lgsmartshare.row.media;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lge.lgsmartshare.R;
import com.lge.lgsmartshare.callback.OnMediaClickListener;
import com.lge.lgsmartshare.data.media.AudioData;
import com.lge.lgsmartshare.data.media.MediaData;

import net.alralia.rhyme.player.RhymePlayer;
import net.alralia.rhyme.player.RhymePlayerItem;
import net.alralia.rhyme.player.SimpleStateChangeListener;

public class MediaGridHeader extends FrameLayout {

    /**
     * Only the top and bottom columns are resized in init; this one keeps the size its layout
     * gives it.
     */
    private MediaGridColumn mLargeGridColumn;
    private MediaGridColumn mTopGridColumn;
    private MediaGridColumn mBottomGridColumn;
    /**
     * Gap between columns in pixels, kept so setVisibility can reuse it as the header's top
     * padding.
     */
    private float mGridPadding;

    public MediaGridHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MediaGridHeader(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.header_media_grid, this);

        mLargeGridColumn = (MediaGridColumn) findViewById(R.id.header_media_grid_MediaGridColumn_largeColumn);
        mTopGridColumn = (MediaGridColumn) findViewById(R.id.header_media_grid_MediaGridColumn_topColumn);
        mBottomGridColumn = (MediaGridColumn) findViewById(R.id.header_media_grid_MediaGridColumn_bottomColumn);

        // column의 width, height를 화면 너비에 따라 설정
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        float sidePadding = res.getDimension(R.dimen.grid_side_padding);
        mGridPadding = res.getDimension(R.dimen.grid_padding);

        // (화면너비 - (좌, 우 패딩) - (그리드 간격 * (그리드 갯수 - 1)))/그리드 갯수
        // 현재 그리드 단이 3개 이므로 그리드 갯수를 3으로 나눔.
        int columnHeight = (int) ((dm.widthPixels - (sidePadding * 2 + mGridPadding * 2)) / 3);
        // For example, widthPixels 1080, sidePadding 16 and mGridPadding 8 give (1080 - 48) / 3 =
        // 344 after the int cast. Width and height are both set, so each small column is a square.
        ViewGroup.LayoutParams params = mTopGridColumn.getLayoutParams();
        params.height = columnHeight;
        params.width = columnHeight;
        mTopGridColumn.setLayoutParams(params);

        params = mBottomGridColumn.getLayoutParams();
        params.height = columnHeight;
        params.width = columnHeight;
        mBottomGridColumn.setLayoutParams(params);

        // mStateChangeListener is already set here because instance field initializers run before
        // the constructor body calls init. release undoes this registration.
        RhymePlayer.getInstance(context).addStateChangeListener(mStateChangeListener);
    }

    /**
     * Passes the visibility down to all three columns. A GONE header gets no padding, so it takes
     * no space, while a visible or invisible one gets one grid gap on top.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        mLargeGridColumn.setVisibility(visibility);
        mTopGridColumn.setVisibility(visibility);
        mBottomGridColumn.setVisibility(visibility);

        if (visibility == View.GONE) {
            setPadding(0, 0, 0, 0);
        } else {
            setPadding(0, (int) mGridPadding, 0, 0);
        }
    }

    /**
     * Set large column data
     */
    public void setLargeGridData(MediaData mediaData) {
        // The icon is recomputed right after new data, so a reused column cannot keep an icon for
        // a track it no longer shows.
        mLargeGridColumn.setData(mediaData);
        updatePlayIconVisibility(mLargeGridColumn);
    }

    /**
     * Set top column data
     */
    public void setTopGridData(MediaData mediaData) {
        mTopGridColumn.setData(mediaData);
        updatePlayIconVisibility(mTopGridColumn);
    }

    /**
     * Set bottom column data
     */
    public void setBottomGridData(MediaData mediaData) {
        mBottomGridColumn.setData(mediaData);
        updatePlayIconVisibility(mBottomGridColumn);
    }

    /**
     * Set media clicked listener
     */
    public void setOnMediaClickListener(OnMediaClickListener listener) {
        mLargeGridColumn.setOnMediaClickListener(listener);
        mTopGridColumn.setOnMediaClickListener(listener);
        mBottomGridColumn.setOnMediaClickListener(listener);
    }

    /**
     * Every callback does the same thing and rechecks all three columns. Playing, pausing,
     * stopping, completion, errors and playlist changes can each change which column, if any,
     * should show the icon.
     */
    private RhymePlayer.StateChangeListener mStateChangeListener = new SimpleStateChangeListener() {
        @Override
        public void onChangedPlaylist() {
            updatePlayIconVisibility();
        }

        @Override
        public void onReadyItem(RhymePlayerItem playerItem) {
            updatePlayIconVisibility();
        }

        @Override
        public void onPlayItem(RhymePlayerItem playerItem) {
            updatePlayIconVisibility();
        }

        @Override
        public void onResumeItem(RhymePlayerItem playerItem) {
            updatePlayIconVisibility();
        }

        @Override
        public void onPauseItem(RhymePlayerItem playerItem) {
            updatePlayIconVisibility();
        }

        @Override
        public void onStopItem(RhymePlayerItem playerItem) {
            updatePlayIconVisibility();
        }

        @Override
        public void onCompletePlayer() {
            updatePlayIconVisibility();
        }

        @Override
        public void onErrorItem(RhymePlayerItem playerItem) {
            updatePlayIconVisibility();
        }
    };

    /**
     * Without this call, the player singleton keeps a reference to the listener and, through it,
     * to this view.
     */
    public void release() {
        RhymePlayer.getInstance(getContext()).removeStateChangeListener(mStateChangeListener);
    }

    private void updatePlayIconVisibility() {
        updatePlayIconVisibility(mLargeGridColumn);
        updatePlayIconVisibility(mTopGridColumn);
        updatePlayIconVisibility(mBottomGridColumn);
    }

    /**
     * The icon shows only while the player is playing and the column reports that it is displaying
     * the current play item. In every other case it is hidden. The play item is cast to AudioData,
     * so the player is expected to hold audio items.
     */
    private void updatePlayIconVisibility(MediaGridColumn column) {
        RhymePlayer audioPlayer = RhymePlayer.getInstance(getContext());
        if (audioPlayer.isPlaying()) {
            AudioData audioData = (AudioData) audioPlayer.getPlayItem();
            if (column.isDisplaying(audioData)) {
                column.setPlayIconVisibility(View.VISIBLE);
            } else {
                column.setPlayIconVisibility(View.GONE);
            }
        } else {
            column.setPlayIconVisibility(View.GONE);
        }
    }
}
