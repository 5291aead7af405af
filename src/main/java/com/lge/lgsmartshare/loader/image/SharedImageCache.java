/*
 * Holds two process-wide ImageCache instances, built once when the class loads, so every loader
 * that returns one of them shares the same cached bitmaps.
 */
package com.lge.lgsmartshare.loader.image;

import net.alralia.image.ImageCache;

public class SharedImageCache {
	private static final ImageCache sThumbnailImageCache;
	private static final ImageCache sImageCache;
	static {
		sThumbnailImageCache = new ImageCache(.2f);
		sImageCache = new ImageCache(.2f);
	}
	
	public static ImageCache getThumbnailImageCache() {
		return sThumbnailImageCache;
	}
	
	public static ImageCache getImageCache() {
		return sImageCache;
	}
}
