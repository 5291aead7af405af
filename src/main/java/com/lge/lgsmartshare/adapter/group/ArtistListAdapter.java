/*
 * A list adapter that shows one ArtistListRow per ArtistData item. Rows are reused when the list
 * passes one back, and every row created is kept in mRowSet. setOnArtistClickListener can then
 * update rows already on screen as well as future ones.
 */
package com.lge.lgsmartshare.adapter.group;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lge.lgsmartshare.callback.OnArtistClickListener;
import com.lge.lgsmartshare.data.group.ArtistData;
import com.lge.lgsmartshare.row.group.ArtistListRow;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ArtistListAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Held by reference, so changes the caller makes show up on the next redraw.
	 */
	private List<ArtistData> mDataList;
	private OnArtistClickListener mOnArtistClickListener;
	private Set<ArtistListRow> mRowSet;

	public ArtistListAdapter(Context context, List<ArtistData> dataList) {
		mContext = context;
		mDataList = dataList;
		mRowSet = new HashSet<ArtistListRow>();
	}

	@Override
	public ArtistData getItem(int position) {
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
		ArtistListRow listRow = (ArtistListRow)convertView;
		if (listRow == null) {
			listRow = new ArtistListRow(mContext);
			// Only newly created rows are added, so the set holds each row once.
			mRowSet.add(listRow);
		}

		ArtistData data = getItem(position);
		listRow.setData(data);
		listRow.setOnArtistClickListener(mOnArtistClickListener);
		// Every row shows its divider, whatever its position.
		listRow.setDividerVisibility(View.VISIBLE);

		return listRow;
	}

	public void setOnArtistClickListener(OnArtistClickListener listener) {
		mOnArtistClickListener = listener;

		for (ArtistListRow row : mRowSet) {
			row.setOnArtistClickListener(listener);
		}
	}
}
