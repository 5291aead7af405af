package com.lge.lgsmartshare.activity.nfc;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.connectsdk.device.ConnectableDevice;
import com.lge.lgsmartshare.AppDriver;
import com.lge.lgsmartshare.R;
import com.lge.lgsmartshare.TvSupport;
import com.lge.lgsmartshare.utils.ConnectSDKUtils;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.TvRenderer;

/** The NFC tag screens list the TVs found and hand the picked TV's id on to be written. */
@RunWith(RobolectricTestRunner.class)
public class NfcDeviceSelectActivityTest {
    @Rule
    public TemporaryFolder media = new TemporaryFolder();

    private TvRenderer tv;

    @After
    public void tearDown() {
        tv.stop();
    }

    @Test
    public void pickedTvGoesToTheTagRegistrationWithItsId() throws Exception {
        tv = TvRenderer.start(0);
        AppDriver phone = new AppDriver(media.getRoot(), "127.0.0.1");
        ConnectableDevice device = TvSupport.discover(phone, tv);
        phone.start(new Intent(RuntimeEnvironment.getApplication(), NfcDeviceSelectActivity.class));
        phone.until(() -> phone.screen().contains("Stand-in TV"), 5000);
        ListView list = (ListView) phone.find(R.id.activity_nfc_device_select_ListView);
        list.performItemClick(null, 0, 0);
        NfcDeviceRegistrationActivity registration = phone.run(0).until(NfcDeviceRegistrationActivity.class, 5000);
        assertEquals(ConnectSDKUtils.getServiceUUID(device), registration.getIntent().getStringExtra("EXTRA_TV_UUID"));
    }
}
