/*
 * Replaces WifiP2pManager's calls for tests. Tests put peers in range with addPeer().
 * discoverPeers() reports success and broadcasts a peers-changed intent, and requestPeers() hands
 * over a copy of the peer list. The list is static, so it is shared by all managers; the @Resetter
 * method clears it between tests. Stopping discovery and cancelling a connect only report success.
 */
package com.lge.lgsmartshare;

import android.content.Intent;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowWifiP2pManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The test phone's Wi-Fi Direct radio, which Robolectric's own shadow leaves out: peer discovery
 * finds the peers a test puts in range, and a pending connect can be cancelled.
 */
@Implements(WifiP2pManager.class)
public class WifiP2pShadow extends ShadowWifiP2pManager {
    /**
     * Static, so peers added before the app creates its manager are still seen.
     */
    private static final List<WifiP2pDevice> sPeers = new ArrayList<>();

    public static void addPeer(WifiP2pDevice peer) {
        sPeers.add(peer);
    }

    @Resetter
    public static void resetPeers() {
        sPeers.clear();
    }

    @Implementation
    protected void discoverPeers(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
        if (listener != null) {
            // onSuccess is called before the broadcast is sent.
            listener.onSuccess();
        }
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION));
    }

    @Implementation
    protected void stopPeerDiscovery(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
        if (listener != null) {
            listener.onSuccess();
        }
    }

    @Implementation
    protected void requestPeers(WifiP2pManager.Channel channel, WifiP2pManager.PeerListListener listener) {
        // The listener must not be null here. It gets a copy, so peers added later do not change a
        // list it keeps.
        listener.onPeersAvailable(new WifiP2pDeviceList(new ArrayList<>(sPeers)));
    }

    @Implementation
    protected void cancelConnect(WifiP2pManager.Channel channel, WifiP2pManager.ActionListener listener) {
        if (listener != null) {
            listener.onSuccess();
        }
    }
}
