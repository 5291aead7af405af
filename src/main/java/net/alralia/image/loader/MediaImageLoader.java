/*
 * Loads MediaStore thumbnails for images and videos, and album art for albums and for audio tracks
 * through their album, into views, caching decoded bitmaps in an ImageCache under keys built from
 * media type and ID. getImageLoader keeps one instance per sample size, each with its own decode
 * options and its own cache sized at 30% of the heap. loadBitmapAsync shows a cached bitmap at
 * once or runs an ImageLoaderTask that decodes in the background, caches the result and sets it on
 * the view. mLoaderTaskMap ties each view to its pending task so a new request cancels the old
 * one. loadBitmapSync decodes on the calling thread, and release ends an instance.
 */
package net.alralia.image.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.Thumbnails;
import android.provider.MediaStore.Video;
import android.text.TextUtils;

import com.lge.lgsmartshare.utils.Trace;

import java.util.HashMap;
import java.util.Set;

import net.alralia.image.ImageCache;
import net.alralia.image.RecyclingBitmapDrawable;
import net.alralia.image.RecyclingBitmapWrapper;
import net.alralia.image.widget.IRecyclingView;

public class MediaImageLoader {

    private final static float MEM_PERCENT = 0.3f; // -- 30%
    /**
     * Instances keyed by sample size as a string, guarded by the class lock that getImageLoader
     * holds as a static synchronized method and release takes explicitly.
     */
    private final static HashMap<String, MediaImageLoader> sInstanceMap = new HashMap<String, MediaImageLoader>();

    private ImageCache mImageCache;
    /**
     * Decode options shared by every task of this instance and by loadBitmapSync.
     */
    private Options mOptions;

    /**
     * Holds at most one pending task per view, because put replaces an entry and cancelLoad
     * removes it before each new request; it is used on the main thread, where AsyncTask.execute
     * must be called and onPostExecute runs.
     */
    private HashMap<IRecyclingView, ImageLoaderTask> mLoaderTaskMap = new HashMap<IRecyclingView, ImageLoaderTask>();

    public static enum Media {
        /**
         * ALBUM takes an album ID, while AUDIO takes a track ID that is resolved to its album.
         */
        IMAGE, VIDEO, AUDIO, ALBUM;
    }

    public synchronized static MediaImageLoader getImageLoader(int sampleSize) {
        Options opt = new BitmapFactory.Options();
        // inSampleSize 2 decodes at half the width and height, a quarter of the pixels.
        opt.inSampleSize = sampleSize;
        opt.inDither = true;// option to indicate that, if possible, the
                            // resulting decoded image be dithered down to 16
                            // bits.

        MediaImageLoader instance = sInstanceMap.get(String.valueOf(sampleSize));
        if (instance == null) {
            instance = new MediaImageLoader(opt, MEM_PERCENT);

            sInstanceMap.put(String.valueOf(sampleSize), instance);
        }

        return instance;
    }

    private MediaImageLoader(Options options, float memPercent) {
        mOptions = options;
        mImageCache = new ImageCache(memPercent);
    }

    /**
     * Cancels pending tasks and empties the memory cache. The task map is set to null, so no load
     * or cancel call may follow on this instance; getImageLoader then builds a new one.
     */
    public void release() {
        Set<IRecyclingView> keySet = mLoaderTaskMap.keySet();
        for (IRecyclingView keyView : keySet) {
            ImageLoaderTask loader = mLoaderTaskMap.get(keyView);
            if (loader != null && !loader.isCancelled()) {
                // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so no pending
                // task reaches the map that is nulled below.
                loader.cancel(true);
            }
        }

        mLoaderTaskMap.clear();
        mLoaderTaskMap = null;
        mImageCache.clearCache();
        synchronized (MediaImageLoader.class) {
            // Only an entry whose value is this instance is removed, so loaders for other sample
            // sizes keep their caches.
            sInstanceMap.values().remove(this);
        }
    }

