package com.lge.lgsmartshare.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.service.WebOSTVService;
import com.connectsdk.service.config.ServiceConfig;
import com.connectsdk.service.config.ServiceDescription;
import com.lge.lgsmartshare.AppDriver;
import com.lge.lgsmartshare.TvSupport;
import com.lge.lgsmartshare.utils.ConnectSDKUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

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
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_WIFI_DIRECT, true);
        ShadowSystemProperties.override(MiracastActivity.WFD_PROPERTY_NAME, MiracastActivity.WFD_PROPERTY_BOTH);
    }

    @After
    public void tearDown() {
        tv.stop();
    }

    @Test
    public void taggedTvStartsItsMirroringApp() throws Exception {
        ConnectableDevice device = TvSupport.discover(phone, tv);
        MiracastActivity miracast = start(ConnectSDKUtils.getServiceUUID(device));
        phone.until(() -> miracast.isFinishing(), 5000);
        assertEquals(Collections.singletonList("com.webos.app.miracast"), tv.getLaunchedApps());
        assertEquals(Activity.RESULT_OK, shadowOf(miracast).getResultCode());
    }

    @Test
    public void tvWithoutItsDlnaServiceMatchesNoTag() {
        ServiceDescription description = new ServiceDescription(TvRenderer.SECOND_SCREEN, "screen", "127.0.0.1");
        description.setServiceID("webOS TV");
        ConnectableDevice half = new ConnectableDevice(description);
        half.addService(new WebOSTVService(description, new ServiceConfig(description)));
        DiscoveryManager.getInstance().handleDeviceAdd(half);
        MiracastActivity miracast = start("0123456789abcdef0123456789abcdef");
        phone.run(1000);
        assertFalse(half.isConnected());
        assertFalse(miracast.isFinishing());
    }

    private static MiracastActivity start(String tvUuid) {
        return Robolectric.buildActivity(MiracastActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                MiracastActivity.class).putExtra("EXTRA_TV_UUID", tvUuid)).setup().get();
    }
}
