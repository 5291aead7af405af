/*
 * Message dialog with up to two optional buttons. The setters only record positive and negative
 * button descriptions; onPreBuildButton turns them into the button row at show time and orders
 * them by the current locale. A click is mapped back to the delegate's positive or negative
 * callback. A dismiss, whether from a button click or a direct call, notifies the dismiss delegate
 * first.
 */
package com.lge.lgsmartshare.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

public class MessageAlertDialog extends BaseAlretDialog {

	public static interface AlertDialogDelegate {
		public void onClickPositiveButton();
		public void onClickNegativeButton();
	}
	
	public static interface DialogDisMissDelegate {
		public void onDismiss();
	}

	private TextView mMessageTextView;
	private ButtonItem mPositiveButtonItem;
	private ButtonItem mNegativeButtonItem;
	/**
	 * Kept so the locale can be read when the buttons are built.
	 */
	private Context mContext;
	
	private AlertDialogDelegate mDelegate;
	private DialogDisMissDelegate mDismissDelegate;

	public MessageAlertDialog(Context context) {
		super(context);
		mContext = context;
		mMessageTextView = new TextView(context);
		
		Resources res = context.getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				9.33f, dm);
		mMessageTextView.setPadding(pad, pad, pad, pad);
		mMessageTextView.setTextSize(15.66f);
		mMessageTextView.setIncludeFontPadding(false);
		mMessageTextView.setTextColor(Color.WHITE);

		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		setContentView(mMessageTextView, lp);
	}

	public void setDelegate(AlertDialogDelegate delegate) {
		mDelegate = delegate;
	}
	
	public void setDismissDelegate(DialogDisMissDelegate delegate){
		mDismissDelegate = delegate;
	}

	public void setMessage(int stringResId) {
		mMessageTextView.setText(stringResId);
	}

	public void setMessage(CharSequence text) {
		mMessageTextView.setText(text);
	}

	public void setPositiveButton(int stringResId) {
		Context context = getContext();
		CharSequence text = context.getText(stringResId);
		setPositiveButton(text);
	}

	public void setPositiveButton(CharSequence text) {
		// A null label is ignored and keeps any earlier button, so a set button cannot be cleared
		// through these setters.
		if (text != null)
			mPositiveButtonItem = new ButtonItem(DialogInterface.BUTTON_POSITIVE, text);
	}

	public void setNegativeButton(int stringResId) {
		Context context = getContext();
		CharSequence text = context.getText(stringResId);
		setNegativeButton(text);
	}

	public void setNegativeButton(CharSequence text) {
		if (text != null)
			mNegativeButtonItem = new ButtonItem(DialogInterface.BUTTON_NEGATIVE, text);
	}
	
	@Override
	public void dismiss() {
		// This runs before the window closes. On a button click it runs before onClickButton,
		// because the base click handler dismisses first.
		if(mDismissDelegate != null){
			mDismissDelegate.onDismiss();
		}
		
		super.dismiss();
	}

	@Override
	protected void onPreBuildButton() {
		// The queue is cleared first so that repeated shows do not duplicate buttons.
		clearButton();
		// The language code is upper-cased so the comparison holds whatever case getLanguage
		// returns; for example "fa" becomes "FA".
		String language = mContext.getResources().getConfiguration().locale.getLanguage().toUpperCase();

		// Persian layouts put the positive button first
		if (language.equals("FA")) {
			if (mPositiveButtonItem != null) {
				addButton(mPositiveButtonItem);
			}

			if (mNegativeButtonItem != null) {
				addButton(mNegativeButtonItem);
			}
		} else {
			// Other languages get the negative button first, then the positive one, left to right.
			if (mNegativeButtonItem != null) {
				addButton(mNegativeButtonItem);
			}

			if (mPositiveButtonItem != null) {
				addButton(mPositiveButtonItem);
			}
		}
	}

	@Override
	protected void onClickButton(int id) {
		if(mDelegate != null){
			switch (id) {
			case DialogInterface.BUTTON_POSITIVE:
				mDelegate.onClickPositiveButton();
				break;
			case DialogInterface.BUTTON_NEGATIVE:
				mDelegate.onClickNegativeButton();
				break;
			default:
				break;
			}
		}
	}
}