    public void cancelLoad(final IRecyclingView view) {
        // Clears the view first so an image from an earlier request does not stay shown while the
        // new one loads.
        view.setImageDrawable(null);
        ImageLoaderTask loader = mLoaderTaskMap.remove(view);
        if (loader != null && !loader.isCancelled()) {
            // cancel(true) interrupts the worker thread, and the cancelled task's bitmap is never
            // set on the view because AsyncTask skips onPostExecute for it.
            loader.cancel(true);
        }
    }

    public void loadBitmapAsync(Context context, IRecyclingView view, Media media, long mediaId, int defaultResId,
            ImageLoadCallback callback) {
        // Cancelling first keeps a slower earlier request for this view from landing after the new
        // one.
        cancelLoad(view);

        String cacheKey = getCacheKey(media, mediaId);
        RecyclingBitmapWrapper bitmapWrapper = mImageCache.getBitmapFromMemCache(cacheKey);
        if (bitmapWrapper != null) {
            // A hit is shown synchronously, so the callback runs before this method returns and no
            // placeholder or task is used.
            RecyclingBitmapDrawable drawable = new RecyclingBitmapDrawable(context.getResources(), bitmapWrapper);
            setImageDrawable(view, drawable, callback);
        } else {
            try {
                ImageLoaderTask loader = new ImageLoaderTask(context, view, media, mediaId, defaultResId, callback);
                // The task is registered before execute so cancelLoad can find it from the moment
                // it starts.
                mLoaderTaskMap.put(view, loader);
                loader.execute(mOptions);
            } catch (Exception e) {
                // If execute throws, for example when the executor rejects the task, the entry is
                // dropped so the view maps to no task that never runs.
                mLoaderTaskMap.remove(view);
            }
        }
    }

    public RecyclingBitmapWrapper loadBitmapSync(Context context, Media media, long mediaId, boolean useCache) {
        // The application context is enough for the content resolver.
        context = context.getApplicationContext();
        RecyclingBitmapWrapper bitmapWrapper = null;

        // With useCache a hit returns the shared cached wrapper and a miss is decoded and stored;
        // without it the cache is neither read nor written. Decoding runs on the calling thread,
        // and an OutOfMemoryError is not caught here.
        if (useCache) {
            String cacheKey = getCacheKey(media, mediaId);
            bitmapWrapper = mImageCache.getBitmapFromMemCache(cacheKey);
            if (bitmapWrapper == null) {
                Bitmap bitmap = loadBitmapImp(context, media, mediaId, mOptions);
                if (bitmap != null) {
                    bitmapWrapper = new RecyclingBitmapWrapper(bitmap);
                    mImageCache.addBitmapToCache(cacheKey, bitmapWrapper);
                }
            }
        } else {
            Bitmap bitmap = loadBitmapImp(context, media, mediaId, mOptions);
            if (bitmap != null) {
                bitmapWrapper = new RecyclingBitmapWrapper(bitmap);
            }
        }

        return bitmapWrapper;
    }

