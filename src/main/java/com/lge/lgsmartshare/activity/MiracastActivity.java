/*
 * Waits for a webOS TV whose service UUID matches the one passed in the intent, connects to it,
 * and asks it to launch its Miracast app. Discovery callbacks pick the device and connect, the
 * device listener reacts to ready, disconnect or failure, and a handler message carries the ready
 * device on to the app launch. A timeout of 30 * 1000 and a failure dialog end the activity when
 * no connection arrives. The result stays RESULT_CANCELED unless the launch succeeds. Nothing is
 * attempted unless the phone reports Wi-Fi Direct and the WFD_PROPERTY_NAME system property reads
 * "both".
 */
package com.lge.lgsmartshare.activity;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.Toast;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.device.ConnectableDeviceListener;
import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.discovery.DiscoveryManagerListener;
import com.connectsdk.service.DeviceService;
import com.connectsdk.service.capability.Launcher;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.sessions.LaunchSession;
import com.lge.lgsmartshare.R;
import com.lge.lgsmartshare.dialog.MessageAlertDialog;
import com.lge.lgsmartshare.utils.ConnectSDKUtils;
import com.lge.lgsmartshare.utils.Utils;

import java.util.List;

public class MiracastActivity extends BaseActivity {

    /**
     * isSupportedMiracast compares this property to WFD_PROPERTY_BOTH, ignoring case; any other
     * value, an empty value or a missing one counts as unsupported.
     */
    public static final String WFD_PROPERTY_NAME = "wlan.lge.wifidisplay";
    public static final String WFD_PROPERTY_BOTH = "both";

    /**
     * The one TV this activity works with. It is null until a discovery callback accepts a
     * matching webOS TV, and after that later matches are skipped. onDestroy disconnects it and
     * clears it.
     */
    private ConnectableDevice mDevice;

    /**
     * Service UUID wanted by the caller, read once from the EXTRA_TV_UUID extra and suffix-matched
     * in isValidDevice.
     */
    private String mUUID;

    /**
     * Set to true when the device is ready and in onDestroy. While it is false, a disconnect
     * schedules mFinishRunnable, and that runnable finishes only while the flag is still false.
     */
    private boolean isSelectDevice;

    private ConnectableDeviceListener mDeviceListener = new ConnectableDeviceListener() {

        @Override
        public void onPairingRequired(ConnectableDevice device, DeviceService service,
                DeviceService.PairingType pairingType) {

        }

        @Override
        public void onDeviceReady(ConnectableDevice device) {
            // Both pending runnables are dropped first, so neither the timeout dialog nor a
            // delayed finish can follow once the TV is ready.
            removeCallbacks(mFinishRunnable);
            removeCallbacks(mTimeOutRunnable);

            dismissProgressDialog();
            isSelectDevice = true;

            // The launch is not made inline: the device travels as msg.obj in a message whose what
            // value of 1 the callback never reads, and the app launch runs when the handler
            // processes it.
            mStartWifiDirectConnectHandler.obtainMessage(1, device).sendToTarget();
        }

        @Override
        public void onDeviceDisconnected(ConnectableDevice device) {
            // A disconnect before readiness allows a grace delay of 10 * 1000 before finishing; if
            // the device becomes ready in the meantime, onDeviceReady removes the pending finish.
            if (!isSelectDevice) {
                postDelayed(mFinishRunnable, 10 * 1000);
            }
        }

        @Override
        public void onConnectionFailed(ConnectableDevice device, ServiceCommandError error) {
            dismissProgressDialog();

            // Either button of this dialog finishes through mTimeOutAlertDelegate, so the caller
            // gets the RESULT_CANCELED set in onCreate.
            showMessageAlertDialog(R.string.title_notice, R.string.msg_connection_failed,
                    R.string.text_ok, null, mTimeOutAlertDelegate);
        }

        @Override
        public void onCapabilityUpdated(ConnectableDevice device, List<String> added,
                List<String> removed) {

        }

    };

    private Runnable mTimeOutRunnable = new Runnable() {

        @Override
        public void run() {
            // Runs once, 30 * 1000 after onCreate, unless onDeviceReady or onDestroy removed it.
            // It counts as timed out when no device was chosen or when the chosen one is not
            // connected.
            boolean isTimeOut = (mDevice == null) ? true : !(mDevice.isConnected());
            if (isTimeOut) {
                dismissProgressDialog();

                showMessageAlertDialog(R.string.title_notice, R.string.msg_connection_failed,
                        R.string.text_ok, null, mTimeOutAlertDelegate);
            }
        }

    };

    private Runnable mFinishRunnable = new Runnable() {

        @Override
        public void run() {
            if (!isSelectDevice) {
                finish();
            }
        }

    };

    private Handler mSelectDeviceConnectHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Same attach-and-connect sequence as the discovery callbacks, but for a device handed
            // over as msg.obj; it replaces mDevice without checking the TV type or UUID.
            mDevice = (ConnectableDevice)msg.obj;
            mDevice.addListener(mDeviceListener);
            mDevice.connect();

