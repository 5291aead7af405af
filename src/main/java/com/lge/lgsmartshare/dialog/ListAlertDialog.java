/*
 * Single-choice list dialog: items are kept in insertion order and also indexed by id, and each
 * build creates one row view per item with dividers between rows. Tapping a row only moves the
 * highlight and records that row's id as the selection. OK then looks that id up and passes the
 * matching item to the delegate, while Cancel does nothing beyond the base dismiss. The selection
 * is tracked by id alone, so an id with no matching item leads to no callback.
 */
package com.lge.lgsmartshare.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lge.lgsmartshare.R;
import com.lge.lgsmartshare.view.ListAlertItemView;

import java.util.ArrayList;
import java.util.List;

public class ListAlertDialog extends BaseAlretDialog {
	
	public static interface ListAlertDialogDelegate {
		public void onSelectedListAlertItem(ListAlertItem item);
	}

	public static class ListAlertItem {

		private int itemId;
		private CharSequence text;

		public ListAlertItem(int itemId, CharSequence text) {
			this.itemId = itemId;
			this.text = text;
		}

		public int getItemId() {
			return itemId;
		}

		public CharSequence getText() {
			return text;
		}

		/**
		 * Equality and hash use only itemId, so List.remove in addListAlertItem drops an older
		 * item with the same id whatever its text.
		 */
		@Override
		public boolean equals(Object o) {
			if(o != null && ListAlertItem.class.isInstance(o)){
				return ((ListAlertItem)o).getItemId() == itemId;
			}
			return false;
		}

		@Override
		public int hashCode() {
			return itemId;
		}

	}

	private LinearLayout mListItemLayout;
	private List<ListAlertItem> mListAlertItems;
	private SparseArray<ListAlertItem> mListAlertItemMap;
	private List<ListAlertItemView> mListAlertItemViews;
	/**
	 * Defaults to 0, so an item added with id 0 starts highlighted unless setSelectedItemId is
	 * called.
	 */
	private int mSelectedItemId;
	private ListAlertDialogDelegate mDelegate;
	

	public ListAlertDialog(Context context) {
		super(context);

		mListItemLayout = new LinearLayout(context);
		mListItemLayout.setOrientation(LinearLayout.VERTICAL);

		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		setContentView(mListItemLayout, lp);

		addButton(DialogInterface.BUTTON_NEGATIVE, R.string.text_cancel);
		addButton(DialogInterface.BUTTON_POSITIVE, R.string.text_ok);

		mListAlertItemMap = new SparseArray<ListAlertItem>();
		mListAlertItems = new ArrayList<ListAlertItem>();
		mListAlertItemViews = new ArrayList<ListAlertItemView>();
	}

	@Override
	protected void onPreBuildButton() {
		buildList();
	}

	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			refreshSelectedState(view);
		}
	};

	@Override
	protected void onClickButton(int id) {
		switch (id) {
		case DialogInterface.BUTTON_POSITIVE:
			// The lookup goes by id, not by view, so the id from the last tap or from
			// setSelectedItemId is what gets reported; an unknown id yields null and no callback.
			ListAlertItem item = mListAlertItemMap.get(mSelectedItemId);
			if(item != null && mDelegate != null)
				mDelegate.onSelectedListAlertItem(item);
			break;
		}
	}

	@Override
	public void show() {
		buildList();

		super.show();
	}
	
	public void setDelegate(ListAlertDialogDelegate delegate){
		mDelegate = delegate;
	}

	public void addListAlertItem(int itemId, int stringResId) {
		Context context = getContext();
		CharSequence text = context.getText(stringResId);
		
		addListAlertItem(itemId, text);
	}

	public void addListAlertItem(int itemId, CharSequence text) {
		ListAlertItem item = new ListAlertItem(itemId, text);
		
		// Removing any entry with the same id first means re-adding an id replaces its text and
		// moves it to the end; for example, adding ids 1, 2 and then 1 again gives the order 2, 1.
		mListAlertItemMap.remove(itemId);
		mListAlertItems.remove(item);
		
		mListAlertItemMap.put(itemId, item);
		mListAlertItems.add(item);
	}

	public void setSelectedItemId(int itemId){
		mSelectedItemId = itemId;
	}
	
	private void buildList() {
		// Both the layout and the view list are cleared first, so repeated builds do not stack
		// rows.
		mListItemLayout.removeAllViews();
		mListAlertItemViews.clear();
		for (ListAlertItem listItem : mListAlertItems) {
			// The view list grows in buildItem, so a divider goes before every row except the
			// first; n items get n-1 dividers.
			int itemSize = mListAlertItemViews.size();
			if (itemSize > 0) {
				buildDivider();
			}
			buildItem(listItem);
		}
	}

	private void buildItem(ListAlertItem listItem) {
		Context context = getContext();

		ListAlertItemView itemView = new ListAlertItemView(context);
		itemView.setData(listItem);
		itemView.setSelected(listItem.getItemId() == mSelectedItemId);
		itemView.setOnClickListener(mClickListener);
		mListAlertItemViews.add(itemView);

		mListItemLayout.addView(itemView);
	}

	private void buildDivider() {
		Context context = getContext();

		ImageView divider = new ImageView(context);
		divider.setScaleType(ImageView.ScaleType.FIT_XY);
		divider.setImageResource(R.drawable.smartshare_popup_divider);
		mListItemLayout.addView(divider, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
	}

	private void refreshSelectedState(View selectedView){
		for (ListAlertItemView item : mListAlertItemViews) {
			// Compares each row with the tapped view itself and unselects all others, so only one
			// row stays highlighted and mSelectedItemId changes only on a match.
			boolean isSelected = item.equals(selectedView);
			item.setSelected(isSelected);
			
			if(isSelected){
				ListAlertItem data = item.getData();
				mSelectedItemId = data.getItemId();
			}
		}
	}
}
