/*
 * Dim-styled alert dialog base that inflates a fixed frame with a title, a content area and a
 * button row, and routes all content calls into the content area. Subclasses queue button
 * descriptions with addButton or setButton. show() calls onPreBuildButton(), rebuilds the button
 * row from the queue, and only then shows the dialog. A button click dismisses the dialog first
 * and then reports the button's id to onClickButton(). An optional animated loading indicator
 * lives in the content area and must be set up with loadingAnimationInit() before showLoading() or
 * hideLoading() is called.
 */
package com.lge.lgsmartshare.dialog;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lge.lgsmartshare.R;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseAlretDialog extends BaseDimDialog {
	
	/**
	 * Pairs the id given to the created Button, which is later passed back to onClickButton, with
	 * the button's label.
	 */
	protected static class ButtonItem {
		private int btnId;
		private CharSequence text;
		
		public ButtonItem(int btnId, CharSequence text) {
			this.btnId = btnId;
			this.text = text;
		}
	}
	
	private LinearLayout mButtonLayout;
	private TextView mTitleTextView;
	private FrameLayout mContentLayout;
	private View mRootView;
	private View mLoadingView;
	private AnimationDrawable mAnimDrawable;

	
	/**
	 * Ordered queue of buttons to create; its order is the left-to-right order in the row, and
	 * Buttons are only created from it when show() runs.
	 */
	private List<ButtonItem> mButtonItems;
	
	private View.OnClickListener mButtonClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int id = v.getId();
			// The dialog is dismissed before the subclass callback runs, so any dismiss override
			// fires ahead of onClickButton.
			dismiss();
			onClickButton(id);
		}
	};
	
	public BaseAlretDialog(Context context) {
		super(context);
		
		mRootView = View.inflate(context, R.layout.dialog_base_alert, null);
		// super.addContentView is needed because this class overrides addContentView to target the
		// content area, which does not exist yet at this point.
		super.addContentView(mRootView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mTitleTextView = (TextView)findViewById(R.id.dialog_base_alert_TextView_title);
		mContentLayout = (FrameLayout)findViewById(R.id.dialog_base_alert_FrameLayout_content);
		mButtonLayout = (LinearLayout)findViewById(R.id.dialog_base_alert_LinearLayout_buttonLayout);
		
		mButtonItems = new ArrayList<ButtonItem>();
	}
	
	/**
	 * Adds a hidden, centered ImageView holding the loading animation to the content area; a later
	 * setContentView clears the content area and removes it again.
	 */
	protected void loadingAnimationInit() {
		mAnimDrawable = (AnimationDrawable) getContext().getResources().getDrawable(
				R.anim.loading_animation);
		
		ImageView child = new ImageView(getContext());
		child.setImageDrawable(mAnimDrawable);
		
		FrameLayout.LayoutParams  params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		
		mLoadingView = child;
		mLoadingView.setVisibility(View.GONE);
		mContentLayout.addView(mLoadingView, params);
	}
	
	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		mTitleTextView.setText(title);
	}
	
	/**
	 * All content setters are final and redirect into the content frame, so the title and button
	 * row stay in place; the setContentView variants first remove whatever the frame held.
	 */
	@Override
	public final void addContentView(View view, ViewGroup.LayoutParams params) {
		mContentLayout.addView(view, params);
	}
	
	@Override
	public final void setContentView(View view, ViewGroup.LayoutParams params) {
		mContentLayout.removeAllViews();
		mContentLayout.addView(view, params);
	}
	
	@Override
	public final void setContentView(View view) {
		mContentLayout.removeAllViews();
		mContentLayout.addView(view);
	}
	
	@Override
	public final void setContentView(int layoutResID) {
		View view = View.inflate(getContext(), layoutResID, null);
		mContentLayout.removeAllViews();
		mContentLayout.addView(view);
	}
	
	@Override
	public void show() {
		// Buttons are rebuilt on every show, so addButton or setButton calls made after an earlier
		// show take effect on the next one.
		buildButton();
		
		super.show();
	}
	
	protected void clearButton() {
		mButtonItems.clear();
	}
	
	protected void addButton(ButtonItem item) {
		mButtonItems.add(item);
	}
	
	protected void addButton(int btnId, int stringResId) {
		Context context = getContext();
		CharSequence text = context.getText(stringResId);
		addButton(btnId, text);
	}
	
	protected void addButton(int btnId, CharSequence text) {
		ButtonItem item = new ButtonItem(btnId, text);
		addButton(item);
	}
	
	protected void setButton(ButtonItem item) {
		clearButton();
		addButton(item);
	}
	
	protected void setButton(int btnId, int stringResId) {
		clearButton();
		addButton(btnId, stringResId);
	}
	
	protected void setButton(int btnId, CharSequence text) {
		clearButton();
		addButton(btnId, text);
	}
	
	private void buildButton() {
		// onPreBuildButton runs before the row is cleared, so a subclass can still rewrite the
		// queue at this point, as MessageAlertDialog does.
		onPreBuildButton();
		
		mButtonLayout.removeAllViews();
		for (ButtonItem buttonItem : mButtonItems) {
			buildButtonImp(buttonItem);
		}
	}
	
	private void buildButtonImp(ButtonItem buttonItem) {
		int id = buttonItem.btnId;
		CharSequence text = buttonItem.text;
		
		Context context = getContext();
		
		Button child = new Button(context);
		child.setId(id);
		child.setText(text);
		child.setTextSize(16);
		child.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
		child.setTextColor(context.getResources().getColorStateList(
				R.color.btn_dialog_text_color_selector));
		child.setBackgroundResource(R.drawable.smartshare_popup_command_selector);
		child.setGravity(Gravity.CENTER);
		child.setPadding(0, 0, 0, 0);
		child.setOnClickListener(mButtonClickListener);
		
		// zero width with weight 1 so buttons share the row equally
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
		// Only buttons after the first get a 6.66dp left gap, so the gap falls between buttons and
		// never at the row's left edge.
		if (mButtonLayout.getChildCount() > 0) {
			params.leftMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					6.66f, context.getResources().getDisplayMetrics());
		}
		
		mButtonLayout.addView(child, params);
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		
		// The drawable exists only after loadingAnimationInit(), hence the null check.
		if(mAnimDrawable != null)
			mAnimDrawable.stop();
	}
	
	/**
	 * Requires loadingAnimationInit() to have run; until then mAnimDrawable and mLoadingView are
	 * null.
	 */
	protected void showLoading() {
		mAnimDrawable.start();
		mLoadingView.setVisibility(View.VISIBLE);
	}
	
	protected void hideLoading() {
		mAnimDrawable.stop();
		mLoadingView.setVisibility(View.GONE);
	}
	
	protected abstract void onPreBuildButton();
	protected abstract void onClickButton(int id);
}
