/*
 * Base dialog whose only job is to apply the DimDialog style to every subclass.
 */
package com.lge.lgsmartshare.dialog;

import android.app.Dialog;
import android.content.Context;

import com.lge.lgsmartshare.R;

public abstract class BaseDimDialog extends Dialog {

	public BaseDimDialog(Context context) {
		super(context, R.style.DimDialog);
	}

}
