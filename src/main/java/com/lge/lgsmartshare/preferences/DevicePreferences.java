/*
 * Stores the device's display and model names, an overall sharing flag, and one flag each for
 * images, videos and audio, in one instance built when the class loads. Writes go through the
 * inherited setValue, and reads go through getPreferences with a default. Every accessor is
 * synchronized on that instance.
 */
package com.lge.lgsmartshare.preferences;

import android.content.Context;
import android.os.Build;

public class DevicePreferences extends BasePreferences {
    private static final DevicePreferences sInstance = new DevicePreferences();

    private static final String KEY_MODEL_NAME = "model_name";
    private static final String KEY_DISPLAY_NAME = "display_name";
    private static final String KEY_PUBLIC = "public";
    private static final String KEY_IMAGE_PUBLIC = "image_public";
    private static final String KEY_VIDEO_PUBLIC = "video_public";
    private static final String KEY_AUDIO_PUBLIC = "audio_public";

    private DevicePreferences() {
        super(DevicePreferences.class.getName());
    }

    public static DevicePreferences getInstance() {
        return sInstance;
    }

    public synchronized void setDisplayName(Context context, String displayName) {
        setValue(context, KEY_DISPLAY_NAME, displayName);
    }

    /**
     * Until a name is set, this returns Build.MODEL, the platform's device model string.
     */
    public synchronized String getDisplayName(Context context) {
        return getPreferences(context).getString(KEY_DISPLAY_NAME, Build.MODEL);
    }

    public synchronized void setModelName(Context context, String modelName) {
        setValue(context, KEY_MODEL_NAME, modelName);
    }

    /**
     * Shares the Build.MODEL default with getDisplayName, so both names read alike until one is
     * written. The two keys are still stored independently, and writing one never changes the
     * other.
     */
    public synchronized String getModelName(Context context) {
        return getPreferences(context).getString(KEY_MODEL_NAME, Build.MODEL);
    }

    public synchronized void setPublic(Context context, boolean isPublic) {
        setValue(context, KEY_PUBLIC, isPublic);
    }

    /**
     * Defaults to true, as do the three per-media flags, so everything reads as public until a
     * false is stored. The overall flag and each media flag are separate keys, and none of these
     * methods combines them.
     */
    public synchronized boolean isPublic(Context context) {
        return getPreferences(context).getBoolean(KEY_PUBLIC, true);
    }

    public synchronized void setImagePublic(Context context, boolean isImagePublic) {
        setValue(context, KEY_IMAGE_PUBLIC, isImagePublic);
    }

    public synchronized boolean isImagePublic(Context context) {
        return getPreferences(context).getBoolean(KEY_IMAGE_PUBLIC, true);
    }

    public synchronized void setVideoPublic(Context context, boolean isVideoPublic) {
        setValue(context, KEY_VIDEO_PUBLIC, isVideoPublic);
    }

    public synchronized boolean isVideoPublic(Context context) {
        return getPreferences(context).getBoolean(KEY_VIDEO_PUBLIC, true);
    }

    public synchronized void setAudioPublic(Context context, boolean isAudioPublic) {
        setValue(context, KEY_AUDIO_PUBLIC, isAudioPublic);
    }

    public synchronized boolean isAudioPublic(Context context) {
        return getPreferences(context).getBoolean(KEY_AUDIO_PUBLIC, true);
    }
}
