/*
 * Builds one page of a service guide from a layout: a description text, an image and an optional
 * "do not show" toggle row. Callers set the text and image by resource id, may move the text down
 * or hide the toggle row, and read the toggle through isDoNotShow. Each tap on the toggle button
 * flips that value.
 */
package com.lge.lgsmartshare.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lge.lgsmartshare.R;

public class ServiceGuidePageView extends FrameLayout {
	private TextView mDescriptionTextView;
	private ImageView mImageView;
	private ViewGroup mDoNotShowLayout;
	private ImageButton mDoNotShowImageButton;

	public ServiceGuidePageView(Context context) {
		super(context);

		init(context);
	}

	public ServiceGuidePageView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context);
	}

	public ServiceGuidePageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init(context);
	}

	private void init(Context context) {
		inflate(context, R.layout.view_service_guide_page, this);

		mDescriptionTextView = (TextView) findViewById(R.id.view_service_guide_page_TextView_description);
		mImageView = (ImageView) findViewById(R.id.view_service_guide_page_ImageView_image);
		mDoNotShowLayout = (ViewGroup) findViewById(R.id.view_service_guide_page_LinearLayout_doNotShow);
		mDoNotShowImageButton = (ImageButton) findViewById(R.id.view_service_guide_page_ImageButton_doNotShow);

		mDoNotShowImageButton.setOnClickListener(mClickListener);
	}

	public void setDescription(int resid) {
		mDescriptionTextView.setText(resid);
	}

	/**
	 * Casts the text's layout params to RelativeLayout's, so the text must be a direct child of a
	 * RelativeLayout in the layout, or a ClassCastException results; the margin is in pixels.
	 */
	public void setDescriptionViewMarginTop(int topMargin) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mDescriptionTextView.getLayoutParams();
		params.topMargin = topMargin;
		mDescriptionTextView.setLayoutParams(params);
		mDescriptionTextView.requestLayout();
	}

	public void setImage(int resid) {
		mImageView.setImageResource(resid);
	}

	/**
	 * Hides the whole row, not just the button; isDoNotShow still returns the button's last state.
	 */
	public void setDoNotShowVisibility(int visibility) {
		mDoNotShowLayout.setVisibility(visibility);
	}

	/**
	 * The button's selected state is the only place this choice is stored.
	 */
	public boolean isDoNotShow() {
		return mDoNotShowImageButton.isSelected();
	}

	private OnClickListener mClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.view_service_guide_page_ImageButton_doNotShow:
				// Each tap flips selected, so two taps return the page to its starting value.
				mDoNotShowImageButton.setSelected(!mDoNotShowImageButton.isSelected());
				break;
			}
		}
	};
}
