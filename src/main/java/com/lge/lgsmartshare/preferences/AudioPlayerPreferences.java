/*
 * Keeps the audio player's shuffle flag and integer repeat mode in one instance built when the
 * class loads. Every accessor is synchronized on that instance, so calls through getInstance()
 * never interleave. Reads fall back to false and 0 when nothing has been stored.
 */
package com.lge.lgsmartshare.preferences;

import android.content.Context;

public class AudioPlayerPreferences extends BasePreferences {
    private static final AudioPlayerPreferences sInstance = new AudioPlayerPreferences();

    private static final String KEY_SUFFLE = "KEY_SHUFFLE";
    private static final String KEY_REPEAT = "KEY_REPEAT";

    private AudioPlayerPreferences() {
        super(AudioPlayerPreferences.class.getName());
    }

    public static AudioPlayerPreferences getInstance() {
        return sInstance;
    }

    public synchronized void setShuffle(Context context, boolean shuffle) {
        setValue(context, KEY_SUFFLE, shuffle);
    }

    public synchronized boolean isShuffle(Context context) {
        return getPreferences(context).getBoolean(KEY_SUFFLE, false);
    }

    public synchronized void setRepeat(Context context, int repeat) {
        setValue(context, KEY_REPEAT, repeat);
    }

    public synchronized int getRepeat(Context context) {
        return getPreferences(context).getInt(KEY_REPEAT, 0);
    }

    /**
     * Writes back the same values the getters use as defaults, so afterwards both reads match a
     * never-set state.
     */
    public synchronized void resetMode(Context context) {
        setValue(context, KEY_REPEAT, 0);
        setValue(context, KEY_SUFFLE, false);
    }
}
