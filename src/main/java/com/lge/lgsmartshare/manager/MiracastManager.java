/*
 * Connects to a Wi-Fi Direct (P2P) display device by push-button WPS and reports the link state to
 * one listener as integer codes. The constructor gets the P2P service, opens a channel on the main
 * looper and registers a receiver for P2P state and connection broadcasts, which stays registered
 * until release(). connect() reports CONNECTING and sends the request; the receiver later reports
 * CONNECTED or DISCONNECT from connection broadcasts, and DISABLED when P2P is turned off. The
 * channel field is shared by every call and is replaced after disconnect() and when the framework
 * drops it.
 */
package com.lge.lgsmartshare.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WpsInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.widget.Toast;

/**
 * As ChannelListener it reopens a lost channel in onChannelDisconnected; as ConnectionInfoListener
 * it receives the result of requestConnectionInfo in onConnectionInfoAvailable.
 */
public class MiracastManager implements WifiP2pManager.ChannelListener, WifiP2pManager.ConnectionInfoListener {
    private MiracastConnectStatusListener listener;

    private Context context;
    private WifiP2pManager.Channel channel;
    private WifiP2pManager manager;
    private boolean isWifiP2pEnable = true;
    private WiFiDirectBroadcastReceiver wifiReceiver;

    private WifiP2pInfo connectWifiInfo;
    /**
     * Codes passed to the listener; they are not contiguous, and 9 is sent only when the framework
     * rejects a connect request.
     */
    public static final int MIRACAST_STATE_DISABLED = 1;
    public static final int MIRACAST_STATE_CONNECTED = 2;
    public static final int MIRACAST_STATE_DISCONNECT = 3;
    public static final int MIRACAST_STATE_CONNECTING = 4;
    public static final int MIRACAST_STATE_UNKNOWN_ERROR = 9;

    public MiracastManager(Context ctx) {
        context = ctx;

        manager = (WifiP2pManager) context.getSystemService(Context.WIFI_P2P_SERVICE);
        // Channel callbacks run on the main looper, and a receiver registered without a handler
        // also runs on the main thread, so listener notifications arrive there.
        channel = manager.initialize(context, context.getMainLooper(), this);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);

        wifiReceiver = new WiFiDirectBroadcastReceiver();
        context.registerReceiver(wifiReceiver, intentFilter);
    }

    public void setOnConnectStatusListener(MiracastConnectStatusListener listener) {
        this.listener = listener;
    }

    /**
     * Drops the notification when no listener is set, so once release() has cleared the listener,
     * later callbacks reach no one.
     */
    public void setChangeStatus(int state) {
        if (listener != null) {
            listener.onMiracastConnectionChangeStatus(state);
        }
    }

    public interface MiracastConnectStatusListener {
        void onMiracastConnectionChangeStatus(int state);
    }

    public void release() {
        // The listener is cleared before disconnect(), so the DISCONNECT from a cancelled pending
        // connect is not delivered.
        listener = null;
        context.unregisterReceiver(wifiReceiver);
        disconnect();
    }

    public void connect(WifiP2pDevice miracastDevice) {
        // CONNECTING is reported before the request is sent. In onSuccess, the framework has only
        // accepted the request, so CONNECTED waits for the connection broadcast of the link itself.
        setChangeStatus(MIRACAST_STATE_CONNECTING);
        WifiP2pConfig config = new WifiP2pConfig();
        config.deviceAddress = miracastDevice.deviceAddress;
        // PBC is WPS push-button setup, so no PIN is needed.
        config.wps.setup = WpsInfo.PBC;
        
        manager.connect(channel, config, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() { }

            @Override
            public void onFailure(int reason) {
                setChangeStatus(MIRACAST_STATE_UNKNOWN_ERROR);
            }
        });
    }

    public void disconnect() {
        // Both requests are sent back to back on the same channel without waiting for either
        // result.
        manager.cancelConnect(channel, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
                setChangeStatus(MIRACAST_STATE_DISCONNECT);
            }

            // No connect was pending; removeGroup below ends a group that is up.
            @Override
            public void onFailure(int reason) { }
        });
        manager.removeGroup(channel, new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() { }

            @Override
            public void onFailure(int reason) {
                Toast.makeText(context, "onFailure :: " + reason, Toast.LENGTH_SHORT).show();
            }
        });
        // The new channel replaces the old one right after both requests are queued on it; later
        // calls use the new channel.
        channel = manager.initialize(context, context.getMainLooper(), this);
    }

    @Override
    public void onChannelDisconnected() { 
        // Reopens the channel whenever the framework connection is lost, so later calls have a
        // usable channel.
        channel = manager.initialize(context, context.getMainLooper(), this);
    }

    @Override
    public void onConnectionInfoAvailable(WifiP2pInfo info) {
        connectWifiInfo = info;
    }

    private class WiFiDirectBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION.equals(action)) {
                // Check whether Wi-Fi P2P is enabled and notify the listener otherwise
                int state = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -1);
                if (state == WifiP2pManager.WIFI_P2P_STATE_ENABLED) {
                    // Wifi P2P is enabled
                    isWifiP2pEnable = true;
                } else {
                    isWifiP2pEnable = false;
                    setChangeStatus(MIRACAST_STATE_DISABLED);
                }
            } else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {
                if (manager == null) {
                    return;
                }

                // The connection broadcast carries the P2P link's NetworkInfo, whose connected
                // flag picks the reported state.
                NetworkInfo networkInfo = intent.getParcelableExtra(
                        WifiP2pManager.EXTRA_NETWORK_INFO);

                // The link is formed: CONNECTED is sent here. The connection info arrives later in
                // onConnectionInfoAvailable, which only stores it.
                if (networkInfo.isConnected()) {
                    setChangeStatus(MIRACAST_STATE_CONNECTED);
                    manager.requestConnectionInfo(channel, MiracastManager.this);
                } else {
                    // Every connection broadcast that is not connected reports DISCONNECT,
                    // including ones not caused by this class.
                    setChangeStatus(MIRACAST_STATE_DISCONNECT);
                }
            }
        }
    }
}
