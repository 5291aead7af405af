/*
 * Single shared thumbnail loader, created when the class loads. It enables the memory cache using
 * SharedImageCache's thumbnail cache, so release clears that shared cache, and it always fetches
 * the item's remote thumbnail URI.
 */
package com.lge.lgsmartshare.loader.image.remote;

import com.lge.lgsmartshare.data.MetaData;
import com.lge.lgsmartshare.loader.image.SharedImageCache;
import com.lge.lgsmartshare.utils.Utils;

import net.alralia.image.ImageCache;

public class RemoteThumbnailLoader extends BaseRemoteImageLoader {

    private static final RemoteThumbnailLoader sInstance
            = new RemoteThumbnailLoader();

    private RemoteThumbnailLoader() {
        super(true);
    }

    public static RemoteThumbnailLoader getInstance() {
        return sInstance;
    }

    @Override
    public ImageCache getImageCache() {
        return SharedImageCache.getThumbnailImageCache();
    }

    @Override
    protected String getImageUri(MetaData metaData) {
        return Utils.getRemoteThumbnailUri(metaData);
    }
}
