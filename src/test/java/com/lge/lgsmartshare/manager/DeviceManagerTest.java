/*
 * Tests DeviceManager against a fake IDLNAService that Robolectric hands back when anything binds
 * to DLNAMediaService. The helper bind registers that fake, which serves a Bundle of known phones
 * under EXTRA_DEVICE_LIST and refuses every beam, and then calls initDeviceList. Each test then
 * calls registServiceBind and idles the main looper so the bind's connection callback has run
 * before anything is checked. All tests share the one DeviceManager returned by getInstance.
 */
package com.lge.lgsmartshare.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Bundle;
import android.os.Looper;

import com.lge.lgsmartshare.data.DeviceItem;
import com.lge.lgsmartshare.service.DLNAMediaService;
import com.lge.lgsmartshare.service.aidl.IDLNAService;
import com.lge.lgsmartshare.service.aidl.IUPnPDeviceDiscovery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DeviceManagerTest {
    /** The bound service: it knows the given phones, and no beam reaches a phone. */
    private static DeviceManager bind(DeviceItem... known) {
        Application app = RuntimeEnvironment.getApplication();
        Bundle devices = new Bundle();
        // putParcelableArrayList takes an ArrayList, so the varargs are copied into one; bind()
        // with no phones gives an empty list.
        devices.putParcelableArrayList("EXTRA_DEVICE_LIST", new ArrayList<>(Arrays.asList(known)));
        // Registered before any bind, so the later registServiceBind is connected to this fake
        // rather than to a real DLNAMediaService.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DLNAMediaService.class),
                new IDLNAService.Stub() {
                    public void registerListener(IUPnPDeviceDiscovery discovery) { }
                    public void unregisterListener(IUPnPDeviceDiscovery discovery) { }
                    public void renameLocalDevice(String name) { }
                    public void restartUPnP() { }
                    public Bundle getDevices() { return devices; }
                    // Always false, so every beam the manager sends through this fake fails.
                    public boolean sendBeam(String targetUdn, Bundle data) { return false; }
                    public void startContentMediaServer() { }
                    public void stopContentMediaServer() { }
                });
        DeviceManager deviceManager = DeviceManager.getInstance();
        deviceManager.initDeviceList(app);
        return deviceManager;
    }

    /** A beam the service could not deliver is reported as failed, so the player says so. */
    @Test
    public void failedBeamIsReportedAsFailed() throws Exception {
        DeviceManager deviceManager = bind();
        deviceManager.registServiceBind();
        // Idling the main looper delivers the connection callback posted by the bind; without it
        // the manager could still lack the service when sendBeamMedia runs.
        shadowOf(Looper.getMainLooper()).idle();

        BlockingQueue<Boolean> results = new LinkedBlockingQueue<>();
        // The callback may fire on another thread, so results go through a blocking queue. The
        // poll waits up to 5 s, and a timeout returns null, which also fails the equality.
        deviceManager.sendBeamMedia("uuid:gone", new ArrayList<>(), 0, results::add);
        assertEquals(Boolean.FALSE, results.poll(5, TimeUnit.SECONDS));
    }

    /** A phone the service found before the bind reaches the observers (the main screen's tabs). */
    @Test
    public void phoneFoundBeforeTheBindReachesTheObservers() {
        DeviceManager deviceManager = bind(DeviceItem.newRemoteDeviceItem("uuid:early", "127.0.0.2", "Model", "Phone B"));
        BlockingQueue<String> added = new LinkedBlockingQueue<>();
        deviceManager.registObserver(new DeviceManager.DeviceManagerObserver() {
            public void onAddDevice(String udn) { added.add(udn); }
            public void onRemoveDevice(String udn) { }
            public void onClearDevices() { }
            public void onChangedDevices() { }
        });
        deviceManager.registServiceBind();
        // The poll below does not wait, so onAddDevice must already have run on the main looper
        // during this idle.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("uuid:early", added.poll());
    }

    /** A phone found while a screen walks the device list leaves that walk whole. */
    @Test
    public void phoneFoundWhileTheListIsWalkedLeavesTheWalkWhole() {
        DeviceManager deviceManager = bind();
        // The iterator is taken before the add. With no phones given it still yields two items,
        // while the list read afterwards has three. So a walk begun earlier neither sees a later
        // add nor throws on next.
        Iterator<DeviceItem> walk = deviceManager.getDevices().iterator();
        deviceManager.addDeviceItem(DeviceItem.newRemoteDeviceItem("uuid:late", "127.0.0.2", "Model", "Phone B"));
        walk.next();
        walk.next();
        assertFalse(walk.hasNext());
        assertEquals(3, deviceManager.getDevices().size());
    }
}
