/*
 * Settings list row that inflates its layout once in the constructor and lets callers bind one of
 * three device kinds through the overloaded setData methods. Each overload sets both the icon and
 * the name text, so reusing a row for another device kind replaces whatever the previous call
 * showed.
 */
package com.lge.lgsmartshare.row.settings;

import android.content.Context;
import android.net.wifi.p2p.WifiP2pDevice;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.connectsdk.device.ConnectableDevice;
import com.lge.lgsmartshare.R;
import com.lge.lgsmartshare.data.DeviceItem;

public class DeviceRow extends FrameLayout {

    private ImageView mIconImageView;
    private TextView mDeviceNameTextView;

    public DeviceRow(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.row_device, this);

        mIconImageView = (ImageView) findViewById(R.id.row_device_ImageView_icon);
        mDeviceNameTextView = (TextView) findViewById(R.id.row_device_TextView_deviceName);
    }

    /**
     * Subscribed items get the phone icon and all others get the connect-out icon. The name comes
     * from the item itself, resolved with this view's context.
     */
    public void setData(DeviceItem deviceItem) {
        if(deviceItem.isDeviceSubscribe()) {
            mIconImageView.setImageResource(R.drawable.smartshare_list_icon_phone);
        } else {
            mIconImageView.setImageResource(R.drawable.smartshare_list_icon_connect_out);
        }

        String deviceName = deviceItem.getDisplayName(getContext());
        mDeviceNameTextView.setText(deviceName);
    }
    
    /**
     * Always shows the TV icon. The WifiP2pDevice overload below does the same but reads the
     * public deviceName field instead of a friendly name.
     */
    public void setData(ConnectableDevice device) {
    	mIconImageView.setImageResource(R.drawable.smartshare_list_icon_tv);
    	
    	String deviceName = device.getFriendlyName();
        mDeviceNameTextView.setText(deviceName);
    }
    
    public void setData(WifiP2pDevice device) {
    	mIconImageView.setImageResource(R.drawable.smartshare_list_icon_tv);
    	
    	String deviceName = device.deviceName;
        mDeviceNameTextView.setText(deviceName);
    }
}
