package com.lge.lgsmartshare;

import static org.junit.Assert.assertTrue;

import com.connectsdk.device.ConnectableDevice;
import com.lge.lgsmartshare.activity.MainActivity;
import com.lge.lgsmartshare.activity.ServiceGuideActivity;
import com.lge.lgsmartshare.utils.ConnectSDKUtils;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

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
        AppDriver phone = new AppDriver(media.getRoot(), "127.0.0.1").launch();
        phone.until(() -> phone.top() instanceof ServiceGuideActivity || phone.top() instanceof MainActivity, 60000);
        if (phone.top() instanceof ServiceGuideActivity) {
            phone.run(7000).click(R.id.activity_service_guide_Button_ok);
        }
        phone.until(MainActivity.class, 60000);
        phone.run(3000);
        tv = TvRenderer.start(0);
        List<ConnectableDevice> found = TvSupport.offeredTvs();
        phone.until(() -> !found.isEmpty(), 30000);
        assertTrue("Stand-in TV".equals(found.get(0).getFriendlyName()) && ConnectSDKUtils.isValidDeivce(found.get(0)));
    }
}
