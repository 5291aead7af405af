/*
 * Holds image, audio and video revision numbers for one device UDN. Instances come from two
 * factories: one starts all three revisions at zero, and the other reads the current row of a
 * database cursor.
 */
package com.lge.lgsmartshare.data;

import android.database.Cursor;

public class RevisionData {
    //== FIELD ============================================================================
    private long mImageRevision;
    private long mAudioRevision;
    private long mVideoRevision;
    private String mUdn;

    //== CONSTRUCTOR ======================================================================
    private RevisionData() {
    }

    //== PUBLIC METHOD ====================================================================
    public static RevisionData defaultInstance(String udn) {
        RevisionData revisionData = new RevisionData();
        revisionData.setImageRevision(0);
        revisionData.setAudioRevision(0);
        revisionData.setVideoRevision(0);
        revisionData.setUdn(udn);

        return revisionData;
    }

    /**
     * Reads the cursor's current row without moving it, so the caller must position it first. The
     * row must contain image_revision, audio_revision, video_revision and udn columns.
     */
    public static RevisionData newInstanceFromLocalDatabase(Cursor cursor) {
        RevisionData newInstance = new RevisionData();

        long imageRevision = cursor.getLong(cursor.getColumnIndex("image_revision"));
        long audioRevision = cursor.getLong(cursor.getColumnIndex("audio_revision"));
        long videoRevision = cursor.getLong(cursor.getColumnIndex("video_revision"));
        String udn = cursor.getString(cursor.getColumnIndex("udn"));

        newInstance.setImageRevision(imageRevision);
        newInstance.setAudioRevision(audioRevision);
        newInstance.setVideoRevision(videoRevision);
        // The UDN is stored as read, without the "uuid:" normalization that DeviceItem applies.
        newInstance.setUdn(udn);

        return newInstance;
    }

    public long getImageRevision() {
        return mImageRevision;
    }

    public void setImageRevision(long imageRevision) {
        mImageRevision = imageRevision;
    }

    public long getAudioRevision() {
        return mAudioRevision;
    }

    public void setAudioRevision(long audioRevision) {
        mAudioRevision = audioRevision;
    }

    public long getVideoRevision() {
        return mVideoRevision;
    }

    public void setVideoRevision(long revision) {
        mVideoRevision = revision;
    }

    public String getUdn() {
        return mUdn;
    }

    public void setUdn(String udn) {
        mUdn = udn;
    }
}
