/*
 * Stand-in for the device-control library of the same package (not available); written from the
 * app's calls only.
 */
package com.connectsdk.discovery;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.discovery.provider.SSDPDiscoveryProvider;
import com.connectsdk.service.DeviceService;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the TVs the app hands it (handleDeviceAdd/Remove/Clear) and tells its listeners, always on
 * the main thread. It runs no discovery of its own: the app's UPnP control point finds the TVs.
 */
public class DiscoveryManager {
    public enum PairingLevel {
        OFF
    }

    private static DiscoveryManager sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /** Touched on the main thread only. */
    private final List<ConnectableDevice> mDevices = new ArrayList<>();
    private final List<DiscoveryManagerListener> mListeners = new ArrayList<>();

    private DiscoveryManager() {
    }

    public static synchronized void init(Context context) {
        sInstance = new DiscoveryManager();
    }

    public static synchronized DiscoveryManager getInstance() {
        if (sInstance == null) {
            // The library throws an Error here, whereas this stub throws an IllegalStateException,
            // which a catch of Exception would take.
            throw new IllegalStateException("DiscoveryManager.init was not called");
        }
        return sInstance;
    }

    /** All TV services are found by the app's control point, so there is nothing to set up. */
    public void registerDeviceService(Class<? extends DeviceService> deviceClass,
            Class<SSDPDiscoveryProvider> discoveryClass) {
    }

    /** No service asks for pairing, so there is nothing to set. */
    public void setPairingLevel(PairingLevel pairingLevel) {
    }

    /** Nothing to stop, as no discovery runs here; known TVs stay, as the app still holds them. */
    public void onDestroy() {
    }

    /** Adds a listener (main thread); the TVs already known are then reported to it as added. */
    public void addListener(final DiscoveryManagerListener listener) {
        if (mListeners.contains(listener)) {
            return;
        }
        mListeners.add(listener);
        // The library reports known devices to a new listener at once, inside addListener. Here
        // they arrive in a later main-thread pass, and not at all if the listener is removed
        // first.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListeners.contains(listener)) {
                    for (ConnectableDevice device : new ArrayList<>(mDevices)) {
                        listener.onDeviceAdded(DiscoveryManager.this, device);
                    }
                }
            }
        });
    }

    public void removeListener(DiscoveryManagerListener listener) {
        mListeners.remove(listener);
    }

    /** A new TV is reported as added, a known one as updated. Any thread. */
    public void handleDeviceAdd(final ConnectableDevice device) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                boolean known = mDevices.contains(device);
                if (!known) {
                    mDevices.add(device);
                }
                for (DiscoveryManagerListener listener : new ArrayList<>(mListeners)) {
                    if (known) {
                        listener.onDeviceUpdated(DiscoveryManager.this, device);
                    } else {
                        listener.onDeviceAdded(DiscoveryManager.this, device);
                    }
                }
            }
        });
    }

    public void handleDeviceRemove(final ConnectableDevice device) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mDevices.remove(device)) {
                    for (DiscoveryManagerListener listener : new ArrayList<>(mListeners)) {
                        listener.onDeviceRemoved(DiscoveryManager.this, device);
                    }
                }
            }
        });
    }

    /** Forgets all TVs, reporting each as removed. */
    public void handleDeviceClear() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                List<ConnectableDevice> devices = new ArrayList<>(mDevices);
                mDevices.clear();
                for (ConnectableDevice device : devices) {
                    for (DiscoveryManagerListener listener : new ArrayList<>(mListeners)) {
                        listener.onDeviceRemoved(DiscoveryManager.this, device);
                    }
                }
            }
        });
    }
}
