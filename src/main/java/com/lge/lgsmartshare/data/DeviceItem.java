/*
 * Represents one entry in the device list: the phone itself, a discovered UPnP device, or a pseudo
 * entry standing for all devices, with mDeviceType deciding which. Factory methods set the type
 * and fill fields from their source. The getters that take a Context resolve names per type,
 * reading preferences for the local device and a string resource for the all-devices entry. UDNs
 * set through setUdn get a "uuid:" prefix, so equals can compare them directly.
 */
package com.lge.lgsmartshare.data;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.lge.lgsmartshare.R;
import com.lge.lgsmartshare.preferences.DevicePreferences;
import com.lge.lgsmartshare.utils.SmartShareUtils;

import java.net.URI;

import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.LocalHostManager;

/**
 * DeviceItem
 *
 * <p/>
 * This class define device item entity which can access current device(my device) and remote device(other device) </br>
 * it can represent   - <strong>current device</strong> : same as my device type</br>
 * -- <strong>remote device</strong> : discovered UPnP device
 */
public class DeviceItem implements Parcelable {
    //== CONSTANT =========================================================================
    public static final int TYPE_ALL = 1;
    public static final int TYPE_LOCAL_DEVICE = 2;
    public static final int TYPE_REMOTE_DEVICE = 3;

    /**
     * Rebuilds items through the private Parcel constructor, which reads fields in the same order
     * writeToParcel writes them.
     */
    public static final Parcelable.Creator<DeviceItem> CREATOR = new Parcelable.Creator<DeviceItem>() {
        public DeviceItem createFromParcel(Parcel source) {
            return new DeviceItem(source);
        }

        public DeviceItem[] newArray(int size) {
            return new DeviceItem[size];
        }
    };

    //== FIELD ============================================================================
    private int mDeviceType;
    /**
     * Carries a "uuid:" prefix when set through setUdn. It stays null for the all-devices entry,
     * whose factory never sets it.
     */
    private String mUdn;
    private String mDisplayName;
    private String mModelName;
    /**
     * Host part only, with no scheme or port; getServerAddress adds both.
     */
    private String mIPAddress;
    private boolean mDeviceSubscribe;

    //== CONSTRUCTOR ======================================================================
    private DeviceItem() {
    }

    //== PUBLIC METHOD ====================================================================
    public static DeviceItem newRemoteDeviceItem(String udn, String ipAddress, String model, String displayName) {
        // Builds a remote entry from plain values, without a UPnP Device object. A null udn leaves
        // the UDN null.
        DeviceItem newDeviceItem = new DeviceItem();
        newDeviceItem.setDeviceType(TYPE_REMOTE_DEVICE);
        newDeviceItem.setUdn(udn);
        newDeviceItem.setModelName(model);
        newDeviceItem.setDisplayName(displayName);
        newDeviceItem.setIPAddress(ipAddress);

        return newDeviceItem;
    }

    public static DeviceItem newHomeDeviceItem(Context context) {
        DeviceItem newDeviceItem = new DeviceItem();
        // The all-devices entry gets no UDN or IP address, so equals on it falls back to identity
        // comparison.
        newDeviceItem.setDeviceType(TYPE_ALL);
        newDeviceItem.setModelName(context.getString(R.string.text_all_device));
        newDeviceItem.setDisplayName(context.getString(R.string.text_all_device));

        return newDeviceItem;
    }

    public static DeviceItem newLocalDeviceItem(Context context) {
        DeviceItem newDeviceItem = new DeviceItem();
        newDeviceItem.setDeviceType(TYPE_LOCAL_DEVICE);
        // The names are copied from DevicePreferences here, but the Context-taking getters reread
        // them on each call, so later preference edits still show.
        newDeviceItem.setUdn(SmartShareUtils.getLocalUDN().getIdentifierString());
        newDeviceItem.setModelName(DevicePreferences.getInstance().getModelName(context));
        newDeviceItem.setDisplayName(DevicePreferences.getInstance().getDisplayName(context));
        newDeviceItem.setIPAddress(LocalHostManager.getInstance().getLocalIPAddress());

        return newDeviceItem;
    }

    public static DeviceItem newDeviceItem(Device device) {
        DeviceItem newDeviceItem = new DeviceItem();
        newDeviceItem.setDeviceType(TYPE_REMOTE_DEVICE);
        newDeviceItem.setUdn(device.getUDN());
        newDeviceItem.setModelName(device.getModelName());
        newDeviceItem.setDisplayName(device.getFriendlyName());
        // Keeps only the host of the device's location URL and drops scheme, port and path. A
        // malformed location makes URI.create throw IllegalArgumentException, and a location
        // without a host gives a null IP.
        newDeviceItem.setIPAddress(URI.create(device.getLocation()).getHost());

        return newDeviceItem;
    }