            return false;
        }

    });

    private Handler mStartWifiDirectConnectHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            mDevice = (ConnectableDevice)msg.obj;

            // Asks the TV to launch the app with this id. On success RESULT_OK goes back to the
            // caller; on error a toast is shown and the activity finishes with RESULT_CANCELED.
            mDevice.getLauncher().launchApp("com.webos.app.miracast",
                    new Launcher.AppLaunchListener() {

                @Override
                public void onError(ServiceCommandError error) {
                    showToast(R.string.msg_connection_failed);

                    finish();
                }

                @Override
                public void onSuccess(final LaunchSession launchSession) {
                    setResult(RESULT_OK);
                    finish();
                }

            });

            return false;
        }

    });

    private MessageAlertDialog.AlertDialogDelegate mTimeOutAlertDelegate = new MessageAlertDialog.AlertDialogDelegate() {

        @Override
        public void onClickPositiveButton() {
            finish();
        }

        @Override
        public void onClickNegativeButton() {
            finish();
        }

    };

    private DiscoveryManagerListener mDiscoveryManagerListener = new DiscoveryManagerListener() {

        @Override
        public void onDiscoveryFailed(DiscoveryManager manager, ServiceCommandError error) {

        }

        @Override
        public void onDeviceUpdated(DiscoveryManager manager, ConnectableDevice device) {
            if (ConnectSDKUtils.isWebOSTv(device)) {
                // Only the first matching webOS TV is taken; once mDevice is set, later events are
                // ignored. The timeout stays, so a connection that neither completes nor fails
                // still ends in the failure dialog.
                if ((mDevice == null) && isValidDevice(device)) {
                    mDevice = device;
                    mDevice.addListener(mDeviceListener);
                    mDevice.connect();
                }
            }
        }

        @Override
        public void onDeviceRemoved(DiscoveryManager manager, ConnectableDevice device) {

        }

        // Same selection as onDeviceUpdated, so a TV is taken whether it first shows up as added
        // or as updated.
        @Override
        public void onDeviceAdded(DiscoveryManager manager, ConnectableDevice device) {
            if (ConnectSDKUtils.isWebOSTv(device)) {
                if ((mDevice == null) && isValidDevice(device)) {
                    mDevice = device;
                    mDevice.addListener(mDeviceListener);
                    mDevice.connect();
                }
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isSelectDevice = false;
        mUUID = getIntent().getStringExtra("EXTRA_TV_UUID");

        // Lets the screen wake, show over the lock screen and stay on while the connection is set
        // up.
        getWindow().addFlags(
                (WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));

        if (!isSupportedMiracast()) {
            Toast.makeText(this, R.string.msg_not_supported_miracast, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // Cancelling the progress dialog finishes the activity; otherwise onDeviceReady,
            // onConnectionFailed or the timeout dismisses it.
            showMessageProgressDialog(R.string.msg_preparing_to_share_phone_screen_tv,
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            finish();
                        }
                    });
            DiscoveryManager dm = DiscoveryManager.getInstance();
            dm.addListener(mDiscoveryManagerListener);
            postDelayed(mTimeOutRunnable, 30 * 1000);

            // Default result; only a successful app launch replaces it with RESULT_OK.
            setResult(RESULT_CANCELED);
        }

    }

    @Override
    protected void onDestroy() {
        // Stops an mFinishRunnable run that is already scheduled from calling finish again.
        isSelectDevice = true;

        // Pending runnables and the discovery listener are removed so no later callback acts on a
        // destroyed activity.
        removeCallbacks(mFinishRunnable);
        removeCallbacks(mTimeOutRunnable);

        DiscoveryManager dm = DiscoveryManager.getInstance();
        dm.removeListener(mDiscoveryManagerListener);

        if (mDevice != null) {
            mDevice.removeListener(mDeviceListener);
            mDevice.disconnect();
        }
        mDevice = null;

        super.onDestroy();
    }

    @Override
    public void onAttachedToWindow() {
        // Applies the same four window flags as onCreate again once the window is attached.
        this.getWindow().addFlags(
                (WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                        | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
        super.onAttachedToWindow();
    }

    private boolean isValidDevice(ConnectableDevice device) {
        String deviceUUID = ConnectSDKUtils.getServiceUUID(device);
        // Suffix match: the extra may carry more text ahead of the service UUID. A TV without both
        // services has no UUID ("") and matches nothing.
        if (!deviceUUID.isEmpty() && mUUID.endsWith(deviceUUID)) {
            return true;
        }
        return false;
    }

    public boolean isSupportedMiracast() {
        boolean result = false;
        // Wi-Fi Direct is checked first, and without it the property is never read. With the
        // feature present, a property of "Both" gives true, while any other value, or none, gives
        // false.
        boolean isWifiDirectSupported = getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_WIFI_DIRECT);

        if (isWifiDirectSupported) {
            String property = Utils.getSystemProperty(WFD_PROPERTY_NAME,
                    getApplicationContext());
            if (!TextUtils.isEmpty(property)) {
                if (property.equalsIgnoreCase(WFD_PROPERTY_BOTH)) {
                    result = true;
                }
            }
        }
        return result;
    }

}
