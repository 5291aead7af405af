/*
 * Runs the common load path for local-media loaders. loadBitmap checks the memory cache under a
 * CacheKeyGenerator key; on a miss it starts an AsyncTask that calls the subclass's onLoadBitmap
 * off the main thread, then caches the result and sets it on the view. Each view has at most one
 * pending task in a map, so a new request for that view cancels the old one. loadBitmapSync
 * follows the same cache-then-load path on the calling thread.
 */
package com.lge.lgsmartshare.loader.image.local;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.lge.lgsmartshare.data.MetaData;
import com.lge.lgsmartshare.loader.image.CacheKeyGenerator;
import com.lge.lgsmartshare.loader.image.IImageLoader;

import java.util.HashMap;
import java.util.Set;

import net.alralia.image.ImageCache;
import net.alralia.image.RecyclingBitmapDrawable;
import net.alralia.image.RecyclingBitmapWrapper;
import net.alralia.image.loader.ImageLoadCallback;
import net.alralia.image.widget.IRecyclingView;

public abstract class BaseLocalImageLoader implements IImageLoader {
	protected boolean isNewCacheUse = false;
	private boolean isCacheUsed;
	/**
	 * Holds the pending task for each view; a later put for the same view replaces the entry, and
	 * cancelLoad removes and cancels it.
	 */
	private HashMap<IRecyclingView, ImageLoaderTask> mLoaderTaskMap = new HashMap<IRecyclingView, ImageLoaderTask>();
	/**
	 * Set during construction, before the subclass constructor runs, so getImageCache must not
	 * rely on subclass instance fields. It may return null when caching is off, because this field
	 * is read only when isCacheUsed is true.
	 */
	private ImageCache mImageCache = getImageCache();

	protected BaseLocalImageLoader(boolean useCache) {
		isCacheUsed = useCache;
	}

	public void release() {
		Set<IRecyclingView> keySet = mLoaderTaskMap.keySet();
		for (IRecyclingView keyView : keySet) {
			ImageLoaderTask loader = mLoaderTaskMap.get(keyView);
			if (loader != null && !loader.isCancelled()) {
				loader.cancel(true);
			}
			keyView.setImageDrawable(null);
		}
		mLoaderTaskMap.clear();

		if (isCacheUsed) {
			mImageCache.clearCache();
		}
	}

	public void cancelLoad(IRecyclingView view) {
		AsyncTask<?, ?, ?> loader = mLoaderTaskMap.remove(view);
		if (loader != null && !loader.isCancelled()) {
			loader.cancel(true);
		}
	}

	protected abstract Bitmap onLoadBitmap(Context context, MetaData data);

	public void loadBitmap(Context context, IRecyclingView view,
			MetaData data, Integer defaultResId, ImageLoadCallback callback) {
		String cacheKey = CacheKeyGenerator.getCacheKey(this, data);

		// Cancels the view's earlier request first, so a recycled view cannot later receive a
		// bitmap loaded for its previous item.
		cancelLoad(view);

		RecyclingBitmapWrapper value = null;
		if (isCacheUsed) {
			value = mImageCache.getBitmapFromMemCache(cacheKey);
		}

		// A cache hit is applied at once on the calling thread, and no placeholder is shown.
		if (value != null) {
			RecyclingBitmapDrawable drawable = new RecyclingBitmapDrawable(
					context.getResources(), value);
			setImageDrawable(view, drawable, callback);
		} else {
			try {
				ImageLoaderTask loader = new ImageLoaderTask(context, view,
						data, defaultResId, callback);
				mLoaderTaskMap.put(view, loader);
				loader.execute();
			} catch (Exception e) {
				mLoaderTaskMap.remove(view);
			}
		}

	}

	/**
	 * Returns a drawable for data on the calling thread, or null when onLoadBitmap yields no
	 * bitmap; a newly loaded bitmap is cached only when caching is on.
	 */
	public RecyclingBitmapDrawable loadBitmapSync(Context context, MetaData data) {
		String cacheKey = CacheKeyGenerator.getCacheKey(this, data);

		RecyclingBitmapWrapper value = null;
		RecyclingBitmapDrawable drawable = null;

		if (isCacheUsed) {
			value = mImageCache.getBitmapFromMemCache(cacheKey);
		}

		if (value != null) {
			drawable = new RecyclingBitmapDrawable(context.getResources(),
					value);
		} else {
			Bitmap bitmap = onLoadBitmap(context, data);

			if (bitmap != null) {
				value = new RecyclingBitmapWrapper(bitmap);

				if (isCacheUsed) {
					mImageCache.addBitmapToCache(cacheKey, value);
				}

				drawable = new RecyclingBitmapDrawable(context.getResources(),
						value);
			}
		}

		return drawable;
	}

	private void setImageDrawable(IRecyclingView view,
			RecyclingBitmapDrawable drawable, ImageLoadCallback callback) {
		view.setImageDrawable(drawable);
		if (callback != null) {
			callback.onLoadedImage(view);
		}
	}

	private class ImageLoaderTask extends AsyncTask<Void, Void, Bitmap> {
		private final Context context;
		private final IRecyclingView view;
		private final MetaData data;
		private final Integer defaultResId;
		private final ImageLoadCallback callback;

		public ImageLoaderTask(Context context, IRecyclingView view,
				MetaData data, Integer defaultResId, ImageLoadCallback callback) {
			super();

			this.context = context;
			this.view = view;
			this.data = data;
			this.defaultResId = defaultResId;
			this.callback = callback;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The placeholder is shown only when a resource id was given; otherwise the view keeps
			// its current image until the load ends.
			if (defaultResId != null) {
				view.setImageResource(defaultResId);
			}
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			Bitmap newBitmap = null;

			try {
				newBitmap = onLoadBitmap(context, data);
			} catch (OutOfMemoryError e) {
				System.gc();
			}

			return newBitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			if (result != null && !result.isRecycled()) {
				if (isCancelled()) {
					result.recycle();
				} else {
					// Recomputes the same key that loadBitmap used, so a later request for the
					// same loader and item hits the cache.
					String cacheKey = CacheKeyGenerator.getCacheKey(
							BaseLocalImageLoader.this, data);

					RecyclingBitmapWrapper value = new RecyclingBitmapWrapper(
							result);
					if (isCacheUsed) {
						mImageCache.addBitmapToCache(cacheKey, value);
					}

					RecyclingBitmapDrawable drawable = new RecyclingBitmapDrawable(
							context.getResources(), value);
					setImageDrawable(view, drawable, callback);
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
}
