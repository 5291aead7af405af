/*
 * Adapts a flat item list to a list of rows: subclasses supply the counts and the row views, and
 * getView fills each row's cells from its items or clears them.
 */
package com.lge.lgsmartshare.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Lays the items out as rows of getColumnCount() cells. Each list position is one row view, and
 * item i sits in row i / columns, cell i % columns.
 */
public abstract class BaseGridAdapter<V extends View> extends BaseAdapter {

    public abstract int getItemCount();

    public abstract int getColumnCount();

    public abstract V getViewEx(int position, V convertView, ViewGroup parent);

    public abstract void setColumnView(int rowPosition, int columnPosition, int itemPosition, V convertView);

    /**
     * Called for the cells of the last row that have no item.
     */
    public abstract void clearColumnView(int rowPosition, int columnPosition, V convertView);

    /**
     * The row count: items divided by columns, rounded up. No rows while the column count is 0.
     */
    @Override
    public int getCount() {
        int columnCount = getColumnCount();
        if (columnCount == 0) {
            return 0;
        }
        // Ceiling division: 7 items in 3 columns give (7 + 2) / 3 = 3 rows.
        return (getItemCount() + columnCount - 1) / columnCount;
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as its id.
        return position;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        V row = getViewEx(position, (V) convertView, parent);

        int columnCount = getColumnCount();
        int itemCount = getItemCount();
        for (int column = 0; column < columnCount; column++) {
            // Row 2 with 3 columns covers items 6, 7 and 8; with 7 items, cell 0 gets item 6 and
            // cells 1 and 2 are cleared.
            int itemPosition = position * columnCount + column;
            if (itemPosition < itemCount) {
                setColumnView(position, column, itemPosition, row);
            } else {
                // Clearing matters because a recycled row may still show the items of the position
                // it last held.
                clearColumnView(position, column, row);
            }
        }
        return row;
    }
}
