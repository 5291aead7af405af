/*
 * Loads images named by URL into views, keeping copies on disk as files in a thumbnail directory
 * and in memory in an ImageCache keyed by the URL string. getImageLoader keeps one instance per
 * caller-chosen key, each with its own memory cache sized at 30% of the heap and the same
 * dithering options. A load checks memory first, then the file on disk, then downloads over HTTP,
 * decodes the body and writes a JPEG copy to disk for later loads. loadBitmapAsync does this in an
 * ImageLoaderTask tied to the view through mLoaderTaskMap, while loadBitmapSync does it on the
 * calling thread. release ends an instance.
 */
package net.alralia.image.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.lge.lgsmartshare.constant.FilePathConstant;
import com.lge.lgsmartshare.utils.Trace;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Set;

import net.alralia.image.FlushedInputStream;
import net.alralia.image.ImageCache;
import net.alralia.image.RecyclingBitmapDrawable;
import net.alralia.image.RecyclingBitmapWrapper;
import net.alralia.image.widget.IRecyclingView;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

public class UriImageLoader {
    private final static float MEM_PERCENT = 0.3f; // -- 30%
    private final static String CACHE_DIR = FilePathConstant.DIR_THUMB_PATH;
    /**
     * Instances keyed by the string the caller passes, not by any decode setting, guarded by the
     * class lock that getImageLoader holds as a static synchronized method and release takes
     * explicitly.
     */
    private final static HashMap<String, UriImageLoader> sInstanceMap = new HashMap<String, UriImageLoader>();

    private ImageCache mImageCache;
    private BitmapFactory.Options mOptions;

    /**
     * Holds at most one pending task per view, because put replaces an entry and cancelLoad
     * removes it first; it is used on the main thread, where AsyncTask.execute must be called and
     * onPostExecute runs.
     */
    private HashMap<IRecyclingView, ImageLoaderTask> mLoaderTaskMap = new HashMap<IRecyclingView, ImageLoaderTask>();

    public synchronized static UriImageLoader getImageLoader(String key) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inDither = true;// option to indicate that, if possible, the
                            // resulting decoded image be dithered down to 16
                            // bits.

        UriImageLoader instance = sInstanceMap.get(key);
        if (instance == null) {
            instance = new UriImageLoader(opt, MEM_PERCENT);
            sInstanceMap.put(key, instance);
        }

