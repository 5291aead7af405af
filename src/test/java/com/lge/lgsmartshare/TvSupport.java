package com.lge.lgsmartshare;

import android.database.Cursor;
import android.database.MatrixCursor;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.discovery.DiscoveryManagerListener;
import com.connectsdk.service.command.ServiceCommandError;
import com.lge.lgsmartshare.manager.DeviceManager;
import com.lge.lgsmartshare.service.aidl.IUPnPDeviceDiscovery;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import standin.TvRenderer;

/** For the TV tests: the TV stand-in found as the app finds it, and MediaStore rows. */
public final class TvSupport {
    private TvSupport() {
    }

    /**
     * Reports the TV's two root devices to DeviceManager as DLNAMediaService does on an SSDP sighting
     * (after forgetting TVs of earlier tests), and returns the device DiscoveryManager then offers.
     */
    public static ConnectableDevice discover(AppDriver phone, TvRenderer tv) throws Exception {
        DeviceManager.getInstance().clearDeviceItem();
        Field field = DeviceManager.class.getDeclaredField("mUPnPDeviceDiscoveryListener");
        field.setAccessible(true);
        IUPnPDeviceDiscovery service = (IUPnPDeviceDiscovery) field.get(DeviceManager.getInstance());
        service.onAddTVDevice("127.0.0.1", tv.getRendererUrl(), TvRenderer.RENDERING_CONTROL);
        service.onAddTVDevice("127.0.0.1", tv.getSecondScreenUrl(), TvRenderer.SECOND_SCREEN);
        List<ConnectableDevice> found = offeredTvs();
        phone.until(() -> !found.isEmpty(), 5000);
        return found.get(0);
    }

    /** The TVs DiscoveryManager offers to its listeners (as to the share lists) from now on. */
    public static List<ConnectableDevice> offeredTvs() {
        final List<ConnectableDevice> found = new ArrayList<>();
        DiscoveryManager.getInstance().addListener(new DiscoveryManagerListener() {
            public void onDeviceAdded(DiscoveryManager manager, ConnectableDevice device) { found.add(device); }
            public void onDeviceUpdated(DiscoveryManager manager, ConnectableDevice device) { }
            public void onDeviceRemoved(DiscoveryManager manager, ConnectableDevice device) { }
            public void onDiscoveryFailed(DiscoveryManager manager, ServiceCommandError error) { }
        });
        return found;
    }

    /** A MediaStore row (positioned) with the columns the media classes read. */
    public static Cursor row(long id, String title, String mimeType, long durationMs) {
        MatrixCursor cursor = new MatrixCursor(new String[] { "_id", "title", "bucket_display_name", "date_added",
                "mime_type", "_data", "_size", "width", "height", "duration", "album", "artist", "track" });
        cursor.addRow(new Object[] { id, title, "media", 1700000000L, mimeType, "/sdcard/media/" + title, 1000L,
                640, 480, durationMs, "album", "artist", 1 });
        cursor.moveToFirst();
        return cursor;
    }
}
