/*
 * Wraps WifiP2pManager for peer discovery: startWifiP2pService opens a channel, registers a
 * receiver and starts discovery; the receiver answers peer and connection broadcasts by querying
 * the framework and passing the results to the listener; stopWifiP2pService undoes it. Start and
 * stop must alternate, since each start registers the receiver once and each stop unregisters it
 * once.
 */
package com.lge.lgsmartshare.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;

/**
 * Searches Wi-Fi Direct peers over one WifiP2pManager channel and reports them, and the
 * connection info once a connection comes up, to a single listener. Every report arrives on the
 * main thread (the channel runs on the main looper).
 */
public class WifiDirectManager {
    public interface WifiDirectListener {
        void onPeersAvailable(WifiP2pDeviceList peerList);

        void onError(int reasonCode);

        void onConnectionInfoAvailable(WifiP2pInfo info);
    }

    private Context mContext;
    private WifiP2pManager mManager;
    /**
     * Set while the service runs, from startWifiP2pService to stopWifiP2pService.
     */
    private WifiP2pManager.Channel mChannel;
    private WifiDirectListener mListener;

    public WifiDirectManager(Context context) {
        mContext = context;
        mManager = (WifiP2pManager) context.getSystemService(Context.WIFI_P2P_SERVICE);
    }

    /**
     * null stops the reports.
     */
    public void setListener(WifiDirectListener listener) {
        mListener = listener;
    }

    /**
     * Opens the channel, listens for peer and connection changes and starts the peer search. A
     * search the framework refuses is reported through onError with its reason code.
     */
    public void startWifiP2pService() {
        // No channel listener is given, so nothing is reported if the framework drops the channel.
        mChannel = mManager.initialize(mContext, mContext.getMainLooper(), null);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION);
        intentFilter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
        // Registered before discovery starts, so the first peer broadcast is not missed.
        mContext.registerReceiver(mReceiver, intentFilter);

        mManager.discoverPeers(mChannel, new WifiP2pManager.ActionListener() {
            // Success only means discovery began; the peers come later through
            // WIFI_P2P_PEERS_CHANGED_ACTION.
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(int reason) {
                // The listener is read when the callback runs, so one cleared with
                // setListener(null) gets nothing.
                if (mListener != null) {
                    mListener.onError(reason);
                }
            }
        });
    }

    /**
     * Does nothing when the service is not running (the share dialog stops it on every dismiss).
     */
    public void stopWifiP2pService() {
        if (mChannel == null) {
            return;
        }
        // Unregistered first, so no broadcast can use the channel after it is cleared below.
        mContext.unregisterReceiver(mReceiver);
        // No listener is given, so the result of stopping discovery is not reported.
        mManager.stopPeerDiscovery(mChannel, null);
        mChannel = null;
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(action)) {
                // The broadcast only says that peers changed; the list itself comes from
                // requestPeers, delivered later on the channel.
                mManager.requestPeers(mChannel, new WifiP2pManager.PeerListListener() {
                    @Override
                    public void onPeersAvailable(WifiP2pDeviceList peers) {
                        if (mListener != null) {
                            mListener.onPeersAvailable(peers);
                        }
                    }
                });
            } else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {
                // Only a connected state triggers a query; a disconnect is not passed to the
                // listener.
                NetworkInfo networkInfo = intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);
                if (networkInfo.isConnected()) {
                    // The group owner address and role arrive in the WifiP2pInfo of this callback.
                    mManager.requestConnectionInfo(mChannel, new WifiP2pManager.ConnectionInfoListener() {
                        @Override
                        public void onConnectionInfoAvailable(WifiP2pInfo info) {
                            if (mListener != null) {
                                mListener.onConnectionInfoAvailable(info);
                            }
                        }
                    });
                }
            }
        }
    };
}
