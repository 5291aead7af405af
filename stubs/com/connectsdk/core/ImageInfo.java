/*
 * Stand-in for the device-control library of the same package (not available); written from the
 * app's calls only.
 */
package com.connectsdk.core;

/** An image (thumbnail or album art) sent along with a media item. */
public class ImageInfo {
    public enum ImageType {
        Thumb, Album_Art
    }

    private final String mUrl;
    /**
     * These are stored but never read, since the library class's getters for type, width and
     * height are absent here.
     */
    private ImageType mType;
    private int mWidth;
    private int mHeight;

    public ImageInfo(String url) {
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setType(ImageType type) {
        mType = type;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public void setHeight(int height) {
        mHeight = height;
    }
}
