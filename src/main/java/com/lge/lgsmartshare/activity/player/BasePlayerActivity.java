/*
 * Shared base for the image, video and audio player screens that closes the screen when its media
 * source leaves the network, with helpers to toggle the status bar and system UI. A DeviceManager
 * observer is registered in onResume and removed in onPause, so device events reach it only while
 * the screen is in the foreground. On a removal or clear event the observer asks the subclass,
 * through getCurrentMediaData, which item is showing. It finishes the activity with a toast when
 * that item's source is gone.
 */
package com.lge.lgsmartshare.activity.player;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.lge.lgsmartshare.R;
import com.lge.lgsmartshare.activity.BaseNfcActivity;
import com.lge.lgsmartshare.data.media.MediaData;
import com.lge.lgsmartshare.manager.DeviceManager;
import com.lge.lgsmartshare.utils.VersionUtils;

/**
 * BasePlayerActivity.java
 *
 * Image, Video, Audio 재생 Activity 들에 대한 기능이 정의되어 있습니다.
 */
public abstract class BasePlayerActivity
        extends BaseNfcActivity
{

    //////////////////////////////////////////////////////////////////////////////////////////////
    //
    // Attributes.
    //
    //////////////////////////////////////////////////////////////////////////////////////////////

    private final DeviceManager.DeviceManagerObserver mDeviceObserver = new DeviceManager.DeviceManagerObserver()
    {

        @Override
        public void onAddDevice(String udn)
        {

        }

        @Override
        public void onRemoveDevice(String udn)
        {
            // Only the removal of the device whose UDN matches the shown item ends the screen;
            // null current data, when a subclass has nothing to report, is ignored.
            if (getCurrentMediaData() != null && getCurrentMediaData().getUDN().equals(udn))
            {
                showToast(R.string.msg_network_connection_failed);
                
                finish();
            }
        }

        @Override
        public void onClearDevices()
        {
            // Clearing all devices ends the screen only for remote media; locally stored items
            // stay playable.
            if (getCurrentMediaData() != null && getCurrentMediaData().isRemoteMedia())
            {
                showToast(R.string.msg_network_connection_failed);
                
                finish();
            }
        }

        @Override
        public void onChangedDevices()
        {

        }

    };


    //////////////////////////////////////////////////////////////////////////////////////////////
    //
    // Override
    //
    //////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }


    //////////////////////////////////////////////////////////////////////////////
    //
    // StatusBar related method.
    //
    //////////////////////////////////////////////////////////////////////////////

    protected void hideStatusBar()
    {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    protected void showStatusBar()
    {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @TargetApi(19)
    protected void hideSystemUI()
    {
        if (VersionUtils.hasVersionCode(Build.VERSION_CODES.KITKAT))
        {
            // Hiding adds FULLSCREEN and HIDE_NAVIGATION on top of the layout flags, and IMMERSIVE
            // keeps the bars hidden while the user interacts with the content. Below KitKat
            // nothing changes.
            getWindow().getDecorView()
                .setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
                      | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                      | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                      | View.SYSTEM_UI_FLAG_FULLSCREEN
                      | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    @TargetApi(19)
    protected void showSystemUI()
    {
        if (VersionUtils.hasVersionCode(Build.VERSION_CODES.KITKAT))
        {
            // The same IMMERSIVE and LAYOUT flags stay set as in hideSystemUI, so content keeps
            // drawing behind the bars and does not jump; only FULLSCREEN and HIDE_NAVIGATION are
            // dropped to bring the bars back.
            getWindow().getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
                                                   | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                                   | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        }
    }


    //////////////////////////////////////////////////////////////////////////////
    //
    // Activity lifecycle.
    //
    //////////////////////////////////////////////////////////////////////////////

    @Override
    protected void onResume()
    {
        super.onResume();

        // add device observer.
        DeviceManager manager = DeviceManager.getInstance();
        // Registered on every resume because onPause removes it each time the screen leaves the
        // foreground.
        manager.registObserver(mDeviceObserver);
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // remove device observer.
        DeviceManager manager = DeviceManager.getInstance();
        manager.unregistObserver(mDeviceObserver);
    }

    /**
     * Returns the item currently on screen, or null when there is none; the device observer calls
     * it on each removal or clear event.
     */
    protected abstract MediaData getCurrentMediaData();

}
