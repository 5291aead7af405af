/*
 * Detects changes in the device's external media store and resyncs images, audio and video through
 * the sync manager. After each successful sync it stores that type's row count, newest id and
 * revision time in preferences. A type is resynced when either its live row count or its highest
 * _ID differs from the stored values, so additions, deletions and replacements are all caught.
 * Cancellation is checked between types and returns null; otherwise the result is true if any type
 * synced. The optional observer is notified on the UI thread before and after the run.
 */
package com.lge.lgsmartshare.task;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.lge.lgsmartshare.manager.LocalMediaSyncManager;
import com.lge.lgsmartshare.preferences.RevisionPreferences;
import com.lge.lgsmartshare.utils.Trace;

public class LocalMediaSyncTask extends AsyncTask<Void, Void, Boolean> {
    /**
     * Used by every content query and preference access during the background run.
     */
    private Context mContext;
    /**
     * May be null; the callbacks are then skipped, so setObserver must be called before execute to
     * receive them.
     */
    private LocalMediaSyncTaskObserver mObserver;

    public LocalMediaSyncTask(Context context) {
        this.mContext = context;
    }

    public void setObserver(LocalMediaSyncTaskObserver observer) {
        this.mObserver = observer;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (mObserver != null) {
            mObserver.onPreExecute(this);
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // Stays false unless at least one type both needed a sync and completed it.
        boolean isSynced = false;

        //Get RevisionData
        RevisionPreferences pref = RevisionPreferences.getInstance();
        // Values recorded at the last successful sync of each type, compared below with the live
        // media store.
        int lastImageCount = pref.getImageLastCount(mContext);
        int lastAudioCount = pref.getAudioLastCount(mContext);
        int lastVideoCount = pref.getVideoLastCount(mContext);
        long lastImageId = pref.getImageLastId(mContext);
        long lastAudioId = pref.getAudioLastId(mContext);
        long lastVideoId = pref.getVideoLastId(mContext);

        // All six live queries run before the first cancellation check, so a cancel issued during
        // them only takes effect afterwards.
        int imageCount = getImageCount();
        int audioCount = getAudioCount();
        int videoCount = getVideoCount();
        long imageId = getImageLastId();
        long audioId = getAudioLastId();
        long videoId = getVideoLastId();

        if (!isCancelled()) {
            LocalMediaSyncManager lmsm = LocalMediaSyncManager.getInstance();

            //Image media sync
            if (lastImageCount != imageCount || lastImageId != imageId) {
                Trace.Error("LocalSync: Image");
                if (lmsm.syncImageMedia(mContext)) {
                    isSynced = true;
                    // Preferences are updated only when the sync reports success, so a failed sync
                    // leaves the mismatch in place and is retried on the next run.
                    pref.setImageRevision(mContext, System.currentTimeMillis());
                    pref.setImageLastCount(mContext, imageCount);
                    pref.setImageLastId(mContext, imageId);
                }
            }

            // Returning here drops the image result from the return value, but image preferences
            // already written stay updated.
            if (isCancelled()) {
                return null;
            }

            //Audio media sync
            if (lastAudioCount != audioCount || lastAudioId != audioId) {
                Trace.Error("LocalSync: Audio");
                if (lmsm.syncAudioMedia(mContext)) {
                    isSynced = true;
                    pref.setAudioRevision(mContext, System.currentTimeMillis());
                    pref.setAudioLastCount(mContext, audioCount);
                    pref.setAudioLastId(mContext, audioId);
                }
            }

            if (isCancelled()) {
                return null;
            }

            //Video media sync
            if (lastVideoCount != videoCount || lastVideoId != videoId) {
                Trace.Error("LocalSync: Video");
                if (lmsm.syncVideoMedia(mContext)) {
                    isSynced = true;
                    pref.setVideoRevision(mContext, System.currentTimeMillis());
                    pref.setVideoLastCount(mContext, videoCount);
                    pref.setVideoLastId(mContext, videoId);
                }
            }
        } else {
            // AsyncTask calls onCancelled instead of onPostExecute for a cancelled task, so the
            // observer never receives this null.
            return null;
        }

        return isSynced;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (mObserver != null) {
            mObserver.onPostExecute(this, result);
        }
    }

    /**
     * Counts rows whose MIME type starts with image/; returns 0 if the query gives no cursor or no
     * row.
     */
    private int getImageCount() {
        int count = 0;
        ContentResolver cr = mContext.getContentResolver();
        Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                 new String[] { "count(*)" },
                                 MediaStore.Images.Media.MIME_TYPE + " LIKE 'image/%'",
                                 null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }

            cursor.close();
        }

        return count;
    }

    /**
     * Only audio/mpeg rows are counted, matching the filter in getAudioLastId, so other audio
     * types never trigger a resync.
     */
    private int getAudioCount() {
        int count = 0;
        ContentResolver cr = mContext.getContentResolver();
        Cursor cursor = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                 new String[] { "count(*)" },
                                 MediaStore.Audio.Media.MIME_TYPE + "='audio/mpeg'",
                                 null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }

            cursor.close();
        }

        return count;
    }

    /**
     * No MIME filter is applied, so every row in the external video table is counted.
     */
    private int getVideoCount() {
        int count = 0;
        ContentResolver cr = mContext.getContentResolver();
        Cursor cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                 new String[] { "count(*)" }, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }

            cursor.close();
        }

        return count;
    }

    /**
     * The LIMIT clause is appended to the sort order, so the cursor holds only the highest image
     * _ID; 0 when there are no image rows.
     */
    private long getImageLastId() {
        long lastId = 0;
        ContentResolver cr = mContext.getContentResolver();
        Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                 new String[] { MediaStore.Images.Media._ID },
                                 MediaStore.Images.Media.MIME_TYPE + " LIKE 'image/%'",
                                 null, MediaStore.Images.Media._ID + " DESC LIMIT 1");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                lastId = cursor.getLong(0);
            }

            cursor.close();
        }

        return lastId;
    }

    /**
     * Highest _ID among audio/mpeg rows, found with the same descending sort and LIMIT 1 as the
     * image query; 0 when none.
     */
    private long getAudioLastId() {
        long lastId = 0;
        ContentResolver cr = mContext.getContentResolver();
        Cursor cursor = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                 new String[] { MediaStore.Audio.Media._ID },
                                 MediaStore.Audio.Media.MIME_TYPE + "='audio/mpeg'",
                                 null, MediaStore.Audio.Media._ID + " DESC LIMIT 1");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                lastId = cursor.getLong(0);
            }

            cursor.close();
        }

        return lastId;
    }

    /**
     * Highest _ID over all video rows, unfiltered like getVideoCount; 0 when the table is empty.
     */
    private long getVideoLastId() {
        long lastId = 0;
        ContentResolver cr = mContext.getContentResolver();
        Cursor cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                                 new String[] { MediaStore.Video.Media._ID }, null, null,
                                 MediaStore.Video.Media._ID + " DESC LIMIT 1");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                lastId = cursor.getLong(0);
            }

            cursor.close();
        }

        return lastId;
    }

    /**
     * Each callback receives the task itself, so one observer can serve several tasks.
     */
    public static abstract class LocalMediaSyncTaskObserver {
        public abstract void onPreExecute(LocalMediaSyncTask task);

        public abstract void onPostExecute(LocalMediaSyncTask task, boolean result);
    }
}
