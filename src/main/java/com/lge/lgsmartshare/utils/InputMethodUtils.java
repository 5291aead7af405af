/*
 * Shows or hides the soft keyboard for an edit field. The work is deferred with View.post so it
 * runs on the UI thread once the view is attached and has a window token. The TextView overloads
 * forward only EditText instances and do nothing for other views.
 */
package com.lge.lgsmartshare.utils;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

public class InputMethodUtils {
    public static void hiddenSoftKeyboard(final Context context, final EditText editText) {
        editText.post(new Runnable() {
            @Override
            public void run() {
                editText.clearFocus();
                InputMethodManager im =
                        (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                // The window token ties the hide request to the field's window; flags 0 hides
                // regardless of how the keyboard was opened.
                im.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
        });
    }

    public static void showSoftKeyboard(final Context context, final EditText editText) {
        editText.post(new Runnable() {
            @Override
            public void run() {
                // The field must hold focus first, because the input method only shows for the
                // view it is currently serving.
                editText.requestFocus();
                InputMethodManager im =
                        (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                im.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        });
    }

    public static void hiddenSoftKeyboard(final Context context, final TextView textView) {
        if (textView instanceof EditText) {
            hiddenSoftKeyboard(context, (EditText) textView);
        }
    }

    public static void showSoftKeyboard(final Context context, final TextView textView) {
        if (textView instanceof EditText) {
            showSoftKeyboard(context, (EditText) textView);
        }
    }
}
