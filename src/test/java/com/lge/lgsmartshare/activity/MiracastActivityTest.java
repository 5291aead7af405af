/*
 * Checks MiracastActivity, which asks a TV found on the network to start its mirroring app and
 * then connects the phone to a Wi-Fi Direct peer. Each test starts a TvRenderer and an AppDriver,
 * makes the package manager report Wi-Fi Direct, and sets the display property MiracastActivity
 * reads, all before any activity starts. The first test runs from an NFC tag tap on the main
 * screen through the peer list, and reads the app's connected flag by reflection. The second adds
 * by hand a device that has only a WebOSTVService and starts the activity directly.
 */
package com.lge.lgsmartshare.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pManager;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.service.WebOSTVService;
import com.connectsdk.service.config.ServiceConfig;
import com.connectsdk.service.config.ServiceDescription;
import com.lge.lgsmartshare.AppDriver;
import com.lge.lgsmartshare.SmartShareApplication;
import com.lge.lgsmartshare.TvSupport;
import com.lge.lgsmartshare.WifiP2pShadow;
import com.lge.lgsmartshare.utils.ConnectSDKUtils;
import com.lge.lgsmartshare.utils.NfcUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemProperties;

import java.lang.reflect.Field;
import java.util.Collections;

import standin.TvRenderer;

/** Miracast: the tagged TV is asked to start its screen-mirroring app. */
@RunWith(RobolectricTestRunner.class)
public class MiracastActivityTest {
    @Rule
    public TemporaryFolder media = new TemporaryFolder();

    private TvRenderer tv;
    private AppDriver phone;

    @Before
    public void setUp() throws Exception {
        tv = TvRenderer.start(0);
        phone = new AppDriver(media.getRoot(), "127.0.0.1");
        // The feature and the WFD_PROPERTY_BOTH value are set before any activity is built, so the
        // activity reads them from its first check.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_WIFI_DIRECT, true);
        ShadowSystemProperties.override(MiracastActivity.WFD_PROPERTY_NAME, MiracastActivity.WFD_PROPERTY_BOTH);
    }

    @After
    public void tearDown() {
        // setUp always starts a renderer, so tearDown stops it after every test.
        tv.stop();
    }

    /**
     * A tag with the TV's id read on the main screen: once the user agrees, the TV starts its
     * mirroring app and the phone connects the Wi-Fi Direct peer picked in the list, connected
     * once the link is formed, not when the request is taken.
     */
    @Test
    public void tagReadOnTheMainScreenMirrorsToThePeerPicked() throws Exception {
        TvSupport.NfcTag tag = new TvSupport.NfcTag();
        // WifiP2pShadow lists this peer when peers are discovered. Its name is the text the test
        // waits for and then clicks.
        WifiP2pDevice peer = new WifiP2pDevice();
        peer.deviceName = "Living room TV";
        peer.deviceAddress = "02:00:00:00:00:01";
        peer.wpsConfigMethodsSupported = 0x80; // push button
        WifiP2pShadow.addPeer(peer);
        TvSupport.forgetEarlierApps();
        phone.toMain();
        // The tag carries the found TV's service UUID under the app's own MIME type.
        NfcUtils.writeText(tag.tag(), "application/com.lge.lgsmartshare", ConnectSDKUtils.getServiceUUID(TvSupport.found(phone)));

        tag.tap(phone);
        // OK is the user's consent. Only after it does the TV get asked to launch its app and the
        // peer list fill.
        phone.clickText("OK");
        phone.until(() -> phone.screen().contains("Living room TV"), 10000);
        // Exactly one launch is expected, of the mirroring app's id, checked by comparing with a
        // one-element list.
        assertEquals(Collections.singletonList("com.webos.app.miracast"), tv.getLaunchedApps());
        // Clicking the peer only requests the connection, so isMiracastConnect, read by reflection
        // from the application instance, is still false.
        phone.clickText("Living room TV").run(100);
        Field connected = SmartShareApplication.class.getDeclaredField("isMiracastConnect");
        connected.setAccessible(true);
        assertFalse(connected.getBoolean(SmartShareApplication.getInstance()));
        // A connection-changed broadcast carrying a CONNECTED NetworkInfo is what the phone
        // receives once the link forms. One looper run later the flag must be true.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION).putExtra(WifiP2pManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)));
        phone.run(100);
        assertTrue(connected.getBoolean(SmartShareApplication.getInstance()));
    }

    @Test
    public void tvWithoutItsDlnaServiceMatchesNoTag() {
        // The device gets a description and a WebOSTVService only, with no DLNA service, and is
        // added straight to DiscoveryManager.
        ServiceDescription description = new ServiceDescription(TvRenderer.SECOND_SCREEN, "screen", "127.0.0.1");
        description.setServiceID("webOS TV");
        ConnectableDevice half = new ConnectableDevice(description);
        half.addService(new WebOSTVService(description, new ServiceConfig(description)));
        DiscoveryManager.getInstance().handleDeviceAdd(half);
        // After a second, the activity has not connected to that device and has not finished
        // either.
        MiracastActivity miracast = start("0123456789abcdef0123456789abcdef");
        phone.run(1000);
        assertFalse(half.isConnected());
        assertFalse(miracast.isFinishing());
    }

    /**
     * Builds MiracastActivity through Robolectric's full setup, with EXTRA_TV_UUID in its intent
     * and without going through AppDriver.
     */
    private static MiracastActivity start(String tvUuid) {
        return Robolectric.buildActivity(MiracastActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                MiracastActivity.class).putExtra("EXTRA_TV_UUID", tvUuid)).setup().get();
    }
}
