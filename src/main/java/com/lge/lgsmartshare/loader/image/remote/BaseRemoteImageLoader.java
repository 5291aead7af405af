/*
 * Loads a remote image for an item, either in a background task or on the caller's thread, and
 * shows it in a recycling view. A request first checks the memory cache if the subclass enables
 * it. It then looks for a per-item file under the thumbnail directory, and only if that is missing
 * downloads the file over HTTP and decodes it from disk. Each view has at most one task in
 * mLoaderTaskMap, and a new request for a view cancels the old task first. Subclasses choose the
 * cache and the URI.
 */
package com.lge.lgsmartshare.loader.image.remote;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.lge.lgsmartshare.constant.FilePathConstant;
import com.lge.lgsmartshare.data.MetaData;
import com.lge.lgsmartshare.data.media.MediaData;
import com.lge.lgsmartshare.loader.image.CacheKeyGenerator;
import com.lge.lgsmartshare.loader.image.IImageLoader;
import com.lge.lgsmartshare.utils.Trace;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Set;

import net.alralia.image.FlushedInputStream;
import net.alralia.image.ImageCache;
import net.alralia.image.RecyclingBitmapDrawable;
import net.alralia.image.RecyclingBitmapWrapper;
import net.alralia.image.loader.ImageLoadCallback;
import net.alralia.image.utils.BitmapLoadHelper;
import net.alralia.image.widget.IRecyclingView;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

public abstract class BaseRemoteImageLoader implements IImageLoader {

    /**
     * One task per view. Entries leave only through cancelLoad or release, so a finished task
     * stays mapped until its view is loaded again or the loader is released.
     */
    private HashMap<IRecyclingView, ImageLoaderTask> mLoaderTaskMap = new HashMap<IRecyclingView, ImageLoaderTask>();

    private ImageCache mImageCache;

    /**
     * Set once by the subclass. When false, the memory cache is neither read nor written, but
     * thumbnail files already on disk are still reused.
     */
    private boolean isCacheUsed;

    protected BaseRemoteImageLoader(boolean isCacheUsed) {
        // getImageCache is called here, before any subclass constructor body runs, so an override
        // must not depend on its own instance fields.
        mImageCache = getImageCache();
        this.isCacheUsed = isCacheUsed;
    }

    @Override
    public void release() {

        // The map is cleared only after the loop, so no entry is removed from the key set while it
        // is being iterated.
        Set<IRecyclingView> keySet = mLoaderTaskMap.keySet();
        for (IRecyclingView keyView : keySet) {
            ImageLoaderTask loader = mLoaderTaskMap.get(keyView);
            if (loader != null && !loader.isCancelled()) {
                loader.cancel(true);
            }
            // Every mapped view is blanked, including one whose task already finished and showed
            // its image.
            keyView.setImageDrawable(null);
        }

        mLoaderTaskMap.clear();

        if (isCacheUsed) {
            mImageCache.clearCache();
        }
    }

    public void cancelLoad(IRecyclingView view) {
        // Removing before cancelling drops the view's entry even when its task has already ended.
        AsyncTask<?, ?, ?> loader = mLoaderTaskMap.remove(view);
        if (loader != null && !loader.isCancelled()) {
            loader.cancel(true);
        }
    }

    @Override
    public void loadBitmap(Context context, IRecyclingView view, MetaData metaData, Integer defaultBitmapResId, ImageLoadCallback callback) {

        // Only the application context goes into the task and the drawables, so a task that
        // outlives a screen does not hold that screen's context.
        context = context.getApplicationContext();
        // Cancelling first keeps a reused view from later showing the image of an earlier request
        // that finishes after this one.
        cancelLoad(view);
        String cacheKey = CacheKeyGenerator.getCacheKey(this, metaData);

        // Check memory cache.
        RecyclingBitmapWrapper bitmapWrapper = null;
        if (isCacheUsed) {
            bitmapWrapper = mImageCache.getBitmapFromMemCache(cacheKey);
        }

        // A memory hit is shown at once on the calling thread, and the callback fires before
        // loadBitmap returns; no task is started.
        if (bitmapWrapper != null) {
            RecyclingBitmapDrawable bitmapDrawable = new RecyclingBitmapDrawable(context.getResources(), bitmapWrapper);
            setImageDrawable(view, bitmapDrawable, callback);
        } else {
            try {
                ImageLoaderTask loader = new ImageLoaderTask(context, view, metaData, defaultBitmapResId, callback);
                // The task is mapped before execute, and the catch below removes the entry again
                // if creating or starting the task throws.
                mLoaderTaskMap.put(view, loader);
                loader.execute();
            } catch (Exception e) {
                mLoaderTaskMap.remove(view);
            }
        }
    }

