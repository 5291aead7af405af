package com.lge.lgsmartshare.loader.image;

import net.alralia.image.ImageCache;

/**
 * Implemented by loaders that keep decoded bitmaps in an ImageCache.
 */
public interface IImageLoader {
	public ImageCache getImageCache();
}
