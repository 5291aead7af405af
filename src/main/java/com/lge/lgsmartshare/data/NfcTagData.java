/*
 * Holds one NFC tag's ID, device ID and MIME type. All three are set in the constructor, and the
 * class has no setters.
 */
package com.lge.lgsmartshare.data;

public class NfcTagData {
    //== FIELD ============================================================================
    private String mId;
    private String mDeviceId;
    private String mMimeType;

    //== CONSTRUCTOR ======================================================================
    public NfcTagData(String id, String deviceId, String mimeType) {
        // Values are stored as given, nulls included, with no validation.
        mId = id;
        mDeviceId = deviceId;
        mMimeType = mimeType;
    }

    //== PUBLIC METHOD ====================================================================
    public String getId() {
        return mId;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public String getMimeType() {
        return mMimeType;
    }
}