    public boolean isMyDevice() {
        return (TYPE_LOCAL_DEVICE == mDeviceType);
    }

    public boolean isHomeDevice() {
        return (TYPE_ALL == mDeviceType);
    }

    public boolean isRemoteDevice() {
        return (TYPE_REMOTE_DEVICE == mDeviceType);
    }

    public int getDeviceType() {
        return mDeviceType;
    }

    public void setDeviceType(int deviceType) {
        this.mDeviceType = deviceType;
    }

    /**
     * Picks the name by type: preferences for the local device, the stored field for remote ones,
     * and a string resource for the all-devices entry. Any other type value yields null.
     */
    public String getDisplayName(Context context) {
        String displayName = null;
        switch (mDeviceType) {
            case TYPE_LOCAL_DEVICE: {
                displayName = DevicePreferences.getInstance().getDisplayName(context);
            }
            break;
            case TYPE_REMOTE_DEVICE: {
                displayName = mDisplayName;
            }
            break;
            case TYPE_ALL: {
                displayName = context.getString(R.string.text_all_device);
            }
            break;
        }
        return displayName;
    }

    /**
     * Same per-type resolution as getDisplayName(Context), applied to the model name.
     */
    public String getModelName(Context context) {
        String modelName = null;
        switch (mDeviceType) {
            case TYPE_LOCAL_DEVICE: {
                modelName = DevicePreferences.getInstance().getModelName(context);
            }
            break;
            case TYPE_REMOTE_DEVICE: {
                modelName = mModelName;
            }
            break;
            case TYPE_ALL: {
                modelName = context.getString(R.string.text_all_device);
            }
            break;
        }
        return modelName;
    }

    /**
     * A null argument is ignored and the previous UDN is kept. "1234" becomes "uuid:1234", while
     * "uuid:1234" is stored unchanged, so both forms compare equal afterwards.
     */
    public void setUdn(String udn) {
        if (udn != null) {
            String correctUdn = udn;

            if (!udn.startsWith("uuid:")) {
                correctUdn = "uuid:" + udn;
            }
            this.mUdn = correctUdn;
        }
    }

    public String getUdn() {
        return mUdn;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public void setDisplayName(String displayName) {
        this.mDisplayName = displayName;
    }

    public String getModelName() {
        return mModelName;
    }

    public void setModelName(String modelName) {
        this.mModelName = modelName;
    }

    public String getIPAddress() {
        return mIPAddress;
    }

    public void setIPAddress(String ipAddress) {
        mIPAddress = ipAddress;
    }

    /**
     * Joins the stored IP with the http scheme and the fixed port 10123; with no IP set, the host
     * part reads "null".
     */
    public String getServerAddress() {
        return "http://" + mIPAddress + ":10123";
    }

    public boolean isDeviceSubscribe() {
        return mDeviceSubscribe;
    }

    public void setDeviceSubscribe(boolean deviceSubscribe) {
        mDeviceSubscribe = deviceSubscribe;
    }

    /**
     * Items match by UDN, and an item also equals a String holding its prefixed UDN. When this
     * item has no UDN, the check falls back to Object identity.
     */
    @Override
    public boolean equals(Object o) {
        if (o != null) {
            if (o instanceof DeviceItem) {
                if (this.getUdn() != null) {
                    DeviceItem deviceItem = (DeviceItem) o;
                    return this.getUdn().equals(deviceItem.getUdn());
                }
            } else if (o instanceof String) {
                return o.equals(this.getUdn());
            }
        }
        return super.equals(o);
    }

    //== IMPLEMENTED INTERFACE ============================================================
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the Parcel constructor exactly, so a new field has to go
        // at the same position in both.
        dest.writeInt(this.mDeviceType);
        dest.writeString(this.mUdn);
        dest.writeString(this.mDisplayName);
        dest.writeString(this.mModelName);
        dest.writeString(this.mIPAddress);
        // The flag travels as one byte, 1 for true and 0 for false. Reading treats any nonzero
        // byte as true.
        dest.writeByte(mDeviceSubscribe ? (byte) 1 : (byte) 0);
    }

    /**
     * Used only by CREATOR; reads the six values back in write order.
     */
    private DeviceItem(Parcel in) {
        this.mDeviceType = in.readInt();
        this.mUdn = in.readString();
        this.mDisplayName = in.readString();
        this.mModelName = in.readString();
        this.mIPAddress = in.readString();
        this.mDeviceSubscribe = in.readByte() != 0;
    }
}
