/*
 * Records a last id, a last count and a revision number separately for images, audio and video,
 * plus one boolean flag, in one instance built when the class loads. Ids and revisions are stored
 * as long and counts as int. Every getter falls back to 0, or false for the flag, when nothing was
 * stored. All accessors are synchronized on the instance, but a caller reading several values in a
 * row can still see another thread's write between two calls.
 */
package com.lge.lgsmartshare.preferences;

import android.content.Context;

public class RevisionPreferences extends BasePreferences {
    private static final RevisionPreferences sInstance = new RevisionPreferences();

    /**
     * Values are found only by these exact key strings. Renaming one leaves values stored under
     * the old name unreachable, and the getter then returns its default.
     */
    private static final String KEY_120_UPDATE = "KEY_120_UPDATE";
    private static final String KEY_IMAGE_LAST_ID = "image_last_id";
    private static final String KEY_AUDIO_LAST_ID = "audio_last_id";
    private static final String KEY_VIDEO_LAST_ID = "video_last_id";
    private static final String KEY_IMAGE_LAST_COUNT = "image_last_count";
    private static final String KEY_AUDIO_LAST_COUNT = "audio_last_count";
    private static final String KEY_VIDEO_LAST_COUNT = "video_last_count";
    private static final String KEY_IMAGE_REVISION = "image_revision";
    private static final String KEY_AUDIO_REVISION = "audio_revision";
    private static final String KEY_VIDEO_REVISION = "vedeo_revision";

    private RevisionPreferences() {
        super(RevisionPreferences.class.getName());
    }

    public static RevisionPreferences getInstance() {
        return sInstance;
    }

    /**
     * The flag is one-way: this setter takes no value and always stores true, and no method here
     * writes false. Once set, getKey120Update stays true.
     */
    public synchronized void setKey120Update(Context context) {
        setValue(context, KEY_120_UPDATE, true);
    }

    public synchronized boolean getKey120Update(Context context) {
        return getPreferences(context).getBoolean(KEY_120_UPDATE, false);
    }

    public synchronized void setImageLastId(Context context, long lastId) {
        setValue(context, KEY_IMAGE_LAST_ID, lastId);
    }

    /**
     * Returns 0 for a type never recorded, so callers cannot tell an unset id from a stored 0.
     */
    public synchronized long getImageLastId(Context context) {
        return getPreferences(context).getLong(KEY_IMAGE_LAST_ID, 0);
    }

    public synchronized void setAudioLastId(Context context, long lastId) {
        setValue(context, KEY_AUDIO_LAST_ID, lastId);
    }

    public synchronized long getAudioLastId(Context context) {
        return getPreferences(context).getLong(KEY_AUDIO_LAST_ID, 0);
    }

    public synchronized void setVideoLastId(Context context, long lastId) {
        setValue(context, KEY_VIDEO_LAST_ID, lastId);
    }

    public synchronized long getVideoLastId(Context context) {
        return getPreferences(context).getLong(KEY_VIDEO_LAST_ID, 0);
    }

    /**
     * Counts are kept as int, while ids and revisions are long. Each key is read with the matching
     * getInt or getLong, so a change of type has to change the setter and the getter together.
     */
    public synchronized void setImageLastCount(Context context, int count) {
        setValue(context, KEY_IMAGE_LAST_COUNT, count);
    }

    public synchronized int getImageLastCount(Context context) {
        return getPreferences(context).getInt(KEY_IMAGE_LAST_COUNT, 0);
    }

    public synchronized void setAudioLastCount(Context context, int lastCount) {
        setValue(context, KEY_AUDIO_LAST_COUNT, lastCount);
    }

    public synchronized int getAudioLastCount(Context context) {
        return getPreferences(context).getInt(KEY_AUDIO_LAST_COUNT, 0);
    }

    public synchronized void setVideoLastCount(Context context, int count) {
        setValue(context, KEY_VIDEO_LAST_COUNT, count);
    }

    public synchronized int getVideoLastCount(Context context) {
        return getPreferences(context).getInt(KEY_VIDEO_LAST_COUNT, 0);
    }

    public synchronized void setImageRevision(Context context, long revision) {
        setValue(context, KEY_IMAGE_REVISION, revision);
    }

    public synchronized long getImageRevision(Context context) {
        return getPreferences(context).getLong(KEY_IMAGE_REVISION, 0);
    }

    public synchronized  void setAudioRevision(Context context, long revision) {
        setValue(context, KEY_AUDIO_REVISION, revision);
    }

    public synchronized long getAudioRevision(Context context) {
        return getPreferences(context).getLong(KEY_AUDIO_REVISION, 0);
    }

    public synchronized void setVideoRevision(Context context, long revision) {
        setValue(context, KEY_VIDEO_REVISION, revision);
    }

    public synchronized long getVideoRevision(Context context) {
        return getPreferences(context).getLong(KEY_VIDEO_REVISION, 0);
    }
}
