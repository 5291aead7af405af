/*
 * An EditText that reports the Back key pressed while the soft keyboard is up. onKeyPreIme sees
 * the key before the input method does. When Back is released, it hands the current text to the
 * registered listener and drops focus. The key event then continues through normal dispatch.
 */
package com.lge.lgsmartshare.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class ImeBackEditText extends EditText {

    /**
     * Receives the view and its text at the moment Back was released, so callers can commit or
     * discard an edit.
     */
    public interface OnImeBackListener {
        public abstract void onImeBack(ImeBackEditText ctrl, String text);
    }

    private OnImeBackListener mOnImeBack;

    public ImeBackEditText(Context context) {
        super(context);
    }

    public ImeBackEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImeBackEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the release is matched, so the listener fires once per Back press rather than on
        // both down and up.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_UP) {
            if (mOnImeBack != null)
                mOnImeBack.onImeBack(this, this.getText().toString());
            // Dropping focus happens whether or not a listener is set.
            clearFocus();
        }
        // The event is still dispatched, so Back keeps its usual effect after the listener has
        // run.
        return super.dispatchKeyEvent(event);
    }

    public void setOnImeBackListener(OnImeBackListener listener) {
        mOnImeBack = listener;
    }
}
