/*
 * Shows a popup of media-type choices over a dim backdrop, growing and fading the menu in and
 * shrinking and fading it out. show(anchor) marks the current choice as selected and starts the
 * show animation. A tap on the backdrop or on a menu item starts the hide animation, and the hide
 * animation's end listener sets this view GONE and clears the anchor's selected state. Picking an
 * item stores a numeric type and the item's view id, then tells the delegate. The mAnimating flag,
 * kept by both animation listeners, makes show and hide do nothing while either animation runs.
 */
package com.lge.lgsmartshare.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;

import com.lge.lgsmartshare.R;

public class MediaTypeSelectView extends FrameLayout {
	public interface MediaTypeSelectViewDelegate {
		public void onSelectedMediaType(MediaTypeSelectView view, int type);
	}

	private MediaTypeSelectViewDelegate mDelegate;

	private View mDimView;
	private ViewGroup mMenuViewGroup;
	private AnimationSet mShowAnimationSet;
	private AnimationSet mHideAnimationSet;
	/**
	 * True from an animation's start to its end; show and hide return at once while it is set, so
	 * a tap during an animation is dropped.
	 */
	private boolean mAnimating;
	private int mSelectedMediaType;
	/**
	 * Compared with each child's id in show() to mark the chosen item; it starts at the "all" item
	 * to match type 0.
	 */
	private int mSelectedMediaTypeId;
	/**
	 * Set by show(), and both animation listeners change its selected state, so show must run
	 * before hide.
	 */
	private View mAnchorView;

	public MediaTypeSelectView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init(context);
	}

	public MediaTypeSelectView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context);
	}

	public MediaTypeSelectView(Context context) {
		super(context);

		init(context);
	}

	private void init(Context context) {
		mSelectedMediaType = 0;
		mSelectedMediaTypeId = R.id.view_mediatype_select_LinearLayout_all;

		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.view_mediatype_select, this);

		mDimView = findViewById(R.id.view_mediatype_select_View_dim);
		mMenuViewGroup = (ViewGroup) findViewById(R.id.view_mediatype_select_LinearLayout);

		mDimView.setOnClickListener(mClickListener);

		// Every child of the menu group shares one listener, which maps the clicked id to a type.
		for (int i = 0; i < mMenuViewGroup.getChildCount(); i++) {
			View menuView = mMenuViewGroup.getChildAt(i);
			menuView.setOnClickListener(mMenuClickListener);
		}

		// Both animations use the platform's short animation time, so opening and closing take the
		// same time.
		long duration = getResources().getInteger(android.R.integer.config_shortAnimTime);

		// Pivot (0,0) is in pixels, so the menu grows out of its top-left corner while it fades
		// in.
		ScaleAnimation showScaleAnimation = new ScaleAnimation(0, 1, 0, 1, 0, 0);
		showScaleAnimation.setDuration(duration);
		AlphaAnimation showAlphaAnimation = new AlphaAnimation(0, 1);
		showAlphaAnimation.setDuration(duration);

		// False lets each child animation keep its own interpolator rather than share one from the
		// set.
		mShowAnimationSet = new AnimationSet(false);
		mShowAnimationSet.addAnimation(showScaleAnimation);
		mShowAnimationSet.addAnimation(showAlphaAnimation);
		mShowAnimationSet.setAnimationListener(mShowAnimationListener);

		ScaleAnimation hideScaleAnimation = new ScaleAnimation(1, 0, 1, 0, 0, 0);
		hideScaleAnimation.setDuration(duration);
		AlphaAnimation hideAlphaAnimation = new AlphaAnimation(1, 0);
		hideAlphaAnimation.setDuration(duration);

		mHideAnimationSet = new AnimationSet(false);
		mHideAnimationSet.addAnimation(hideScaleAnimation);
		mHideAnimationSet.addAnimation(hideAlphaAnimation);
		mHideAnimationSet.setAnimationListener(mHideAnimationListener);
	}

	public void setDelegate(MediaTypeSelectViewDelegate delegate) {
		mDelegate = delegate;
	}

	/**
	 * Only the dim backdrop uses this listener, so a tap outside the menu closes it.
	 */
	private OnClickListener mClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.view_mediatype_select_View_dim:
				hide();
				break;
			}
		}
	};

	private OnClickListener mMenuClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// 0 = all, 1 = image, 2 = audio, 3 = video
			switch (v.getId()) {
			case R.id.view_mediatype_select_LinearLayout_all:
				mSelectedMediaType = 0;
				break;
			case R.id.view_mediatype_select_LinearLayout_image:
				mSelectedMediaType = 1;
				break;
			case R.id.view_mediatype_select_LinearLayout_audio:
				mSelectedMediaType = 2;
				break;
			case R.id.view_mediatype_select_LinearLayout_video:
				mSelectedMediaType = 3;
				break;
			}

			mSelectedMediaTypeId = v.getId();

			// If an animation is still running, hide() does nothing, but the delegate below is
			// still told of the choice.
			hide();

			if (mDelegate != null) {
				mDelegate.onSelectedMediaType(MediaTypeSelectView.this, mSelectedMediaType);
			}
		}
	};

	public void show(View view) {
		if (!mAnimating) {
			mAnchorView = view;

			// Made visible before the animation starts, so the menu is drawn from its first frame.
			setVisibility(View.VISIBLE);

			for (int i = 0; i < mMenuViewGroup.getChildCount(); i++) {
				View menuView = mMenuViewGroup.getChildAt(i);
				int id = menuView.getId();
				menuView.setSelected(id == mSelectedMediaTypeId);
			}

			mMenuViewGroup.startAnimation(mShowAnimationSet);
		}
	}

	public void hide() {
		if (!mAnimating) {
			mMenuViewGroup.startAnimation(mHideAnimationSet);
		}
	}

	private Animation.AnimationListener mShowAnimationListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
			mAnimating = true;

			setVisibility(View.VISIBLE);
			mAnchorView.setSelected(true);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			mAnimating = false;
		}
	};

	private Animation.AnimationListener mHideAnimationListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
			mAnimating = true;
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			mAnimating = false;

			// GONE only once the shrink finishes, so isShowing stays true throughout the hide
			// animation.
			setVisibility(View.GONE);
			mAnchorView.setSelected(false);
		}
	};

	public boolean isShowing() {
		return (getVisibility() == VISIBLE);
	}

	public int getSelectedMediaType() {
		return mSelectedMediaType;
	}
}
