/*
 * Holds one download's key, target path, URL and optional length for XCMultiDownloadManager; the
 * URL may start null and be set later by the delegate's pre-execute hook.
 */
package com.lge.lgcloud.sdk.updown.download.data;

/**
 * One file to download from its URL to a local path. The object is the caller's own (the
 * storage path for LGCDownloader); the file length, when known, is the total for progress.
 */
public class XCDownloadData {
    private String mKey;
    private String mPath;
    private String mUrl;
    private Object mObject;
    /**
     * Zero until set; only a value above zero is used as the progress total, otherwise the
     * server's length is.
     */
    private long mFileLength;

    public XCDownloadData(String key, String path, String url) {
        mKey = key;
        mPath = path;
        mUrl = url;
    }

    public String getKey() {
        return mKey;
    }

    public String getPath() {
        return mPath;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public Object getObject() {
        return mObject;
    }

    public void setObject(Object object) {
        mObject = object;
    }

    public long getFileLength() {
        return mFileLength;
    }

    public void setFileLength(long fileLength) {
        mFileLength = fileLength;
    }
}
