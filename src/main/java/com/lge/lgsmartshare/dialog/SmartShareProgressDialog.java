/*
 * Shows a dialog that cannot be cancelled and whose only content is a centered image playing a
 * frame animation. The animation runs only while the dialog is shown: show starts it and dismiss
 * stops it.
 */
package com.lge.lgsmartshare.dialog;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lge.lgsmartshare.R;

public class SmartShareProgressDialog extends BaseDimDialog {
    private AnimationDrawable mAnimDrawable;

    public SmartShareProgressDialog(Context context) {
        super(context);

        // The back key and outside touches do not close the dialog, so callers must call dismiss
        // themselves.
        setCancelable(false);
        // The cast assumes this resource inflates to an AnimationDrawable; any other drawable type
        // throws ClassCastException here.
        mAnimDrawable = (AnimationDrawable) context.getResources().getDrawable(R.anim.loading_animation);

        FrameLayout layout = new FrameLayout(context);
        ImageView imageView = new ImageView(context);
        imageView.setImageDrawable(mAnimDrawable);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;

        layout.addView(imageView, lp);

        setContentView(layout);
    }

    @Override
    public void show() {
        super.show();

        mAnimDrawable.start();
    }

    @Override
    public void dismiss() {
        super.dismiss();

        mAnimDrawable.stop();
    }

}
