/*
 * Builds a title bar from a layout: a background, a title text and image, left and right buttons,
 * a search button and a menu button. Clicks on all four buttons go to one listener, which picks
 * the TitleViewDelegate method by view id and does nothing when no delegate is set. The height and
 * margins of the title area depend on orientation; they are set at construction and again on every
 * configuration change. The setters pass straight to the child views, and setBackgroundResource
 * paints the inner background layout.
 */
package com.lge.lgsmartshare.view;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lge.lgsmartshare.R;

public class TitleView extends FrameLayout {
	public interface TitleViewDelegate {
		void onClickLeftButton(View view);

		void onClickRightButton(View view);

		void onClickMenuButton(View view);

		void onClickSearchButton(View view);
	}

	private TitleViewDelegate mDelegate;

	private ViewGroup mBackgroundLayout;
	private ViewGroup mTitleLayout;
	private ImageButton mLeftImageButton;
	/**
	 * Hidden in init; only setSearchButtonVisibility shows it.
	 */
	private ImageButton mLeftSearchButton;
	private ImageButton mRightImageButton;
	private TextView mTitleTextView;
	private ImageView mTitleImageView;
	/**
	 * Typed as an ImageView, yet it takes clicks through the shared listener and reports them as
	 * menu-button clicks; hidden in init.
	 */
	private ImageView mTitleMenuView;

	public TitleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init(context);
	}

	public TitleView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context);
	}

	public TitleView(Context context) {
		super(context);

		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.view_title, this);

		mBackgroundLayout = (ViewGroup) findViewById(R.id.view_title_FrameLayout_background);
		mTitleLayout = (ViewGroup) findViewById(R.id.view_title_FrameLayout_titleLayout);
		mLeftImageButton = (ImageButton) findViewById(R.id.view_title_ImageButton_leftButton);
		mRightImageButton = (ImageButton) findViewById(R.id.view_title_ImageButton_rightButton);
		mLeftSearchButton = (ImageButton) findViewById(R.id.view_title_ImageButton_leftSearch_Button);
		mTitleTextView = (TextView) findViewById(R.id.view_title_TextView_title);
		mTitleImageView = (ImageView) findViewById(R.id.view_title_ImageView_title);
		mTitleMenuView = (ImageView) findViewById(R.id.view_title_ImageButton_menuButton);

		mLeftImageButton.setOnClickListener(mClickListener);
		mLeftSearchButton.setOnClickListener(mClickListener);
		mRightImageButton.setOnClickListener(mClickListener);
		mTitleMenuView.setOnClickListener(mClickListener);

		// Search and menu start GONE, so callers that need them must make them visible.
		mLeftSearchButton.setVisibility(View.GONE);
		mTitleMenuView.setVisibility(View.GONE);

		// A clickable view consumes the touches it gets, so taps on empty parts of the bar don't
		// reach views beneath it.
		setClickable(true);

		// Applied here because onConfigurationChanged runs only on later changes, not for the
		// starting orientation.
		updateLayoutFromOrientation();
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		updateLayoutFromOrientation();
	}

	private void updateLayoutFromOrientation() {
		Resources res = getResources();
		Configuration config = res.getConfiguration();
		DisplayMetrics dm = res.getDisplayMetrics();

		// Resolves to FrameLayout.LayoutParams, so the title layout must be a direct child of a
		// FrameLayout.
		LayoutParams layoutParams = (LayoutParams) mTitleLayout.getLayoutParams();

		switch (config.orientation) {
		case Configuration.ORIENTATION_PORTRAIT:
			layoutParams.height = LayoutParams.WRAP_CONTENT;

			// 12dp becomes pixels by display density; for example, at density 2.0 this gives 24px
			// above and below.
			int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, dm);
			layoutParams.topMargin = layoutParams.bottomMargin = margin;
			break;
		case Configuration.ORIENTATION_LANDSCAPE:
			// A fixed 40dp height with no vertical margins, for example 60px at density 1.5; for
			// any other orientation value, the params are reapplied unchanged.
			layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, dm);

			layoutParams.topMargin = layoutParams.bottomMargin = 0;
			break;
		}

		mTitleLayout.setLayoutParams(layoutParams);
	}

	/**
	 * The image goes on the inner background layout rather than this frame, so the bar's own
	 * background is left alone.
	 */
	@Override
	public void setBackgroundResource(int resid) {
		mBackgroundLayout.setBackgroundResource(resid);
	}

	public void setDelegate(TitleViewDelegate delegate) {
		mDelegate = delegate;
	}

	public void setTitleText(CharSequence text) {
		mTitleTextView.setText(text);
	}

	public void setTitleText(int resid) {
		mTitleTextView.setText(resid);
	}
	
	public void setTitleTextVisibility(int visibility){
		mTitleTextView.setVisibility(visibility);
	}

	public void setTitleImageResource(int resId) {
		mTitleImageView.setImageResource(resId);
	}
	
	public void setTitleImageVisibility(int visibility){
		mTitleImageView.setVisibility(visibility);
	}

	public void setLeftButonImageResource(int resId) {
		mLeftImageButton.setImageResource(resId);
	}

	public void setRightButonImageResource(int resId) {
		mRightImageButton.setImageResource(resId);
	}

	public void setLeftButtonVisibility(int visibility) {
		mLeftImageButton.setVisibility(visibility);
	}

	public void setRightButtonVisibility(int visibility) {
		mRightImageButton.setVisibility(visibility);
	}

	public void setSearchButtonVisibility(int visibility) {
		mLeftSearchButton.setVisibility(visibility);
	}

	public void setMenuButtonVisibility(int visibility) {
		mTitleMenuView.setVisibility(visibility);
	}

	/**
	 * The click listener never changes this state; only callers set it, and isLeftButtonSelected
	 * reads it back.
	 */
	public void setLeftButtonSelected(boolean selected) {
		mLeftImageButton.setSelected(selected);
	}

	public void setRightButtonSelected(boolean selected) {
		mRightImageButton.setSelected(selected);
	}

	public boolean isLeftButtonSelected() {
		return mLeftImageButton.isSelected();
	}

	public boolean isRightButtonSelected() {
		return mRightImageButton.isSelected();
	}

	private OnClickListener mClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// With no delegate set, clicks on the bar's buttons are consumed and do nothing.
			if (mDelegate != null) {
				switch (v.getId()) {
				case R.id.view_title_ImageButton_leftButton:
					mDelegate.onClickLeftButton(v);
					break;

				case R.id.view_title_ImageButton_leftSearch_Button:
					mDelegate.onClickSearchButton(v);
					break;
				case R.id.view_title_ImageButton_rightButton:
					mDelegate.onClickRightButton(v);
					break;
				case R.id.view_title_ImageButton_menuButton:
					mDelegate.onClickMenuButton(v);
					break;
				}
			}
		}
	};
}
