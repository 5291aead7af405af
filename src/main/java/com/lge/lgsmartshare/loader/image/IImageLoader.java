/*
 * Contract shared by the image loaders: loadBitmap fills a recycling view from a MetaData item,
 * getImageCache names the backing cache, and release ends the loader's work.
 */
package com.lge.lgsmartshare.loader.image;

import android.content.Context;

import com.lge.lgsmartshare.data.MetaData;

import net.alralia.image.ImageCache;
import net.alralia.image.loader.ImageLoadCallback;
import net.alralia.image.widget.IRecyclingView;

public interface IImageLoader {
	public ImageCache getImageCache();

	public void release();

	public void loadBitmap(Context context, IRecyclingView view, MetaData metaData,
			Integer defaultBitmapResId, ImageLoadCallback callback);
}
