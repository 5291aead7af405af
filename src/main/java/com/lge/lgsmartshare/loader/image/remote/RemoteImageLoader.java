/*
 * Single shared loader for full images and thumbnails, created when the class loads. It takes its
 * cache from SharedImageCache but passes false to the base class, so the memory cache is never
 * read or written and only thumbnail files on disk are reused.
 */
package com.lge.lgsmartshare.loader.image.remote;

import com.lge.lgsmartshare.constant.MediaConstant;
import com.lge.lgsmartshare.data.MetaData;
import com.lge.lgsmartshare.loader.image.SharedImageCache;
import com.lge.lgsmartshare.utils.Utils;

import net.alralia.image.ImageCache;

public class RemoteImageLoader extends BaseRemoteImageLoader {

    private static final RemoteImageLoader sInstance
            = new RemoteImageLoader();

    private RemoteImageLoader() {
        super(false);
    }

    public static RemoteImageLoader getInstance() {
        return sInstance;
    }

    @Override
    public ImageCache getImageCache() {
        return SharedImageCache.getImageCache();
    }

    @Override
    protected String getImageUri(MetaData metaData) {
        // An image loads the full remote URI; any other type loads the thumbnail URI.
        return (metaData.getMediaType() == MediaConstant.MEDIA_TYPE_IMAGE) ? Utils.getRemoteUri(metaData) : Utils.getRemoteThumbnailUri(metaData);
    }
}
