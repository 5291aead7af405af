package com.lge.lgsmartshare.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lge.lgsmartshare.R;
import com.lge.lgsmartshare.dialog.ListAlertDialog;

/**
 * The ListAlertItemView class is ViewGroup subclass for inflating view of {@link com.lge.lgsmartshare.dialog.ListAlertDialog.ListAlertItem}.
 */
public class ListAlertItemView extends FrameLayout {
	/**
	 * This text view is bound in init and must exist before setData is called.
	 */
	private TextView mTextView;
	/**
	 * This holds the item passed to the last setData call and stays null until then.
	 */
	private ListAlertDialog.ListAlertItem mListAlertItem;

	/**
	 * Class constructor specifying Context
	 * @param context				The Context described above
	 */
	public ListAlertItemView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Class constructor specifying Context and AttributeSet
	 * @param context				The Context described above
	 * @param attrs					The attributes of the XML tag that is inflating the view
	 */
	public ListAlertItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Class constructor specifying Context, AttributeSet and current style resource
	 * @param context				The Context described above
	 * @param attrs					The attributes of the XML tag that is inflating the view
	 * @param defStyle				An attribute in the current theme that contains a reference to a style resource
	 */
	public ListAlertItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Initialize list alert item view
	 * @param context				The Context the view is running in, through which it can access the current theme,
	 *                              resources, etc
	 */
	private void init(Context context) {
		// The layout must be inflated into this view before the text view can be found.
		inflate(context, R.layout.view_list_alert_item, this);

		mTextView = (TextView) findViewById(R.id.view_list_alert_item_TextView_text);
	}

	/**
	 * Set data on list alert item
	 * @param listAlertItem			The {@link com.lge.lgsmartshare.dialog.ListAlertDialog.ListAlertItem} to set
	 */
	public void setData(ListAlertDialog.ListAlertItem listAlertItem) {
		// The item is stored before it is read, and it must not be null because getText is called
		// on it.
		mListAlertItem = listAlertItem;

		// Initializing views
		CharSequence text = listAlertItem.getText();
		mTextView.setText(text);
	}

	/**
	 * Return {@link com.lge.lgsmartshare.dialog.ListAlertDialog.ListAlertItem}
	 * @return ListAlertItem
	 */
	public ListAlertDialog.ListAlertItem getData() {
		// This returns null if setData has not been called yet.
		return mListAlertItem;
	}
}
