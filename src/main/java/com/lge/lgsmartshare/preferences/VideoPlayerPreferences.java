/*
 * Persists whether subtitles are enabled in one instance built when the class loads, with both
 * accessors synchronized on it. The flag defaults to true, so subtitles read as on until
 * setSubtitleEnabled(context, false) is stored.
 */
package com.lge.lgsmartshare.preferences;

import android.content.Context;

public class VideoPlayerPreferences extends BasePreferences {
    private static final VideoPlayerPreferences sInstance = new VideoPlayerPreferences();

    private static final String KEY_SUBTITLE_ENABLED = "KEY_SUBTITLE_ENABLED";

    private VideoPlayerPreferences() {
        super(VideoPlayerPreferences.class.getName());
    }

    public static VideoPlayerPreferences getInstance() {
        return sInstance;
    }

    public synchronized void setSubtitleEnabled(Context context, boolean enabled) {
        setValue(context, KEY_SUBTITLE_ENABLED, enabled);
    }

    public synchronized boolean isSubtitleEnabled(Context context) {
        return getPreferences(context).getBoolean(KEY_SUBTITLE_ENABLED, true);
    }
}
