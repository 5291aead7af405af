/*
 * Finds the TV whose service UUID matches the intent's EXTRA_TV_UUID through Connect SDK
 * discovery, connects to it, and passes it to the protected onDeviceReady hook that subclasses
 * override. A progress dialog shows during the search, and a 30-second check raises a failure
 * alert if no connected device exists by then. Connection failure and timeout both end in an alert
 * whose buttons finish the activity, and a disconnect finishes it directly. onDestroy undoes the
 * timeout, the discovery listener and the connection, and the screen is kept on only while the
 * activity is resumed.
 */
package com.lge.lgsmartshare.activity.remoteplayer;

import android.content.Intent;
import android.nfc.Tag;
import android.os.Bundle;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.device.ConnectableDeviceListener;
import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.discovery.DiscoveryManagerListener;
import com.connectsdk.service.DeviceService;
import com.connectsdk.service.command.ServiceCommandError;
import com.lge.lgsmartshare.R;
import com.lge.lgsmartshare.activity.BaseNfcActivity;
import com.lge.lgsmartshare.dialog.MessageAlertDialog;
import com.lge.lgsmartshare.utils.ConnectSDKUtils;

import java.util.List;

import org.cybergarage.upnp.LocalHostManager;

public class BaseRemotePlayerActivity extends BaseNfcActivity {
    private ConnectableDevice mDevice;
    /**
     * 30 * 1000 ms, which is 30 seconds.
     */
    private static final long TIME_OUT = 30 * 1000;
    /**
     * Read in onCreate; isValidDevice calls a method on it, so the intent must carry EXTRA_TV_UUID
     * before any device is checked.
     */
    private String mUUID;
    
    private ConnectableDeviceListener mDeviceListener = new ConnectableDeviceListener() {

        @Override
        public void onPairingRequired(ConnectableDevice device, DeviceService service, DeviceService.PairingType pairingType) {
            
        }

        @Override
        public void onConnectionFailed(ConnectableDevice device, ServiceCommandError error) {
            dismissMessageProgressDialog();
            showMessageAlertDialog(R.string.title_notice, 
                    R.string.msg_connection_failed, 
                    R.string.text_ok, 
                    null, 
                    mTimeOutAlertDelegate);
        }

        @Override
        public void onDeviceReady(ConnectableDevice device) {
            dismissMessageProgressDialog();
            // The subclass hook runs before the connected toast is shown.
            BaseRemotePlayerActivity.this.onDeviceReady(device);
            showToast(R.string.msg_connected);
        }

        @Override
        public void onDeviceDisconnected(ConnectableDevice device) {
            // Any disconnect ends the player without an alert.
            finish();
        }

        @Override
        public void onCapabilityUpdated(ConnectableDevice device, List<String> added, List<String> removed) {
        }
    };
    
    private Runnable mTimeOutRunnable = new Runnable() {
        
        @Override
        public void run() {
            // A timeout is when no device was taken, or when the device taken is still not
            // connected; a connected device leaves the screen as it is.
            boolean isTimeOut = false;
            if(mDevice == null) {
                isTimeOut = true;
            } else {
                if(!mDevice.isConnected()) {
                    isTimeOut = true;
                }
            }
            
            if(isTimeOut) {
                dismissMessageProgressDialog();
                showMessageAlertDialog(R.string.title_notice, 
                        R.string.msg_connection_failed, 
                        R.string.text_ok, 
                        null, 
                        mTimeOutAlertDelegate);
            }
        }
    };
    
    /**
     * Protected so subclasses reuse it; both buttons close the player.
     */
    protected MessageAlertDialog.AlertDialogDelegate mTimeOutAlertDelegate = new MessageAlertDialog.AlertDialogDelegate() {
        
        @Override
        public void onClickPositiveButton() {
            BaseRemotePlayerActivity.this.finish();
        }
        
        @Override
        public void onClickNegativeButton() {
            BaseRemotePlayerActivity.this.finish();
        }
    };
    
    private DiscoveryManagerListener mDiscoveryManagerListener = new DiscoveryManagerListener() {

        @Override
        public void onDeviceUpdated(DiscoveryManager manager, ConnectableDevice device) {
            // Only the first matching device is taken and later ones are ignored.
            if(ConnectSDKUtils.isValidDeivce(device) 
                    && mDevice == null 
                    && isValidDevice(device)) {
                mDevice = device;
                mDevice.addListener(mDeviceListener);
                mDevice.connect();
                // The timeout stays, so a connection that neither completes nor fails still ends
                // in the failure alert.
            }
        }

        @Override
        public void onDiscoveryFailed(DiscoveryManager manager, ServiceCommandError error) {
        }

        @Override
        public void onDeviceRemoved(DiscoveryManager manager, ConnectableDevice device) {
            System.out.println("DiscoveryManagerListener / onDeviceRemoved");
        }

        @Override
        public void onDeviceAdded(DiscoveryManager manager, ConnectableDevice device) {
            System.out.println("DiscoveryManagerListener / onDeviceRemoved");
            if(ConnectSDKUtils.isValidDeivce(device) 
                    && mDevice == null 
                    && isValidDevice(device)) {
                mDevice = device;
                mDevice.addListener(mDeviceListener);
                mDevice.connect();
            }
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        LocalHostManager.getInstance().storeIPAddress(this);
        Intent intent = getIntent();
        mUUID = intent.getStringExtra("EXTRA_TV_UUID");
        
        showMessageProgressDialog(R.string.msg_preparing_to_share_tv);
        
        DiscoveryManager dm = DiscoveryManager.getInstance();
        dm.addListener(mDiscoveryManagerListener);
        
        // Schedules the one-time connection check; onDestroy removes it.
        postDelayed(mTimeOutRunnable, TIME_OUT);
    }
    
    /**
     * Empty here; called from mDeviceListener once the chosen device is ready.
     */
    protected void onDeviceReady(ConnectableDevice device) {
        
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Keeps the screen on only while in the foreground; onPause clears it.
        getWindow().getDecorView().setKeepScreenOn(true);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        getWindow().getDecorView().setKeepScreenOn(false);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        // Removed so the timeout cannot raise an alert after the activity is destroyed.
        removeCallbacks(mTimeOutRunnable);
        DiscoveryManager dm = DiscoveryManager.getInstance();
        dm.removeListener(mDiscoveryManagerListener);
        
        if(mDevice != null) {
            // The listener is removed before disconnect, so this activity no longer receives that
            // device's callbacks.
            mDevice.removeListener(mDeviceListener);
            mDevice.disconnect();
        }
        mDevice = null;
        dismissMessageProgressDialog();
    }
    
    @Override
    protected boolean onNfcTag(Tag tag) {
        // Takes no action for the tag and returns true.
        return true;
    }

    @Override
    protected boolean onNfcTagForAppSelect(String tvUUID) {
        return true;
    }
    
    private boolean isValidDevice(ConnectableDevice device) {
        String serviceUUID = ConnectSDKUtils.getServiceUUID(device);
        // The UUID match ignores case, so differently cased forms of the same UUID still select
        // the device.
        return mUUID.equalsIgnoreCase(serviceUUID);
    }
}
