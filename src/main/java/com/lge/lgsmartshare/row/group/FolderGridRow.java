/*
 * Lays out one row of up to four folder cells. Each cell is a FolderGridColumn found in the
 * inflated row_folder_grid layout and kept in index order in mColumns. setColumnCount sizes and
 * shows the first N cells from the screen width and hides the rest. setData and clear then address
 * cells by that same zero-based index, and one click listener is shared by every cell.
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
import com.lge.lgsmartshare.callback.OnFolderClickListener;
import com.lge.lgsmartshare.data.group.FolderData;

import java.util.ArrayList;
import java.util.List;

public class FolderGridRow extends FrameLayout {

    /**
     * Holds the four cells in the order column01 to column04. Every index passed to setData or
     * clear is a position in this list, so it must be 0 to 3 or List.get throws.
     */
    private List<FolderGridColumn> mColumns;

    public FolderGridRow(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FolderGridRow(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.row_folder_grid, this);
        mColumns = new ArrayList<FolderGridColumn>(2);

        FolderGridColumn column01 = (FolderGridColumn) findViewById(R.id.row_folder_grid_FolderGridColumn_column01);
        FolderGridColumn column02 = (FolderGridColumn) findViewById(R.id.row_folder_grid_FolderGridColumn_column02);
        FolderGridColumn column03 = (FolderGridColumn) findViewById(R.id.row_folder_grid_FolderGridColumn_column03);
        FolderGridColumn column04 = (FolderGridColumn) findViewById(R.id.row_folder_grid_FolderGridColumn_column04);

        mColumns.add(column01);
        mColumns.add(column02);
        mColumns.add(column03);
        mColumns.add(column04);

        // Starts with all four cells shown and sized, so the row is usable before a caller picks a
        // count.
        setColumnCount(4);
    }

    public void setColumnCount(int columnCount){
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        final float sidePadding = res.getDimension(R.dimen.grid_side_padding);
        final float padding = res.getDimension(R.dimen.grid_padding);
        // The space left for cells is the screen width minus both side paddings and the gaps
        // between visible columns. For example, 1080 px wide with 16 px side padding, 8 px gaps
        // and 4 columns gives 1080 - (32 + 24) = 1024, so each cell is 256 px tall.
        float viewWidth = dm.widthPixels - ((2 * sidePadding) + (columnCount - 1) * padding);
        int columnHeight = (int) (viewWidth / columnCount);

        for(int i=0; i < mColumns.size(); i++){
            FolderGridColumn column = mColumns.get(i);
            if (i < columnCount) {
                column.setVisibility(View.VISIBLE);
                ViewGroup.LayoutParams params = column.getLayoutParams();
                params.height = columnHeight;
                column.setLayoutParams(params);
            } else {
                // GONE drops the extra cells from the layout, unlike clear, which leaves them in
                // place.
                column.setVisibility(View.GONE);
            }
        }
    }

    public void setData(int columnPosition, FolderData folderData){
        FolderGridColumn column = mColumns.get(columnPosition);
        column.setVisibility(View.VISIBLE);
        column.setData(folderData);
    }

    public void clear(int columnPosition){
        FolderGridColumn column = mColumns.get(columnPosition);
        // INVISIBLE keeps the empty cell's space, so filled cells before it keep their positions
        // in a short row.
        column.setVisibility(View.INVISIBLE);
    }

    public void setOnFolderClickListener(OnFolderClickListener onFolderClickListener){
        // Sets the listener on hidden cells too, so they report clicks once they are shown again.
        for(FolderGridColumn column : mColumns){
            column.setOnFolderClickListener(onFolderClickListener);
        }
    }
}
