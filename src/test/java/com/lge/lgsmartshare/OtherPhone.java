/*
 * Runs a second device inside the same JVM as the app. The constructor works in a fixed order: it
 * stops apps left running by earlier tests, creates an AppDriver on the media folder at ADDRESS,
 * then starts the DLNA server, the HTTP server and a control point. Beams that reach the server
 * are queued as strings in beams for the test thread to poll. sees() keeps the app's phone running
 * until the control point has found a device. stop() shuts the three parts down in the reverse
 * order of their start.
 */
package com.lge.lgsmartshare;

import static org.junit.Assert.assertTrue;


import com.lge.lgsmartshare.server.HttpFile;
import com.lge.lgsmartshare.service.ControlCenterWorkThread;
import com.lge.lgsmartshare.service.DLNAMediaService;
import com.lge.lgsmartshare.service.MediaStreamService;

import net.alralia.dlna.upnp.DLNAMediaServer;
import net.alralia.lib.mediaserver.HttpMediaServer;

import org.cybergarage.net.HostInterface;
import org.cybergarage.upnp.ControlPoint;
import org.cybergarage.upnp.Device;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;


/**
 * A second phone beside the app in the test's JVM (which runs one app), on 127.0.0.2: the app's own
 * media server (DLNAMediaServer, and HttpMediaServer over server.HttpFile as MediaStreamService runs
 * it) over the library of the media folder both phones are given, and a UPnP control point.
 */
public class OtherPhone {
    public static final String ADDRESS = "127.0.0.2";

    /** "sender|position|DIDL-Lite" of each beam it received. */
    public final BlockingQueue<String> beams = new LinkedBlockingQueue<>();
    public final DLNAMediaServer server;
    private final HttpMediaServer mHttp = new HttpMediaServer(ADDRESS, MediaStreamService.HTTP_PORT, new HttpFile());
    private final ControlPoint mControlPoint = new ControlPoint();

    /** Starts it on the media folder; the app starts after it. */
    public OtherPhone(File media, String name) throws Exception {
        // Runs first, so that no earlier app finds this phone or answers for it while it starts.
        stopEarlierApps();
        new AppDriver(media, ADDRESS);
        server = new DLNAMediaServer(RuntimeEnvironment.getApplication(), name);
        // A beam from "Phone A" at position 1 queues "Phone A|1|" followed by its DIDL-Lite. The
        // blocking queue lets the listener's thread add while the test thread polls.
        server.setOnBeamRequestListener((sender, didl, position) -> beams.add(sender + "|" + position + "|" + didl));
        // The test fails at once unless the server reports that it started.
        assertTrue(server.start());
        mHttp.start();
        HostInterface.setInterface(ADDRESS);
        // Started after the host interface is set to ADDRESS.
        mControlPoint.start();
    }

    /**
     * The apps of earlier tests run on in this JVM (ending one ends the JVM): their control points
     * would find this phone too and sync it into the one database, and their media servers answer
     * as the app does. They stop as on a Wi-Fi loss.
     */
    private static void stopEarlierApps() throws Exception {
        // mSearchListener is private, so it is read by reflection. A thread counts as an earlier
        // app's only when that field holds a DLNAMediaService.
        Field listener = ControlCenterWorkThread.class.getDeclaredField("mSearchListener");
        listener.setAccessible(true);
        // getAllStackTraces() covers every live thread, so every running ControlCenterWorkThread
        // is checked.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof ControlCenterWorkThread && listener.get(thread) instanceof DLNAMediaService) {
                DLNAMediaService app = (DLNAMediaService) listener.get(thread);
                app.stopUPnP();
                app.stopMediaDirectoryService();
            }
        }
    }

    /** The device of that UDN as its control point sees it, once it does. */
    public Device sees(AppDriver phone, String udn) {
        // Polls for up to 30 s while the app's phone runs, so the two sides can find each other
        // meanwhile. The device is then looked up again and returned.
        phone.until(() -> mControlPoint.getDevice(udn) != null, 30000);
        return mControlPoint.getDevice(udn);
    }

    public void stop() {
        mControlPoint.stop();
        mHttp.stop();
        server.stop();
    }
}