    /**
     * Does the file and network work on the calling thread, so it is called from a background task
     * such as the notification artwork load. Returns null when the item has no URI or loading
     * fails, and caches a new bitmap only when the cache is used.
     */
    public RecyclingBitmapDrawable loadBitmapSync(Context context, MediaData mediaData) {

        context = context.getApplicationContext();
        String cacheKey = CacheKeyGenerator.getCacheKey(this, mediaData);
        // Check memory cache.
        RecyclingBitmapWrapper bitmapWrapper = null;
        if (isCacheUsed) {
            bitmapWrapper = mImageCache.getBitmapFromMemCache(cacheKey);
        }

        RecyclingBitmapDrawable bitmapDrawable = null;
        if (bitmapWrapper != null) {
            bitmapDrawable = new RecyclingBitmapDrawable(context.getResources(), bitmapWrapper);
        } else {
            Bitmap loadedBitmap = loadBitmapImp(context, mediaData);
            if (loadedBitmap != null) {
                bitmapWrapper = new RecyclingBitmapWrapper(loadedBitmap);
                if (isCacheUsed) {
                    mImageCache.addBitmapToCache(cacheKey, bitmapWrapper);
                }
                bitmapDrawable = new RecyclingBitmapDrawable(context.getResources(), bitmapWrapper);
            }
        }

        return bitmapDrawable;
    }

    private Bitmap loadBitmapImp(Context context, MetaData metaData) {

        // A null or empty URI skips all loading and returns null.
        String imageUrl = getImageUri(metaData);
        Bitmap loadedBitmap = null;
        if (!TextUtils.isEmpty(imageUrl)) {
            // Two phones' items may share an id, so the name starts with the item's phone.
            String fileName = metaData.getUDN().replace("uuid:", "") + "_" + URLUtil.guessFileName(imageUrl, null, null);
            // Example: a UDN of uuid:1234 and a URL whose guessed name is cover.jpg give
            // DIR_THUMB_PATH/1234_cover.jpg.
            String imagePath = FilePathConstant.DIR_THUMB_PATH + "/" + fileName;
            File imageFile = new File(imagePath);
            // An existing file is taken as a finished download. A file that fails to decode is
            // deleted by loadBitmapFromLocal, so the next call goes back to the server.
            if (imageFile.exists()) {
                loadedBitmap = loadBitmapFromLocal(context, imageFile);
            } else {
                try {
                    // The empty file is created before the download starts. An IOException here or
                    // from the download ends the load with null.
                    imageFile.createNewFile();
                    loadedBitmap = loadBitmapFromServer(context, imageFile, imageUrl);
                } catch (IOException e) {
                    // do nothing.
                }
            }
        }

        return loadedBitmap;
    }

    private Bitmap loadBitmapFromLocal(Context context, File imageFile) {
        Bitmap loadedBitmap = null;
        if (imageFile.exists()) {
            loadedBitmap = BitmapLoadHelper.decodeFile(context, imageFile);
            // A file that decodes to null is removed, so the next request downloads it again
            // instead of failing on the same bytes.
            if (loadedBitmap == null) {
                imageFile.delete();
            }
        }

        return loadedBitmap;
    }

