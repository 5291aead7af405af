/*
 * Base dialog that uses the TransparentDialog style and is made non-cancelable, so back key
 * presses do not close it.
 */
package com.lge.lgsmartshare.dialog;

import android.app.Dialog;
import android.content.Context;

import com.lge.lgsmartshare.R;

public abstract class BaseTransparentDialog extends Dialog {

	public BaseTransparentDialog(Context context) {
		super(context, R.style.TransparentDialog);
		setCancelable(false);
	}
}
