/*
 * Checks how BaseGridAdapter lays a flat list of items out as rows of a fixed column count. The
 * list asks for rows, and the base class calls back once per cell with the item index. Cells past
 * the last item get a clear call instead. A recording subclass logs those callbacks in order, so
 * the tests can compare the exact sequence.
 */
package com.lge.lgsmartshare.adapter;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BaseGridAdapterTest {

    /** Records the cells the base class asks for, as "row,column=item" or "row,column=clear". */
    private static class GridAdapter extends BaseGridAdapter<View> {
        final List<String> cells = new ArrayList<>();
        final int itemCount;
        final int columnCount;

        GridAdapter(int itemCount, int columnCount) {
            this.itemCount = itemCount;
            this.columnCount = columnCount;
        }

        public int getItemCount() { return itemCount; }
        public int getColumnCount() { return columnCount; }
        public Object getItem(int position) { return position; }

        public View getViewEx(int position, View convertView, ViewGroup parent) {
            // Hands back convertView when one is given, so a recycled row returns the same View.
            return convertView != null ? convertView : new View(RuntimeEnvironment.getApplication());
        }

        public void setColumnView(int row, int column, int item, View convertView) {
            cells.add(row + "," + column + "=" + item);
        }

        public void clearColumnView(int row, int column, View convertView) {
            cells.add(row + "," + column + "=clear");
        }
    }

    @Test
    public void rowCountRoundsUpAndIsZeroWithoutColumns() {
        // Rows are items divided by columns, rounded up: 7 items in 3 columns give 3 rows, and 6
        // items give exactly 2. Zero columns give 0 rows instead of a division by zero.
        assertEquals(3, new GridAdapter(7, 3).getCount());
        assertEquals(2, new GridAdapter(6, 3).getCount());
        assertEquals(0, new GridAdapter(7, 0).getCount());
    }

    @Test
    public void rowsMapToItemsAndTheShortLastRowIsCleared() {
        GridAdapter adapter = new GridAdapter(7, 3);
        // Row 1 of a 3-column grid covers items 3 to 5. Row 2 holds only item 6 and clears columns
        // 1 and 2. Passing row 1's view back as convertView returns that same view.
        View row = adapter.getView(1, null, null);
        assertEquals(row, adapter.getView(2, row, null));
        assertEquals("[1,0=3, 1,1=4, 1,2=5, 2,0=6, 2,1=clear, 2,2=clear]", adapter.cells.toString());
    }
}