    /**
     * Writes the response body to imageFile and decodes from that file. A non-200 status or any
     * exception returns null, and an exception aborts the request and deletes the file. The client
     * is closed on every path.
     */
    private Bitmap loadBitmapFromServer(Context context, File imageFile, String url) {
        final AndroidHttpClient httpClient = AndroidHttpClient.newInstance("Android");
        final HttpGet httpGet = new HttpGet(url);

        Bitmap loadedBitmap = null;
        try {
            HttpResponse response = httpClient.execute(httpGet);

            final int statusCode = response.getStatusLine().getStatusCode();
            // Returning here skips the entity entirely; the finally below still closes the client.
            if (statusCode != HttpStatus.SC_OK) {
                return null;
            }

            final HttpEntity entity = response.getEntity();
            if (entity != null) {
                InputStream inputStream = null;
                FileOutputStream fileStream = null;
                FlushedInputStream flushedStream = null;
                BufferedOutputStream wstream = null;

                try {
                    inputStream = entity.getContent();
                    fileStream = new FileOutputStream(imageFile);
                    flushedStream = new FlushedInputStream(inputStream);
                    wstream = new BufferedOutputStream(fileStream);

                    int read;
                    byte[] buffer = new byte[1024];

                    // Copies in 1024-byte chunks until read returns zero or less, with
                    // FlushedInputStream wrapping the entity stream.
                    while ((read = flushedStream.read(buffer)) > 0) {
                        wstream.write(buffer, 0, read);
                    }
                    // The flush must come before decoding, because the decoder reads the file by
                    // path while these streams are still open.
                    wstream.flush();

                    // OutOfMemoryError is not an Exception, so it needs its own catch. Either
                    // failure deletes the file and leaves the result null.
                    try {
                        loadedBitmap = loadBitmapFromLocal(context, imageFile);
                    } catch (Exception e) {
                        imageFile.delete();
                    } catch (OutOfMemoryError e) {
                        imageFile.delete();
                    }
                } finally {
                    // Each stream closes in its own try, so one failing close does not skip the
                    // others.
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (Exception e) {
                        }
                    }
                    if (flushedStream != null) {
                        try {
                            flushedStream.close();
                        } catch (Exception e) {
                        }
                    }
                    if (fileStream != null) {
                        try {
                            fileStream.close();
                        } catch (Exception e) {
                        }
                    }
                    if (wstream != null) {
                        try {
                            wstream.close();
                        } catch (Exception e) {
                        }
                    }

                    // Reads off what remains of the entity after the streams close. An exception
                    // here reaches the outer catch, which returns null.
                    entity.consumeContent();
                }
            }
        } catch (Exception e) {
            httpGet.abort();
            // a body cut off midway must not be taken for the image on the next call
            imageFile.delete();
            return null;
        } finally {
            httpClient.close();
        }

        return loadedBitmap;
    }

    /**
     * Loads one item for one view. doInBackground does only the disk or network work; caching and
     * display happen on the UI thread in onPostExecute.
     */
    private class ImageLoaderTask extends AsyncTask<Void, Void, Bitmap> {
        private final Context context;
        private final IRecyclingView view;
        private final MetaData metaData;
        private final Integer defaultResId;
        private final ImageLoadCallback callback;

        public ImageLoaderTask(Context context, IRecyclingView view, MetaData metaData, Integer defaultResId, ImageLoadCallback callback) {
            this.context = context;
            this.view = view;
            this.metaData = metaData;
            this.defaultResId = defaultResId;
            this.callback = callback;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs inside execute on the calling thread, so the default image shows
            // before loadBitmap returns. A null id leaves the view's current drawable.
            if (defaultResId != null) {
                view.setImageResource(defaultResId);
            }
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            Bitmap bitmap = null;
            try {
                bitmap = loadBitmapImp(context, metaData);
            } catch (OutOfMemoryError e) {
                Trace.Debug("RemoteImageLoader:doInBackground: " + e.toString());
                System.gc();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            if (result != null && !result.isRecycled()) {
                if (!isCancelled()) {
                    RecyclingBitmapWrapper bitmapWrapper = new RecyclingBitmapWrapper(result);

                    if (isCacheUsed) {
                        // The key is rebuilt from the same loader and item as in loadBitmap, so a
                        // later request for this item hits the cache.
                        String cacheKey = CacheKeyGenerator.getCacheKey(BaseRemoteImageLoader.this, metaData);
                        mImageCache.addBitmapToCache(cacheKey, bitmapWrapper);
                    }

                    RecyclingBitmapDrawable bitmapDrawable = new RecyclingBitmapDrawable(context.getResources(), bitmapWrapper);

                    setImageDrawable(view, bitmapDrawable, callback);
                } else {
                    // A bitmap whose task was cancelled is never shown or cached, so it is
                    // recycled at once.
                    result.recycle();
                }
            }
        }

        @Override
        protected void onCancelled(Bitmap result) {
            // A task cancelled after its load gets here instead of onPostExecute.
            if (result != null && !result.isRecycled()) {
                result.recycle();
            }
        }
    }

    /**
     * The callback runs only after the drawable is set. That happens on the UI thread for a task,
     * or on the caller's thread for a cache hit.
     */
    private void setImageDrawable(IRecyclingView view, RecyclingBitmapDrawable bitmapDrawable, ImageLoadCallback callback) {
        view.setImageDrawable(bitmapDrawable);

        if (callback != null) {
            callback.onLoadedImage(view);
        }
    }

    /**
     * Returns the URL to fetch for the item; null or empty means nothing is loaded.
     */
    protected abstract String getImageUri(MetaData metaData);
}
