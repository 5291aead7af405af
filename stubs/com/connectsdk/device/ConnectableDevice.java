/*
 * Stand-in for the device-control library of the same package (not available); written from the
 * app's calls only.
 */
package com.connectsdk.device;

import android.os.Handler;
import android.os.Looper;

import com.connectsdk.service.DeviceService;
import com.connectsdk.service.capability.Launcher;
import com.connectsdk.service.capability.VolumeControl;
import com.connectsdk.service.config.ServiceDescription;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/** A TV with the services found for it. Its listeners are called on the main thread. */
public class ConnectableDevice {
    private final String mId;
    private String mIpAddress;
    private String mFriendlyName;
    private String mLastKnownIPAddress;
    private long mLastDetection;
    private boolean mConnected;
    private final List<DeviceService> mServices = new CopyOnWriteArrayList<>();
    private final List<ConnectableDeviceListener> mListeners = new CopyOnWriteArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public ConnectableDevice(ServiceDescription description) {
        mId = UUID.randomUUID().toString();
        mIpAddress = description.getIpAddress();
        mFriendlyName = description.getFriendlyName();
    }

    /** Rebuilds a device written by toJSONObject; its services are not part of it. */
    public ConnectableDevice(JSONObject json) {
        mId = json.optString("id");
        mIpAddress = json.optString("ipAddress", null);
        mFriendlyName = json.optString("friendlyName", null);
        mLastKnownIPAddress = json.optString("lastKnownIPAddress", null);
        mLastDetection = json.optLong("lastDetection");
    }

    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", mId);
            json.put("ipAddress", mIpAddress);
            json.put("friendlyName", mFriendlyName);
            json.put("lastKnownIPAddress", mLastKnownIPAddress);
            json.put("lastDetection", mLastDetection);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    public String getId() {
        return mId;
    }

    public String getFriendlyName() {
        return mFriendlyName;
    }

    public void setIpAddress(String ipAddress) {
        mIpAddress = ipAddress;
    }

    public void setLastDetection(long lastDetection) {
        mLastDetection = lastDetection;
    }

    public void setLastKnownIPAddress(String lastKnownIPAddress) {
        mLastKnownIPAddress = lastKnownIPAddress;
    }

    /** Adds the service, replacing one of the same name (service ID). */
    public void addService(DeviceService service) {
        // Unlike the library, which tells listeners through onCapabilityUpdated when a service is
        // added, this stub sends no event.
        DeviceService old = getServiceByName(service.getServiceDescription().getServiceID());
        if (old != null) {
            mServices.remove(old);
        }
        mServices.add(service);
    }

    /** The service whose description has this service ID ("DLNA", "webOS TV"), or null. */
    public DeviceService getServiceByName(String name) {
        for (DeviceService service : mServices) {
            if (name.equals(service.getServiceDescription().getServiceID())) {
                return service;
            }
        }
        return null;
    }

    public Launcher getLauncher() {
        for (DeviceService service : mServices) {
            if (service instanceof Launcher) {
                return (Launcher) service;
            }
        }
        return null;
    }

    public VolumeControl getVolumeControl() {
        for (DeviceService service : mServices) {
            if (service instanceof VolumeControl) {
                return (VolumeControl) service;
            }
        }
        return null;
    }

    public void addListener(ConnectableDeviceListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeListener(ConnectableDeviceListener listener) {
        mListeners.remove(listener);
    }

    public boolean isConnected() {
        return mConnected;
    }

    /** The services need no pairing or session, so the device is ready at once (reported posted). */
    public void connect() {
        mConnected = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mConnected) {
                    for (ConnectableDeviceListener listener : mListeners) {
                        listener.onDeviceReady(ConnectableDevice.this);
                    }
                }
            }
        });
    }

    /** Ends what the services keep running (state polling) and reports the disconnect. */
    public void disconnect() {
        mConnected = false;
        for (DeviceService service : mServices) {
            service.disconnect();
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (ConnectableDeviceListener listener : mListeners) {
                    listener.onDeviceDisconnected(ConnectableDevice.this);
                }
            }
        });
    }
}
