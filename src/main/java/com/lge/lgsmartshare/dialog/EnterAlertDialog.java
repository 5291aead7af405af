/*
 * Single-line text entry dialog built on the base alert: the EditText fills the content area, and
 * Cancel and OK buttons are queued in that order. Pressing OK hands the field's current text to
 * the registered OnEnterListener. Cancel does nothing beyond the dismiss done by the base click
 * handler. Showing the dialog also brings up the soft keyboard for the field.
 */
package com.lge.lgsmartshare.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import com.lge.lgsmartshare.R;
import com.lge.lgsmartshare.utils.InputMethodUtils;

public class EnterAlertDialog extends BaseAlretDialog {

	public static interface OnEnterListener {
		public void onEnter(CharSequence text);
	}

	private EditText mEditText;
	private OnEnterListener mOnEnterListener;

	public EnterAlertDialog(Context context) {
		super(context);
		
		// Resize mode lets the window shrink above the soft keyboard, so the field and buttons
		// stay visible.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		mEditText = new EditText(context);
		mEditText.setTextColor(Color.BLACK);
		mEditText.setBackgroundResource(R.drawable.smartshare_textfield_selector);
		mEditText.setSingleLine();
		
		int pad = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				15.f, context.getResources().getDisplayMetrics());
		mEditText.setPadding(pad, 0, pad, 0);

		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		
		setContentView(mEditText, lp);

		addButton(DialogInterface.BUTTON_NEGATIVE, R.string.text_cancel);
		addButton(DialogInterface.BUTTON_POSITIVE, R.string.text_ok);
	}

	@Override
	protected void onClickButton(int id) {
		switch (id) {
		case DialogInterface.BUTTON_POSITIVE:
			if (mOnEnterListener != null)
				mOnEnterListener.onEnter(getText());
			break;
		default:
			break;
		}
	}
	
	/**
	 * Replaces every existing input filter with a single length limit.
	 */
	public void setMaxLength(int maxLen){
		mEditText.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(maxLen) });
	}

	@Override
	protected void onPreBuildButton() {

	}
	
	@Override
	public void show(){
		super.show();
		
		// The keyboard is requested after super.show(), so the field is already in a showing
		// window.
		InputMethodUtils.showSoftKeyboard(getContext(), mEditText);
	}

	public void setText(CharSequence text) {
		mEditText.setText(text);
		// Places the cursor at the end of the new text; text must be non-null because its length
		// is read.
		mEditText.setSelection(text.length());
	}

	public CharSequence getText() {
		// Returns the field's live Editable, so later typing changes what a held reference shows.
		return mEditText.getText();
	}

	public void setOnEnterListener(OnEnterListener l) {
		mOnEnterListener = l;
	}
}
