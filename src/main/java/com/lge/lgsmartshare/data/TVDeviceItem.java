/*
 * Wraps a Connect SDK device so it can travel in a Parcel. The device is flattened to its JSON
 * text on writing and rebuilt as a ConnectableDevice from that text on reading.
 */
package com.lge.lgsmartshare.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.connectsdk.device.ConnectableDevice;

import org.json.JSONException;
import org.json.JSONObject;

public class TVDeviceItem implements Parcelable {

    public static final Creator<TVDeviceItem> CREATOR = new Creator<TVDeviceItem>() {
        @Override
        public TVDeviceItem createFromParcel(Parcel in) {
            return new TVDeviceItem(in);
        }

        @Override
        public TVDeviceItem[] newArray(int size) {
            return new TVDeviceItem[size];
        }
    };
    private ConnectableDevice device;

    public int describeContents() {
        return 0;
    }

    public TVDeviceItem(ConnectableDevice device) {
        this.device = device;
    }

    /**
     * If the text fails to parse, the JSONException is caught and device stays null, so getDevice
     * can then return null.
     */
    public TVDeviceItem(Parcel data) {
        String json = data.readString();
        try {
            this.device = new ConnectableDevice(new JSONObject(json));
        } catch (JSONException e) {
        }
    }

    public void writeToParcel(Parcel dest, int flags) {
        // The device must be set before parceling, since toJSONObject is called on it directly.
        dest.writeString(this.device.toJSONObject().toString());
    }

    public ConnectableDevice getDevice() {
        return device;
    }

}
