/*
 * Shows search results as a list of rows, each bound to one media item together with the current
 * search keyword. Every created row is kept in mRowSet so that a new click listener can be pushed
 * to rows already on screen.
 */
package com.lge.lgsmartshare.adapter.media;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lge.lgsmartshare.callback.OnMediaClickListener;
import com.lge.lgsmartshare.data.media.MediaData;
import com.lge.lgsmartshare.row.media.MediaSearchResultRow;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MediaSearchResultListAdapter extends BaseAdapter {

    private Context mContext;

    private List<MediaData> mDataList;
    private String mKeyword;
    private OnMediaClickListener mOnMediaClickListener;

    private Set<MediaSearchResultRow> mRowSet;

    public MediaSearchResultListAdapter(Context context, List<MediaData> dataList) {
        mContext = context;
        mDataList = dataList;

        mRowSet = new HashSet<MediaSearchResultRow>();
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
        MediaSearchResultRow row = (MediaSearchResultRow) convertView;
        if (row == null) {
            row = new MediaSearchResultRow(mContext);
            mRowSet.add(row);
        }

        MediaData data = getItem(position);
        // The keyword is read at bind time, so a row shows whatever setKeyword stored last when it
        // was bound.
        row.setData(data, mKeyword);
        row.setOnMediaClickListener(mOnMediaClickListener);
        row.setDividerVisibility(View.VISIBLE);

        return row;
    }

    public void setOnMediaClickListener(OnMediaClickListener listener) {
        // The push to existing rows happens only when the listener changes; rows created later get
        // it in getView.
        if(mOnMediaClickListener != listener) {
            for (MediaSearchResultRow row : mRowSet) {
                row.setOnMediaClickListener(listener);
            }
        }
        mOnMediaClickListener = listener;
    }

    /**
     * Only stores the keyword; rows already shown keep the old one until they are bound again, for
     * example after the caller invokes notifyDataSetChanged.
     */
    public void setKeyword(String keyword) {
        mKeyword = keyword;
    }
}
