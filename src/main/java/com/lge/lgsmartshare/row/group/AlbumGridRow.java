/*
 * Lays out a row of two album cells sized from the screen width. setColumnCount shows the first
 * columnCount cells and sets their height from the display width. setData and clear then fill or
 * blank one cell by index, 0 or 1. A click listener given to the row is handed to both cells.
 */
package com.lge.lgsmartshare.row.group;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lge.lgsmartshare.R;
import com.lge.lgsmartshare.callback.OnAlbumClickListener;
import com.lge.lgsmartshare.data.group.AlbumData;

import java.util.ArrayList;
import java.util.List;

public class AlbumGridRow extends FrameLayout {
    private List<AlbumGridColumn> mColumns;

    public AlbumGridRow(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public AlbumGridRow(Context context) {
        super(context);

        init(context);
    }

    /**
     * Both cells must exist in the row layout. The list order fixes position 0 as column01 and
     * position 1 as column02.
     */
    private void init(Context context) {		inflate(context, R.layout.row_album_grid, this);

        mColumns = new ArrayList<AlbumGridColumn>(2);

        AlbumGridColumn column01 = (AlbumGridColumn) findViewById(R.id.row_album_grid_AlbumGridColumn_column01);
        AlbumGridColumn column02 = (AlbumGridColumn) findViewById(R.id.row_album_grid_AlbumGridColumn_column02);
        mColumns.add(column01);
        mColumns.add(column02);

        setColumnCount(2);
    }

    public void setColumnCount(int columnCount) {
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        float sidePadding = res.getDimension(R.dimen.grid_side_padding);
        float padding = res.getDimension(R.dimen.grid_padding);

        // Width comes from the display, not this view's measured width. Example: a 1080 px
        // display, 16 px side padding, 8 px padding and 2 columns give 1080 - (32 + 8) = 1040.
        // Each image is then 520 px high, and the cell is the info height plus 520.
        float width = dm.widthPixels - (sidePadding * 2 + (columnCount - 1) * padding);
        int imageHeight = (int) (width / columnCount);

        for (int i = 0; i < mColumns.size(); i++) {
            AlbumGridColumn column = mColumns.get(i);
            if (i < columnCount) {
                column.setVisibility(VISIBLE);

                ViewGroup.LayoutParams params = column.getLayoutParams();
                params.height = (int) res.getDimension(R.dimen.album_grid_info_height) + imageHeight;

                column.setLayoutParams(params);
            } else {
                column.setVisibility(GONE);
            }
        }
    }

    /**
     * A position outside 0 or 1 throws IndexOutOfBoundsException from the list.
     */
    public void setData(int position, AlbumData data) {
        AlbumGridColumn column = mColumns.get(position);
        column.setVisibility(VISIBLE);
        column.setData(data);
    }

    /**
     * INVISIBLE, unlike GONE, keeps the cell's space in the layout.
     */
    public void clear(int position) {
        AlbumGridColumn column = mColumns.get(position);
        column.setVisibility(INVISIBLE);
    }

    public void setOnAlbumClickListener(final OnAlbumClickListener listener) {
        for (AlbumGridColumn column : mColumns) {
            column.setOnAlbumClickListener(listener);
        }

    }
}