        return instance;
    }

    private UriImageLoader(BitmapFactory.Options options, float memPercent) {
        mOptions = options;
        mImageCache = new ImageCache(memPercent);
    }

    public void release() {
        Set<IRecyclingView> keySet = mLoaderTaskMap.keySet();
        for (IRecyclingView keyView : keySet) {
            ImageLoaderTask loader = mLoaderTaskMap.get(keyView);
            if (loader != null && !loader.isCancelled()) {
                // A cancelled AsyncTask gets onCancelled rather than onPostExecute, so no pending
                // task reaches the map that is nulled below.
                loader.cancel(true);
            }
        }

        mLoaderTaskMap.clear();
        mLoaderTaskMap = null;
        mImageCache.clearCache();
        // No load or cancel call may follow on this instance; getImageLoader then builds a new one.
        synchronized (UriImageLoader.class) {
            // Only an entry whose value is this instance is removed; loaders under other keys keep
            // their caches.
            sInstanceMap.values().remove(this);
        }
    }

    public void cancelLoad(final IRecyclingView view) {
        // Clears the view first so the image of an earlier request does not stay shown while the
        // new one loads.
        view.setImageDrawable(null);
        ImageLoaderTask loader = mLoaderTaskMap.remove(view);
        if (loader != null && !loader.isCancelled()) {
            // cancel(true) interrupts the worker thread, and the cancelled task's bitmap is never
            // set on the view because AsyncTask skips onPostExecute for it.
            loader.cancel(true);
        }
    }

    public void loadBitmapAsync(Context context, IRecyclingView view, String uriStr, int defaultResId,
            ImageLoadCallback callback) {
        // Only the application context goes into the task, so a pending download holds no
        // activity.
        context = context.getApplicationContext();

        // Cancelling first keeps an earlier, slower request for this view from landing after the
        // new one.
        cancelLoad(view);

        String cacheKey = getCacheKey(uriStr);
        RecyclingBitmapWrapper bitmapWrapper = mImageCache.getBitmapFromMemCache(cacheKey);
        if (bitmapWrapper != null) {
            // A hit is shown synchronously, so the callback runs before this method returns and no
            // placeholder is set.
            RecyclingBitmapDrawable drawable = new RecyclingBitmapDrawable(context.getResources(), bitmapWrapper);
            setImageDrawable(view, drawable, callback);
        } else {
            try {
                ImageLoaderTask loader = new ImageLoaderTask(context, view, uriStr, defaultResId, callback);
                // The task is registered before execute so cancelLoad can find it from the start.
                mLoaderTaskMap.put(view, loader);
                loader.execute(mOptions);
            } catch (Exception e) {
                // If execute throws, for example when the executor rejects the task, the entry is
                // dropped so the view maps to no task that never runs.
                mLoaderTaskMap.remove(view);
            }
        }
    }

    public RecyclingBitmapWrapper loadBitmapSync(Context context, String uriStr, boolean useCache) {
        context = context.getApplicationContext();
        RecyclingBitmapWrapper bitmapWrapper = null;

        // With useCache a hit returns the shared cached wrapper and a miss is loaded and stored;
        // without it the memory cache is neither read nor written. Disk and network work run on
        // the calling thread.
        if (useCache) {
            // uriStr must not be null here, because it is the cache key and LruCache.get throws on
            // a null key.
            String cacheKey = getCacheKey(uriStr);
            bitmapWrapper = mImageCache.getBitmapFromMemCache(cacheKey);
            if (bitmapWrapper == null) {
                Bitmap bitmap = loadBitmapImp(context, uriStr, mOptions);
                if (bitmap != null) {
                    bitmapWrapper = new RecyclingBitmapWrapper(bitmap);
                    mImageCache.addBitmapToCache(cacheKey, bitmapWrapper);
                }
            }
        } else {
            Bitmap bitmap = loadBitmapImp(context, uriStr, mOptions);
            if (bitmap != null) {
                bitmapWrapper = new RecyclingBitmapWrapper(bitmap);
            }
        }

        return bitmapWrapper;
    }

    private Bitmap loadBitmapImp(Context context, String imageUrl, Options opt) {
        Bitmap bitmap = null;

        // An empty or null URL yields null without touching disk or network.
        if (!TextUtils.isEmpty(imageUrl)) {
            // The disk file is named from what URLUtil.guessFileName derives from the URL, so URLs
            // that yield the same name share one file in CACHE_DIR.
            String filename = URLUtil.guessFileName(imageUrl, null, null);
            String imagePath = CACHE_DIR + "/" + filename;
            File imageFile = new File(imagePath);

            if (imageFile != null && imageFile.exists()) {
                bitmap = loadBitmapFromLocal(imageFile);
            } else {
                bitmap = loadBitmapFromServer(imageFile, imageUrl);
            }
        }

        return bitmap;
    }

    private Bitmap loadBitmapFromLocal(File imageFile) {
        Bitmap imageBitmap = null;
        FileInputStream input = null;

        try {
            try {
                input = new FileInputStream(imageFile);
                imageBitmap = BitmapFactory.decodeStream(new FlushedInputStream(input));
            } catch (Exception e) {
                // Any exception while opening or decoding deletes the file, so the next load
                // downloads it again.
                imageFile.delete();
            } finally {
                if (input != null) {
                    // An IOException from close is ignored below, and the decoded bitmap is still
                    // returned.
                    input.close();
                }
            }
        } catch (IOException e) {
        }

        return imageBitmap;
    }

    private Bitmap loadBitmapFromServer(File imageFile, String imageUrl) {
        Bitmap bitmap = null;
        InputStream inputStream = null;

        // A new client is made per call and closed in the outer finally on every path, including
        // the early returns.
        final AndroidHttpClient client = AndroidHttpClient.newInstance("Android");
        final HttpGet getRequest = new HttpGet(imageUrl);
        try {
            HttpResponse response = client.execute(getRequest);

            final int statusCode = response.getStatusLine().getStatusCode();
            // Any status other than 200 gives null and writes no file.
            if (statusCode != HttpStatus.SC_OK) {
                return null;
            }

            final HttpEntity entity = response.getEntity();
            if (entity != null) {
                try {
                    inputStream = entity.getContent();

                    bitmap = BitmapFactory.decodeStream(new FlushedInputStream(inputStream));
                    // Content that does not decode writes no file and gives a null result, so a
                    // later load asks the server again.
                    if (bitmap != null) {
                        FileOutputStream out = new FileOutputStream(imageFile);
                        // The file holds a JPEG re-encoding at quality 70, not the downloaded
                        // bytes, so later loads from disk decode that copy, while this call
                        // returns the bitmap decoded from the response.
                        bitmap.compress(CompressFormat.JPEG, 70, out);
                        out.close();
                    }
                } catch (Exception | OutOfMemoryError e) {
                    // A decode or write failure, including running out of memory, gives null; the
                    // finally still closes the stream and consumes the entity.
                    return null;
                } finally {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    entity.consumeContent();
                }
            }
        } catch (Exception e) {
            // Could provide a more explicit error message for IOException
            // or IllegalStateException
            getRequest.abort();
            // This also catches an IOException thrown from the inner finally, so any failure in
            // executing or reading aborts the request and gives null.
            return null;
        } finally {
            client.close();
        }

        return bitmap;
    }

    private void setImageDrawable(IRecyclingView view, RecyclingBitmapDrawable drawable, ImageLoadCallback callback) {
        view.setImageDrawable(drawable);
        if (callback != null) {
            // The callback runs after the view update, so it sees the new drawable.
            callback.onLoadedImage(view);
        }
    }

    private String getCacheKey(String url) {
        // The URL string itself is the memory key, so two spellings of the same address are cached
        // separately.
        return url;
    }

    private class ImageLoaderTask extends AsyncTask<Options, Void, Bitmap> {
        private final Context context;
        private final IRecyclingView view;
        private final String uri;
        private final int defaultResId;
        private final ImageLoadCallback callback;

        public ImageLoaderTask(Context context, IRecyclingView view, String uri, int defaultResId,
                ImageLoadCallback callback) {
            super();
            this.context = context;
            this.view = view;
            this.uri = uri;
            this.defaultResId = defaultResId;
            this.callback = callback;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (defaultResId != -1) {
                // -1 means no placeholder, so the view stays empty after cancelLoad cleared it.
                view.setImageResource(defaultResId);
            }
        }

        @Override
        protected Bitmap doInBackground(Options... args) {
            Bitmap newBitmap = null;

            try {
                // args[0] is the mOptions passed to execute.
                newBitmap = loadBitmapImp(context, uri, args[0]);
            } catch (OutOfMemoryError e) {
                // An OutOfMemoryError that escapes the load, for example from decoding a disk
                // file, gives a null result that onPostExecute ignores.
                Trace.Debug("UriImageLoader:doInBackground: " + e.toString());
            }

            return newBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // The finished task leaves the map, so it no longer holds the view.
            mLoaderTaskMap.remove(view);
            // A missing bitmap leaves the placeholder or empty view as it is.
            if (result == null || result.isRecycled()) {
                return;
            }

            if (!isCancelled()) {
                String cacheKey = getCacheKey(uri);
                RecyclingBitmapWrapper bitmapWrapper = new RecyclingBitmapWrapper(result);
                // The result is cached before it is shown, so the next request for this URL is
                // served from memory without disk or network.
                mImageCache.addBitmapToCache(cacheKey, bitmapWrapper);
                RecyclingBitmapDrawable drawable = new RecyclingBitmapDrawable(context.getResources(), bitmapWrapper);
                setImageDrawable(view, drawable, callback);
            } else {
                result.recycle();
            }
        }
    }
}
