/*
 * Starts the app on an empty media folder, clears what earlier apps left in singletons, and lets
 * the main screen run for 3 s. It then starts a TV renderer and waits for the first device that
 * discovery reports as added. It checks that device's friendly name and that ConnectSDKUtils
 * accepts it; tearDown stops the TV even when the test fails.
 */
package com.lge.lgsmartshare;

import static org.junit.Assert.assertTrue;

import com.connectsdk.device.ConnectableDevice;
import com.lge.lgsmartshare.utils.ConnectSDKUtils;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.TvRenderer;

/** A TV switched on while the app runs is found through SSDP and offered to the share lists. */
@RunWith(RobolectricTestRunner.class)
public class TvDiscoveryTest {
    @Rule
    public TemporaryFolder media = new TemporaryFolder();

    private TvRenderer tv;

    @After
    public void tearDown() {
        if (tv != null) {
            tv.stop();
        }
    }

    @Test
    public void tvSwitchedOnIsOfferedToTheShareLists() throws Exception {
        AppDriver phone = new AppDriver(media.getRoot(), "127.0.0.1");
        // Must come before toMain(), so that the app starts with no devices found by earlier
        // tests.
        TvSupport.forgetEarlierApps();
        phone.toMain();
        phone.run(3000);
        // The TV is started only once the app is already running, so it has to be found as a
        // newcomer.
        tv = TvRenderer.start(0);
        ConnectableDevice found = TvSupport.found(phone);
        assertTrue("Stand-in TV".equals(found.getFriendlyName()) && ConnectSDKUtils.isValidDeivce(found));
    }
}
