/*
 * Mutable record of a remote device's name, UDN and a progress status, filled through setters.
 */
package com.lge.lgsmartshare.data;

public class RemoteDevice {
    //== CONSTANT =========================================================================
    public static final int STATUS_FIND_DEVICE = 1;
    /**
     * A new object's status is 0, which matches none of these constants until setStatus is called.
     */
    public static final int STATUS_CHECK_REVISION = 2;
    public static final int STATUS_LOADED_CONTENT = 3;

    //== FIELD ============================================================================
    private String mDisplayName;
    private String mUdn;
    private int mStatus;

    //== PUBLIC METHOD ====================================================================
    public String getUdn() {
        return mUdn;
    }

    public void setUdn(String udn) {
        // Stored as given: unlike DeviceItem, no "uuid:" prefix is added, so UDNs from the two
        // classes can differ in form.
        mUdn = udn;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public void setDisplayName(String displayName) {
        mDisplayName = displayName;
    }
}
