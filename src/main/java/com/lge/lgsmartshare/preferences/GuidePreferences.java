/*
 * Persists one yes/no choice under the DO_NOT_SHOW key in one instance built when the class loads,
 * with both accessors synchronized on it. isDoNotShow reads false until setDoNotShow(context,
 * true) has been called.
 */
package com.lge.lgsmartshare.preferences;

import android.content.Context;

public class GuidePreferences extends BasePreferences {
    private static final GuidePreferences sInstance = new GuidePreferences();

    private static final String KEY_DO_NOT_SHOW = "DO_NOT_SHOW";

    private GuidePreferences() {
        super(GuidePreferences.class.getName());
    }

    public static GuidePreferences getInstance() {
        return sInstance;
    }

    public synchronized void setDoNotShow(Context context, boolean doNotShow) {
        setValue(context, KEY_DO_NOT_SHOW, doNotShow);
    }

    public synchronized boolean isDoNotShow(Context context) {
        return getPreferences(context).getBoolean(KEY_DO_NOT_SHOW, false);
    }
}
