/*
 * Builds a toast centered vertically on a black background. makeText gives the plain constructor's
 * toast a bare TextView carrying the platform message id, then sets its position, duration and
 * text; makeText does not show it.
 */
package net.alralia.image.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

public class XToast extends Toast {

    public XToast(Context context) {
        super(context);
    }

    public static XToast makeText(Context context, String text, int duration) {
        XToast result = new XToast(context);
        // The plain constructor gives no view; setText writes to the view's message TextView.
        TextView message = new TextView(context);
        message.setId(android.R.id.message);
        result.setView(message);
        result.setGravity(Gravity.CENTER_VERTICAL, 0,0);
        result.setDuration(duration);
        result.setText(text);
        result.getView().setBackgroundColor(Color.BLACK);

        return result;
    }

}
