/*
 * Stand-in for the device-control library of the same package (not available); written from the
 * app's calls only.
 */
package com.connectsdk.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A media item to play on a TV: its URL, MIME type, title, description and images. */
public class MediaInfo {
    private final String mUrl;
    private final String mMimeType;
    private final String mTitle;
    private final String mDescription;
    private final List<ImageInfo> mImages = new ArrayList<>();

    public MediaInfo(String url, String mimeType, String title, String description) {
        mUrl = url;
        mMimeType = mimeType;
        mTitle = title;
        mDescription = description;
    }

    public void addImages(ImageInfo... images) {
        mImages.addAll(Arrays.asList(images));
    }

    public String getUrl() {
        return mUrl;
    }

    public String getMimeType() {
        return mMimeType;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public List<ImageInfo> getImages() {
        return mImages;
    }
}
