/*
 * Feeds FolderData items to a BaseGridAdapter grid, where each row view holds several columns.
 * getViewEx creates or reuses a FolderGridRow and applies the column count and click listener to
 * it. setColumnView and clearColumnView then fill or empty single columns of that row. Every row
 * created is kept, so a listener set later reaches rows already on screen.
 */
package com.lge.lgsmartshare.adapter.group;

import android.content.Context;
import android.view.ViewGroup;

import com.lge.lgsmartshare.adapter.BaseGridAdapter;
import com.lge.lgsmartshare.callback.OnFolderClickListener;
import com.lge.lgsmartshare.data.group.FolderData;
import com.lge.lgsmartshare.row.group.FolderGridRow;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FolderGridAdapter extends BaseGridAdapter<FolderGridRow> {

	private Context mContext;
	/**
	 * Stays 0 until setColumnCount is called. Rows pick up the value only when getViewEx next
	 * hands them out.
	 */
	private int mColumnCount;
	/**
	 * Held by reference, so changes the caller makes to this list show up here.
	 */
	private List<FolderData> mDataList;
	private OnFolderClickListener mOnFolderClickListener;
	/**
	 * Every row this adapter has created, kept so setOnFolderClickListener can update them.
	 */
	private Set<FolderGridRow> mRowSet;

	public FolderGridAdapter(Context context, List<FolderData> dataList) {
		mContext = context;
		mDataList = dataList;
		mRowSet = new HashSet<FolderGridRow>();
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
	public FolderGridRow getViewEx(int index, FolderGridRow convertView, ViewGroup viewGroup) {
		if (convertView == null) {
			convertView = new FolderGridRow(mContext);
			mRowSet.add(convertView);
		}

		// Applied on each reuse, so a recycled row follows the latest column count.
		convertView.setColumnCount(mColumnCount);
		convertView.setOnFolderClickListener(mOnFolderClickListener);
		return convertView;
	}

	@Override
	public void setColumnView(int rowPosition, int columnPosition, int position, FolderGridRow convertView) {
		// position indexes mDataList directly and throws if it is out of range.
		FolderData data = getItem(position);
		convertView.setData(columnPosition, data);
	}

	@Override
	public void clearColumnView(int rowPosition, int columnPosition, FolderGridRow convertView) {
		convertView.clear(columnPosition);
	}

	@Override
	public FolderData getItem(int position) {
		return mDataList.get(position);
	}

	public void setColumnCount(int count) {
		mColumnCount = count;
	}

	public void setOnFolderClickListener(OnFolderClickListener listener) {
		mOnFolderClickListener = listener;

		for (FolderGridRow row : mRowSet) {
			row.setOnFolderClickListener(listener);
		}
	}
}
