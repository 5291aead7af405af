package com.lge.lgsmartshare;

import static org.junit.Assert.assertTrue;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.discovery.DiscoveryManagerListener;
import com.connectsdk.service.command.ServiceCommandError;
import com.lge.lgsmartshare.activity.MainActivity;
import com.lge.lgsmartshare.activity.ServiceGuideActivity;
import com.lge.lgsmartshare.utils.ConnectSDKUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.TvRenderer;

/** From the app's start, the TV stand-in on the network is found and offered to the share lists. */
@RunWith(RobolectricTestRunner.class)
public class TvDiscoveryTest {
    @Rule
    public TemporaryFolder media = new TemporaryFolder();

    private TvRenderer tv;

    @Before
    public void setUp() throws Exception {
        tv = TvRenderer.start(0);
    }

    @After
    public void tearDown() {
        tv.stop();
    }

    @Test
    public void tvOnTheNetworkIsOfferedFromTheAppsStart() throws Exception {
        AppDriver phone = new AppDriver(media.getRoot(), "127.0.0.1").launch();
        phone.until(() -> phone.top() instanceof ServiceGuideActivity || phone.top() instanceof MainActivity, 60000);
        final List<ConnectableDevice> found = new ArrayList<>();
        DiscoveryManager.getInstance().addListener(new DiscoveryManagerListener() {
            public void onDeviceAdded(DiscoveryManager manager, ConnectableDevice device) { found.add(device); }
            public void onDeviceUpdated(DiscoveryManager manager, ConnectableDevice device) { }
            public void onDeviceRemoved(DiscoveryManager manager, ConnectableDevice device) { }
            public void onDiscoveryFailed(DiscoveryManager manager, ServiceCommandError error) { }
        });
        phone.until(() -> !found.isEmpty(), 30000);
        assertTrue("Stand-in TV".equals(found.get(0).getFriendlyName()) && ConnectSDKUtils.isValidDeivce(found.get(0)));
    }
}
