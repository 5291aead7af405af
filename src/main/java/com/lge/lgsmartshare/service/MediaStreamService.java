/*
 * Owns one HttpMediaServer for the service's lifetime, with HttpFile answering its requests. The
 * server is created and started in onCreate and stopped in onDestroy.
 */
package com.lge.lgsmartshare.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.lge.lgsmartshare.server.HttpFile;
import com.lge.lgsmartshare.utils.Trace;

import java.io.IOException;

import net.alralia.lib.mediaserver.HttpMediaServer;

import org.cybergarage.upnp.LocalHostManager;

/**
 * Runs the HTTP media server (port 10123 of the phone's Wi-Fi address) that serves this phone's
 * media, thumbnails and subtitles to other phones and TVs. DLNAMediaService starts it with the
 * media server and stops it with it.
 */
public class MediaStreamService extends Service {
    public static final int HTTP_PORT = 10123;

    private HttpMediaServer mHttpMediaServer;

    @Override
    public void onCreate() {
        super.onCreate();

        // The Wi-Fi address is taken once, at creation.
        mHttpMediaServer = new HttpMediaServer(LocalHostManager.getInstance().getLocalIPAddress(),
                HTTP_PORT, new HttpFile());
        try {
            mHttpMediaServer.start();
        } catch (IOException e) {
            // A failed start is only logged. The service keeps running without a working server,
            // and onDestroy still calls stop.
            Trace.Error("MediaStreamService start fail :: " + e.toString());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mHttpMediaServer.stop();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so binding yields no interface; the service is used as a started service.
        return null;
    }
}
