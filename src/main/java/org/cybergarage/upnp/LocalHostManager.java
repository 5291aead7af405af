/*
 * Keeps one shared copy of the device's Wi-Fi IPv4 address as dotted text, and builds http URLs
 * from a host, port and path. Call storeIPAddress with a Context first; until then
 * getLocalIPAddress returns null.
 */
package org.cybergarage.upnp;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.util.Locale;

public class LocalHostManager {

    private static LocalHostManager _instance = null;

    private String mLocalIPAddress;
    private Object lockObj = new Object();


    public synchronized static LocalHostManager getInstance() {
        if (_instance == null) {
            synchronized (LocalHostManager.class) {
                _instance = new LocalHostManager();
            }
        }
        return _instance;
    }
    
    public void storeIPAddress(Context context) {
        android.net.wifi.WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        int ipAddress = wm.getConnectionInfo().getIpAddress();
        synchronized(lockObj) {
            mLocalIPAddress = String.format(Locale.ENGLISH, "%d.%d.%d.%d", (ipAddress & 0xff), (ipAddress >> 8 & 0xff), (ipAddress >> 16 & 0xff), (ipAddress >> 24 & 0xff));
        }
        Log.e("HOST Manager", "Set Local IP :: " + mLocalIPAddress);
    }
    
    public String getLocalIPAddress() {
        synchronized(lockObj) {
            return mLocalIPAddress;
        }
    }
    
    public String getHostURL(String hostAddr, int hostPort, String hostTargetURI) {
        Log.e("HOST Manager", "Load HOST URL :: http://" + hostAddr + ":" + Integer.toString(hostPort) + hostTargetURI);
        return "http://" + hostAddr + ":" + Integer.toString(hostPort) + hostTargetURI;
    }

}