    private Bitmap loadBitmapImp(Context context, Media media, long mediaId, Options opt) {
        Bitmap newBitmap = null;
        ContentResolver cr = context.getContentResolver();

        switch (media) {
            case IMAGE:
                // Tries the MINI_KIND thumbnail first and falls back to MICRO_KIND when the
                // provider returns none; VIDEO does the same.
                newBitmap = Thumbnails.getThumbnail(cr, mediaId, Images.Thumbnails.MINI_KIND, opt);
                if (newBitmap == null) {
                    newBitmap = Thumbnails.getThumbnail(cr, mediaId, Images.Thumbnails.MICRO_KIND, opt);
                }
                break;
            case VIDEO:
                newBitmap = Video.Thumbnails.getThumbnail(cr, mediaId, Video.Thumbnails.MINI_KIND, opt);
                if (newBitmap == null) {
                    newBitmap = Video.Thumbnails.getThumbnail(cr, mediaId, Video.Thumbnails.MICRO_KIND, opt);
                }
                break;
            case AUDIO:
                // Looks up the album of the audio row, then loads that album's art through the
                // ALBUM case.
                Cursor audioCursor = cr.query(Audio.Media.EXTERNAL_CONTENT_URI, new String[] {
                    Audio.Media.ALBUM_ID
                }, Audio.Media._ID + " = " + mediaId, null, null);

                // -1 marks that no row was found, in which case no art is loaded and null is
                // returned.
                long albumId = -1;
                if (audioCursor != null) {
                    if (audioCursor.moveToNext()) {
                        albumId = audioCursor.getLong(0);
                    }

                    audioCursor.close();

                    if (albumId != -1) {
                        newBitmap = loadBitmapImp(context, Media.ALBUM, albumId, opt);
                    }
                }
                break;
            case ALBUM:
                Uri albumUri = Audio.Albums.EXTERNAL_CONTENT_URI.buildUpon()
                        .appendQueryParameter("distinct", "true")
                        .appendQueryParameter("limit", "1")
                        .build();

                // Select albums based on the ID of the album
                Cursor albumCursor = cr.query(albumUri, new String[] {
                        Audio.Albums.ALBUM_ART
                }, Audio.Albums._ID + " = " + mediaId, null, null);

                if (albumCursor != null) {
                    if (albumCursor.moveToNext()) {
                        String albumArtPath = albumCursor.getString(0);
                        if (!TextUtils.isEmpty(albumArtPath)) {
                            // Decodes the art file with the same options, so the sample size
                            // applies here too; an empty or null path leaves the result null.
                            newBitmap = BitmapFactory.decodeFile(albumArtPath, opt);
                        }
                    }
                    albumCursor.close();
                }
                break;
        }

        return newBitmap;
    }

    private void setImageDrawable(IRecyclingView view, RecyclingBitmapDrawable drawable, ImageLoadCallback callback) {
        view.setImageDrawable(drawable);
        if (callback != null) {
            // The callback runs after the view update, so it sees the new drawable.
            callback.onLoadedImage(view);
        }
    }

    private String getCacheKey(Media media, long mediaId) {
        // For example, IMAGE with ID 42 gives "IMAGE - 42"; the type keeps an image and a video
        // with equal IDs apart, and the sample size needs no place in the key because each
        // instance has its own cache.
        return media.toString() + " - " + mediaId;
    }

    private class ImageLoaderTask extends AsyncTask<Options, Void, Bitmap> {
        private final Context context;
        private final IRecyclingView view;
        private final Media media;
        private final long mediaId;
        private final int defaultResId;
        private final ImageLoadCallback callback;

        public ImageLoaderTask(Context context, IRecyclingView view, Media media, long mediaId, int defaultResId,
                ImageLoadCallback callback) {
            super();
            this.context = context;
            this.view = view;
            this.media = media;
            this.mediaId = mediaId;
            this.defaultResId = defaultResId;
            this.callback = callback;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (defaultResId != -1) {
                // Runs on the main thread before loading; -1 means no placeholder, so the view
                // stays empty after cancelLoad cleared it.
                view.setImageResource(defaultResId);
            }
        }

        @Override
        protected Bitmap doInBackground(Options... args) {
            Bitmap newBitmap = null;

            try {
                // args[0] is the mOptions passed to execute.
                newBitmap = loadBitmapImp(context, media, mediaId, args[0]);
            } catch (OutOfMemoryError e) {
                // An OutOfMemoryError gives a null result, which onPostExecute ignores; System.gc
                // only requests a collection.
                Trace.Debug("AlbumArtLoader: " + e.toString());
                System.gc();
            }

            return newBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // The finished task leaves the map, so it no longer holds the view and the context.
            mLoaderTaskMap.remove(view);
            // A missing bitmap leaves the placeholder or empty view as it is.
            if (result == null || result.isRecycled()) {
                return;
            }

            if (!isCancelled()) {
                String cacheKey = getCacheKey(media, mediaId);
                RecyclingBitmapWrapper bitmapWrapper = new RecyclingBitmapWrapper(result);
                // The result is cached before it is shown, so the next request for the same key is
                // served from memory.
                mImageCache.addBitmapToCache(cacheKey, bitmapWrapper);
                RecyclingBitmapDrawable drawable = new RecyclingBitmapDrawable(context.getResources(), bitmapWrapper);
                setImageDrawable(view, drawable, callback);
            } else {
                result.recycle();
            }
        }
    }
}
