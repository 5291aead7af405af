/*
 * A list adapter that shows one FolderListRow per FolderData item. Rows are reused when the list
 * passes one back, and every row created is kept in mRowSet. setOnFolderClickListener can then
 * update rows already on screen as well as future ones.
 */
package com.lge.lgsmartshare.adapter.group;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lge.lgsmartshare.callback.OnFolderClickListener;
import com.lge.lgsmartshare.data.group.FolderData;
import com.lge.lgsmartshare.row.group.FolderListRow;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FolderListAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Held by reference, so changes the caller makes show up on the next redraw.
	 */
	private List<FolderData> mDataList;
	private OnFolderClickListener mOnFolderClickListener;
	private Set<FolderListRow> mRowSet;

	public FolderListAdapter(Context context, List<FolderData> dataList) {
		mContext = context;
		mDataList = dataList;
		mRowSet = new HashSet<FolderListRow>();
	}

	@Override
	public FolderData getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast assumes any recycled view came from this adapter.
		FolderListRow listRow = (FolderListRow)convertView;
		if (listRow == null) {
			listRow = new FolderListRow(mContext);
			// Only newly created rows are added, so the set holds each row once.
			mRowSet.add(listRow);
		}

		FolderData data = getItem(position);
		listRow.setData(data);
		listRow.setOnFolderClickListener(mOnFolderClickListener);
		// Every row shows its divider, whatever its position.
		listRow.setDividerVisibility(View.VISIBLE);

		return listRow;
	}

	public void setOnFolderClickListener(OnFolderClickListener listener) {
		mOnFolderClickListener = listener;

		for (FolderListRow row : mRowSet) {
			row.setOnFolderClickListener(listener);
		}
	}
}
