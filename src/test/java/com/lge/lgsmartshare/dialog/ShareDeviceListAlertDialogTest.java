package com.lge.lgsmartshare.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.lge.lgsmartshare.R;
import com.lge.lgsmartshare.data.DeviceItem;
import com.lge.lgsmartshare.database.DatabaseAdapter;
import com.lge.lgsmartshare.manager.DeviceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareDeviceListAlertDialogTest {
    /** A phone found while the list is open is listed only if the user lets it receive. */
    @Test
    public void listsOnlyPhonesThatReceive() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DeviceManager deviceManager = DeviceManager.getInstance();
        deviceManager.initDeviceList(activity);
        ShareDeviceListAlertDialog dialog = new ShareDeviceListAlertDialog(activity, 1);
        dialog.show();
        DatabaseAdapter.getInstance().insertRemoteReceive("uuid:no-receive", false);

        deviceManager.addDeviceItem(DeviceItem.newRemoteDeviceItem("uuid:no-receive", "127.0.0.2", "Model", "Phone B"));
        deviceManager.addDeviceItem(DeviceItem.newRemoteDeviceItem("uuid:receive", "127.0.0.3", "Model", "Phone C"));
        shadowOf(Looper.getMainLooper()).idle();

        FrameLayout content = (FrameLayout) dialog.findViewById(R.id.dialog_base_alert_FrameLayout_content);
        assertEquals(1, ((ListView) content.getChildAt(0)).getAdapter().getCount());
    }
}
