/*
 * Shows a dimmed, minimal progress dialog with an optional message taken from setMessage.
 */
package com.lge.lgsmartshare.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lge.lgsmartshare.R;

public class SmartShareMessageProgressDialog extends Dialog {
	
	private String mMessage = null;
	
	public SmartShareMessageProgressDialog(Context context) {
		super(context, R.style.DimDialog);
	}

	/**
	 * Takes effect only if called before onCreate, which reads the message once when the layout is
	 * built.
	 */
	public void setMessage(String message) {
		mMessage = message;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_simple_progress);
		
		TextView textViewMessage = (TextView)findViewById(R.id.progress_textview);
		// A null or empty message leaves the text view at the visibility its layout gives it.
		if( textViewMessage != null && !TextUtils.isEmpty(mMessage)) {
			textViewMessage.setText(mMessage);
			textViewMessage.setVisibility(View.VISIBLE);
		}
	}

}
