/*
 * Lays out a row of up to four media grid columns of equal height: the first columnCount are shown
 * and the rest are removed from layout. init collects the four columns in screen order and starts
 * with all four enabled. Callers fill positions with setData and blank them with clear. The row
 * registers no player listener, so callers must call updatePlayIconVisibility when playback
 * changes.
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

import java.util.ArrayList;
import java.util.List;

import net.alralia.rhyme.player.RhymePlayer;

public class MediaGridRow extends FrameLayout {
    /**
     * Columns in screen order. Positions passed to setData and clear index this list, so they must
     * be 0 to 3.
     */
    private List<MediaGridColumn> mColumns;

    public MediaGridRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MediaGridRow(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.row_media_grid, this);
        mColumns = new ArrayList<>(2);
        MediaGridColumn column01 = (MediaGridColumn) findViewById(R.id.row_media_grid_MediaGridColumn_column01);
        MediaGridColumn column02 = (MediaGridColumn) findViewById(R.id.row_media_grid_MediaGridColumn_column02);
        MediaGridColumn column03 = (MediaGridColumn) findViewById(R.id.row_media_grid_MediaGridColumn_column03);
        MediaGridColumn column04 = (MediaGridColumn) findViewById(R.id.row_media_grid_MediaGridColumn_column04);
        mColumns.add(column01);
        mColumns.add(column02);
        mColumns.add(column03);
        mColumns.add(column04);

        setColumnCount(4);
    }

    /**
     * Set media clicked listener
     */
    public void setOnMediaClickListener(OnMediaClickListener listener) {
        for (MediaGridColumn column : mColumns) {
            column.setOnMediaClickListener(listener);
        }
    }

    /**
     * Set enable column count
     * @param columnCount column count to enabled
     */
    public void setColumnCount(int columnCount) {
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        float sidePadding = res.getDimension(R.dimen.grid_side_padding);
        float padding = res.getDimension(R.dimen.grid_padding);

        // (화면넓이 - (좌, 우 패딩) - (그리드 간격 * (그리드 갯수 - 1)))/그리드 갯수
        float viewWidth = dm.widthPixels - ((2 * sidePadding) + (padding * (columnCount - 1)));

        // For example, widthPixels 1080, sidePadding 16, padding 8 and columnCount 4 give
        // viewWidth = 1080 - (32 + 24) = 1024, so each column is 1024 / 4 = 256 pixels tall. Only
        // the height is set here; widths come from the layout.
        int columnHeight = (int) ((viewWidth) / columnCount);

        for (int i = 0 ; i < mColumns.size() ; i++) {
            MediaGridColumn column = mColumns.get(i);
            // Columns past columnCount become GONE so they take no space. A count above four shows
            // all four columns but still divides the width by the larger count.
            if (i < columnCount) {
                column.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams params = column.getLayoutParams();
                params.height = columnHeight;
                column.setLayoutParams(params);
            } else {
                column.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Set data to column
     * @param columnPosition column position
     * @param mediaData media data
     */
    public void setData(int columnPosition, MediaData mediaData) {
        MediaGridColumn column = mColumns.get(columnPosition);
        // Forced visible because clear or setColumnCount may have hidden this column earlier.
        column.setVisibility(View.VISIBLE);
        column.setData(mediaData);
        updatePlayIconVisibility(column);
    }

    public void updatePlayIconVisibility() {
        for (MediaGridColumn column : mColumns) {
            updatePlayIconVisibility(column);
        }
    }

    /**
     * The icon shows only while the player is playing and the column displays the current play
     * item, which is cast to AudioData. Otherwise it is hidden.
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

    /**
     * Clean column
     * @param columnPosition column position to empty
     */
    public void clear(int columnPosition) {
        // INVISIBLE rather than GONE keeps the empty slot's space, so the remaining columns stay
        // in place. A later setData makes the column visible again.
        mColumns.get(columnPosition).setVisibility(View.INVISIBLE);
    }
}
