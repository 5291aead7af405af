/*
 * Backs a horizontal strip of image rows in which one image can be marked selected. getView binds
 * each position to a row, records every row it creates in mRowSet and maps each bound image to its
 * row in mRowMap. setSelected uses that map to find the row to highlight and walks all created
 * rows to switch the others off. release calls release on every created row and empties both
 * collections.
 */
package com.lge.lgsmartshare.adapter.media;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lge.lgsmartshare.data.media.ImageData;
import com.lge.lgsmartshare.row.media.ImageHorizontalRow;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ImageHorizontalListAdapter extends BaseAdapter {

    private Context mContext;

    private List<ImageData> mDataList;
    private ImageData mSelectedImageData;
    private Set<ImageHorizontalRow> mRowSet;
    private Map<ImageData, ImageHorizontalRow> mRowMap;

    public ImageHorizontalListAdapter(Context context, List<ImageData> dataList) {
        mContext = context;
        mDataList = dataList;
        mRowSet = new HashSet<ImageHorizontalRow>();
        mRowMap = new HashMap<ImageData, ImageHorizontalRow>();
    }

    /**
     * The old list is cleared in place before the new one is stored, so any other holder of that
     * same list object sees it emptied.
     */
    public void setImageList(List<ImageData> dataList) {
        if (mDataList != null) {
            mDataList.clear();
        }
        mDataList = dataList;

        notifyDataSetChanged();
    }

    public void release() {
        for (ImageHorizontalRow row : mRowSet) {
            row.release();
        }
        mRowMap.clear();
        mRowSet.clear();
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public ImageData getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageHorizontalRow row = (ImageHorizontalRow) convertView;
        if (row == null) {
            row = new ImageHorizontalRow(mContext);

            //For release
            mRowSet.add(row);
        }

        ImageData imageData = mDataList.get(position);
        row.setData(imageData);
        // equals is called on the row's image, so while no image is selected every row is bound as
        // unselected.
        row.setSelected(imageData.equals(mSelectedImageData));

        //For selection
        mRowMap.put(imageData, row);

        return row;
    }

    public void setSelected(ImageData imageData) {
        // The check is by reference, so passing the already-selected object skips the row walk but
        // still reaches the invalidation below.
        if (mSelectedImageData != imageData) {
            mSelectedImageData = imageData;
            ImageHorizontalRow selectedRow = mRowMap.get(imageData);
            for (ImageHorizontalRow row : mRowSet) {
                row.setSelected(row.equals(selectedRow));
                //TODO: 여기서 해야할까? request할것 없을것 같은데..
                row.requestLayout();
            }
        }

        super.notifyDataSetInvalidated();
    }
}
