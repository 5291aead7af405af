/*
 * Common base for media records. It holds the media type, fixed at construction, plus an ID, the
 * owning device's UDN, a local-or-remote flag and a server base URL. Subclasses choose the type
 * through the protected constructor.
 */
package com.lge.lgsmartshare.data;

import java.io.Serializable;
import java.net.URI;

public class MetaData implements Serializable {
    //== CONSTANT =========================================================================
    private static final long serialVersionUID = -4683173419169517621L;

    public static final int API_CHECK_UPDATE = 1;

    //== FIELD ============================================================================
    private int mMediaType;
    private long mMediaId;
    private boolean mLocalMedia;
    private String mUDN;
    private String mBaseUrl;

    //== CONSTRUCTOR ======================================================================
    protected MetaData(int mediaType) {
        mMediaType = mediaType;
    }

    //== PUBLIC METHOD ====================================================================
    public int getMediaType() {
        return mMediaType;
    }

    public long getMediaId() {
        return mMediaId;
    }

    public void setMediaId(long mediaId) {
        mMediaId = mediaId;
    }

    public String getUDN() {
        return mUDN;
    }

    /**
     * Same normalization as DeviceItem.setUdn: null is ignored, and other values gain a "uuid:"
     * prefix if it is missing.
     */
    public void setUDN(String UDN) {
        if (UDN != null) {
            String correctUdn = UDN;

            if (!UDN.startsWith("uuid:")) {
                correctUdn = "uuid:" + UDN;
            }
            this.mUDN = correctUdn;
        }
    }

    public boolean isLocalMedia() {
        return mLocalMedia;
    }

    public void setLocalMedia(boolean localMedia) {
        mLocalMedia = localMedia;
    }

    /**
     * Local and remote are one flag seen from two sides, so setRemoteMedia(true) equals
     * setLocalMedia(false).
     */
    public boolean isRemoteMedia() {
        return !mLocalMedia;
    }

    public void setRemoteMedia(boolean remoteMedia) {
        mLocalMedia = !remoteMedia;
    }

    public String getBaseUrl() {
        return mBaseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        // Keeps only the host of the given URL and replaces scheme and port with http and 10123,
        // dropping any path. A null URL throws NullPointerException, and a malformed one throws
        // IllegalArgumentException.
        mBaseUrl = "http://" + URI.create(baseUrl).getHost() + ":10123";
    }
}
