/*
 * Exercises the share target dialogs against Robolectric's shadows. The device list is fed through
 * the DeviceManager singleton, and the Wi-Fi Direct list is fed by WifiP2pShadow peers. Wi-Fi
 * state is set by replacing the ConnectivityManager's Wi-Fi network info. Main looper time is
 * advanced so searches and their timeouts run. Each dialog's content frame holds the list as child
 * 0 and a message as child 1, which the helpers read.
 */
package com.lge.lgsmartshare.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pDevice;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lge.lgsmartshare.R;
import com.lge.lgsmartshare.WifiP2pShadow;
import com.lge.lgsmartshare.data.DeviceItem;
import com.lge.lgsmartshare.database.DatabaseAdapter;
import com.lge.lgsmartshare.manager.DeviceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ShareDeviceListAlertDialogTest {
    /** A phone found while the list is open is listed only if the user lets it receive. */
    @Test
    public void listsOnlyPhonesThatReceive() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DeviceManager deviceManager = DeviceManager.getInstance();
        // The device list is set up before the dialog opens and before any device is added.
        deviceManager.initDeviceList(activity);
        ShareDeviceListAlertDialog dialog = new ShareDeviceListAlertDialog(activity, 1);
        dialog.show();
        // Storing "not receiving" for uuid:no-receive before it appears makes the dialog leave it
        // out. uuid:receive has no stored setting and is listed, giving a count of 1.
        DatabaseAdapter.getInstance().insertRemoteReceive("uuid:no-receive", false);

        deviceManager.addDeviceItem(DeviceItem.newRemoteDeviceItem("uuid:no-receive", "127.0.0.2", "Model", "Phone B"));
        deviceManager.addDeviceItem(DeviceItem.newRemoteDeviceItem("uuid:receive", "127.0.0.3", "Model", "Phone C"));
        // Idling runs the list updates posted when the devices were added.
        shadowOf(Looper.getMainLooper()).idle();

        FrameLayout content = (FrameLayout) dialog.findViewById(R.id.dialog_base_alert_FrameLayout_content);
        assertEquals(1, ((ListView) content.getChildAt(0)).getAdapter().getCount());
    }

    /** Wi-Fi turned on from the list's settings button: back in the list, the search runs and ends. */
    @Test
    public void resumedListSeesWifiTurnedOnMeanwhile() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DeviceManager.getInstance().initDeviceList(activity);
        wifi(activity, false);
        ShareDeviceListAlertDialog dialog = new ShareDeviceListAlertDialog(activity, 1);
        dialog.show();
        // Wi-Fi comes on while the dialog is already showing, and resume makes it check again.
        wifi(activity, true);
        dialog.resume();
        // Six seconds of looper time let the search start and end. No device is found, so the
        // no-device message shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(activity.getString(R.string.msg_select_sharing_no_device), error(dialog));
    }

    /** The Wi-Fi Direct list shown again after a dismiss, Wi-Fi on meanwhile: it searches, times out, lists peers. */
    @Test
    public void wifiDirectListSearchesAgainOnEachShow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        wifi(activity, false);
        ShareWifiDirectDeviceListAlertDialog dialog = new ShareWifiDirectDeviceListAlertDialog(activity);
        dialog.show();
        // The dialog is dismissed, then shown again with Wi-Fi on, so the second show must start
        // its own search.
        dialog.dismiss();
        wifi(activity, true);
        dialog.show();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(activity.getString(R.string.msg_select_sharing_no_device), error(dialog));

        dialog.dismiss();
        WifiP2pDevice peer = new WifiP2pDevice();
        peer.deviceName = "Living room TV";
        peer.wpsConfigMethodsSupported = 0x80; // push button
        WifiP2pShadow.addPeer(peer);
        // With one peer present, a new show lists it after a single idle, without waiting out the
        // search.
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        FrameLayout content = (FrameLayout) dialog.findViewById(R.id.dialog_base_alert_FrameLayout_content);
        assertEquals(1, ((ListView) content.getChildAt(0)).getAdapter().getCount());
    }

    private static void wifi(Context context, boolean on) {
        // Sets the info to CONNECTED or DISCONNECTED and marks it available; its connected flag
        // follows the on argument.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
                ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED
                        : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, on));
    }

    /** The message over the list, if shown. */
    private static String error(BaseAlretDialog dialog) {
        TextView error = (TextView) ((FrameLayout) dialog.findViewById(R.id.dialog_base_alert_FrameLayout_content)).getChildAt(1);
        // Returns an empty string when the message is not VISIBLE, so a hidden leftover text never
        // counts as shown.
        return error.getVisibility() == android.view.View.VISIBLE ? error.getText().toString() : "";
    }
}
