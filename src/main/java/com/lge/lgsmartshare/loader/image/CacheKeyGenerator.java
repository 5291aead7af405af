/*
 * Builds the cache key for a bitmap by joining the loader's toString, the UDN, the media type and
 * the media id, each followed by the divider. The loaders shown keep Object's toString, so each
 * loader instance gets its own set of keys.
 */
package com.lge.lgsmartshare.loader.image;

import com.lge.lgsmartshare.data.MetaData;

public class CacheKeyGenerator {
	private static final String DIVIDER = "--****--";
	
	private CacheKeyGenerator()	{
		// do nothing
	}
	
	public static String getCacheKey(IImageLoader loader, MetaData data) {
		String udn = data.getUDN();
		int mediaType = data.getMediaType();
		long mediaId = data.getMediaId();
		StringBuilder keyBuilder = new StringBuilder();
		keyBuilder.append(loader.toString()).append(DIVIDER).append(udn).append(DIVIDER).append(mediaType).append(DIVIDER).append(mediaId).append(DIVIDER);
		return keyBuilder.toString();
	}
}
