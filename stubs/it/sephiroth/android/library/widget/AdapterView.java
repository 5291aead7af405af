/*
 * Stand-in for it.sephiroth.android.library.widget.AdapterView (the HListView library, not served):
 * the base of the stand-in HListView, with the item click listener the app implements.
 */
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.HorizontalScrollView;

/**
 * A HorizontalScrollView in this stub, whereas the library's AdapterView, like Android's, extends
 * ViewGroup.
 */
public abstract class AdapterView<T extends Adapter> extends HorizontalScrollView {
    public static final int INVALID_POSITION = -1;

    public interface OnItemClickListener {
        void onItemClick(AdapterView<?> parent, View view, int position, long id);
    }

    public AdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
