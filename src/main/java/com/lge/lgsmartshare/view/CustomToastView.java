/*
 * Shows a custom toast in which the toast object is itself the Toast: showToast inflates a layout
 * with one label, puts the given text in it, and passes that layout to show, which centers it
 * vertically, applies the duration and displays it.
 */
package com.lge.lgsmartshare.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lge.lgsmartshare.R;

public class CustomToastView extends Toast {
	Context mContext;

	public CustomToastView(Context context) {
		super(context);
		mContext = context;
	}

	public void showToast(CharSequence text, int duration) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.custom_toast_layout, null);
        TextView tv = (TextView) layout.findViewById(R.id.toastLabel);
        tv.setText(text);
        // Passing this makes the toast configure and show itself.
        show(this, layout, duration);
	}

	private void show(Toast toast, View view, int duration) {
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setDuration(duration);
		toast.setView(view);
		toast.show();
	}
}
