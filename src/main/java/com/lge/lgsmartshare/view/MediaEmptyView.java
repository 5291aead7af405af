package com.lge.lgsmartshare.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lge.lgsmartshare.R;

/**
 * The MediaEmptyView class is ViewGroup subclass showing empty status.
 */
public class MediaEmptyView extends FrameLayout {
	/**
	 * These views are found in init and used by every setter, so they must exist before any setter
	 * is called.
	 */
	private TextView mTextView;
	private ImageView mIconImageView;
	private Button mButton;

	/**
	 * Class constructor specifying Context
	 * @param context				The Context described above
	 */
	public MediaEmptyView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Class constructor specifying Context and AttributeSet
	 * @param context				The Context described above
	 * @param attrs					The attributes of the XML tag that is inflating the view
	 */
	public MediaEmptyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Class constructor specifying Context, AttributeSet and current style resource
	 * @param context				The Context described above
	 * @param attrs					The attributes of the XML tag that is inflating the view
	 * @param defStyle				An attribute in the current theme that contains a reference to a style resource
	 */
	public MediaEmptyView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Initialize empty media view
	 * @param context				The Context the view is running in, through which it can access the current theme,
	 *                              resources, etc
	 */
	private void init(Context context) {
		// The layout must be inflated into this view before the icon, text and button can be
		// found.
		inflate(context, R.layout.view_media_empty, this);

		mIconImageView = (ImageView) findViewById(R.id.view_media_empty_ImageView_icon);
		mTextView = (TextView) findViewById(R.id.view_media_empty_TextView_text);
		mButton = (Button) findViewById(R.id.view_media_empty_Button);
	}

	/**
	 * Set icon resource
	 * @param resId					The identifier of the resource
	 */
	public void setIconResource(int resId) {
		mIconImageView.setImageResource(resId);
	}

	/**
	 * Set text with mobile resource
	 * @param resId					The identifier of the resource
	 */
	public void setTextResource(int resId) {
		// The id must be a string resource.
		mTextView.setText(resId);
	}

	/**
	 * Set button text with mobile resource
	 * @param resId					The identifier of the resource
	 */
	public void setButtonResource(int resId) {
		// The id must be a string resource.
		mButton.setText(resId);
	}

	/**
	 * Set button visibility status
	 * @param visibility			The visibility of the view
	 */
	public void setButtonVisibility(int visibility) {
		// Pass VISIBLE, INVISIBLE or GONE. GONE also frees the button's layout space.
		mButton.setVisibility(visibility);
	}

	/**
	 * Set listener when button has been clicked
	 * @param l						The callback that will run
	 */
	public void setOnButtonClickListener(View.OnClickListener l) {
		// Each call replaces the previous listener. Passing null leaves the button with no click
		// handler.
		mButton.setOnClickListener(l);
	}
}
