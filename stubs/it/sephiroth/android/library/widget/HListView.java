/*
 * Stand-in for it.sephiroth.android.library.widget.HListView (not served): a small horizontal list
 * that binds every item of its ListAdapter into one row of a HorizontalScrollView.
 */
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

public class HListView extends AdapterView<ListAdapter> {
    private final LinearLayout mRow;
    private ListAdapter mAdapter;
    private OnItemClickListener mOnItemClickListener;
    private int mSelectedPosition = INVALID_POSITION;
    /** setSelection scrolls at the next layout, once the items have their places. */
    private boolean mScrollToSelection;

    private final DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            bindItems();
        }

        @Override
        public void onInvalidated() {
            bindItems();
        }
    };

    public HListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        mRow = new LinearLayout(context);
        addView(mRow, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
        }
        mAdapter = adapter;
        mAdapter.registerDataSetObserver(mDataSetObserver);
        bindItems();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /** The item at position comes to the left edge; positions outside the list are clamped. */
    public void setSelection(int position) {
        mSelectedPosition = Math.max(0, Math.min(position, mRow.getChildCount() - 1));
        mScrollToSelection = true;
        requestLayout();
    }

    public int getSelectedItemPosition() {
        return mSelectedPosition;
    }

    public int getFirstVisiblePosition() {
        int position = 0;
        while (position < mRow.getChildCount() - 1 && mRow.getChildAt(position).getRight() <= getScrollX()) {
            position++;
        }
        return position;
    }

    public int getLastVisiblePosition() {
        int position = mRow.getChildCount() - 1;
        while (position > 0 && mRow.getChildAt(position).getLeft() >= getScrollX() + getWidth()) {
            position--;
        }
        return position;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mScrollToSelection && mSelectedPosition < mRow.getChildCount()) {
            scrollTo(mRow.getChildAt(mSelectedPosition).getLeft(), 0);
        }
        mScrollToSelection = false;
    }

    /** Each item view is handed back to the adapter as the convertView of its own position. */
    private void bindItems() {
        // Every item gets a view here, all kept in one LinearLayout row, unlike the library's
        // HListView, which only makes views for the visible items and recycles them as the list
        // scrolls.
        int count = mAdapter.getCount();
        for (int position = 0; position < count; position++) {
            View oldView = mRow.getChildAt(position);
            View view = mAdapter.getView(position, oldView, mRow);
            if (view != oldView) {
                if (oldView != null) {
                    mRow.removeViewAt(position);
                }
                mRow.addView(view, position);
            }
            final int itemPosition = position;
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(HListView.this, v, itemPosition,
                                mAdapter.getItemId(itemPosition));
                    }
                }
            });
        }
        if (mRow.getChildCount() > count) {
            mRow.removeViews(count, mRow.getChildCount() - count);
        }
    }
}
