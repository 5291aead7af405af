package com.lge.lgsmartshare.service.aidl;

import com.lge.lgsmartshare.data.DeviceItem;

/**
 * Device events DLNAMediaService pushes to DeviceManager.
 */
interface IUPnPDeviceDiscovery {
    void onAddDevice(in DeviceItem deviceItem);
    void onRemoveDevice(in DeviceItem deviceItem);
    void onClearDevice();
    // desc is the device's description (location) URL, st the service type that was found.
    void onAddTVDevice(String ipAddress, String desc, String st);
    void onRemoveTVDevice(String ipAddress);
}
