/*
 * Feeds AlbumData items to a BaseGridAdapter grid, where each row view holds several columns.
 * getViewEx creates or reuses an AlbumGridRow and applies the column count and click listener to
 * it. setColumnView and clearColumnView then fill or empty single columns of that row. Every row
 * created is kept, so a listener set later reaches rows already on screen.
 */
package com.lge.lgsmartshare.adapter.group;

import android.content.Context;
import android.view.ViewGroup;

import com.lge.lgsmartshare.adapter.BaseGridAdapter;
import com.lge.lgsmartshare.callback.OnAlbumClickListener;
import com.lge.lgsmartshare.data.group.AlbumData;
import com.lge.lgsmartshare.row.group.AlbumGridRow;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AlbumGridAdapter extends BaseGridAdapter<AlbumGridRow> {
	
	private Context mContext;
	/**
	 * Stays 0 until setColumnCount is called. Rows pick up the value only when getViewEx next
	 * hands them out.
	 */
	private int mColumnCount;
	/**
	 * Held by reference, so changes the caller makes to this list show up here.
	 */
	private List<AlbumData> mDataList;
	private OnAlbumClickListener mOnAlbumClickListener;
	/**
	 * Every row this adapter has created, kept so setOnAlbumClickListener can update them.
	 */
	private Set<AlbumGridRow> mRowSet;
	
	public AlbumGridAdapter(Context context, List<AlbumData> dataList) {
		mContext = context;
		mDataList = dataList;
		mRowSet = new HashSet<AlbumGridRow>();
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
	public AlbumGridRow getViewEx(int index, AlbumGridRow convertView, ViewGroup viewGroup) {
		if (convertView == null) {
			convertView = new AlbumGridRow(mContext);
			mRowSet.add(convertView);
		}
		
		// Applied on each reuse, so a recycled row follows the latest column count.
		convertView.setColumnCount(mColumnCount);
		convertView.setOnAlbumClickListener(mOnAlbumClickListener);
		return convertView;
	}
	
	@Override
	public void setColumnView(int rowPosition, int columnPosition, int position, AlbumGridRow convertView) {
		// position indexes mDataList directly and throws if it is out of range.
		AlbumData data = getItem(position);
		convertView.setData(columnPosition, data);
	}
	
	@Override
	public void clearColumnView(int rowPosition, int columnPosition, AlbumGridRow convertView) {
		convertView.clear(columnPosition);
	}
	
	@Override
	public AlbumData getItem(int position) {
		return mDataList.get(position);
	}
	
	public void setColumnCount(int count) {
		mColumnCount = count;
	}
	
	public void setOnAlbumClickListener(OnAlbumClickListener listener) {
		mOnAlbumClickListener = listener;
		
		for (AlbumGridRow row : mRowSet) {
			row.setOnAlbumClickListener(listener);
		}
	}
}
