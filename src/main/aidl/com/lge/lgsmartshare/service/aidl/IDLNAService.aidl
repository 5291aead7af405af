package com.lge.lgsmartshare.service.aidl;

import android.os.Bundle;
import com.lge.lgsmartshare.service.aidl.IUPnPDeviceDiscovery;

/**
 * The interface DLNAMediaService hands to DeviceManager when it binds.
 */
interface IDLNAService {
    void registerListener(IUPnPDeviceDiscovery discovery);
    void unregisterListener(IUPnPDeviceDiscovery discovery);
    void renameLocalDevice(String name);
    void restartUPnP();
    // "EXTRA_DEVICE_LIST": the phones found so far, as DeviceItems.
    Bundle getDevices();
    // data holds "EXTRA_DEVICE_NAME", "EXTRA_POSITION" and "EXTRA_MEDIA_LIST"; false if the beam failed.
    boolean sendBeam(String targetUdn, in Bundle data);
    void startContentMediaServer();
    void stopContentMediaServer();
}
