/*
 * List row view that inflates the connectable-device layout into itself and shows a
 * ConnectableDevice's friendly name. Callers construct the row, then call setData to bind each
 * device.
 */
package com.lge.lgsmartshare.row.nfc;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.connectsdk.device.ConnectableDevice;
import com.lge.lgsmartshare.R;

public class ConnectableDeviceRow extends FrameLayout {

    private ImageView mIconImageView;
    private TextView mDeviceNameTextView;

    public ConnectableDeviceRow(Context context) {
        super(context);
        init(context);
    }

    /**
     * The layout is inflated with this row as its root, so its views become children of the row;
     * the findViewById lookups below depend on that.
     */
    private void init(Context context) {
        inflate(context, R.layout.row_connectable_device, this);

        mIconImageView = (ImageView) findViewById(R.id.row_connectable_device_ImageView_icon);
        mDeviceNameTextView = (TextView) findViewById(R.id.row_connectable_device_TextView_deviceName);
    }

    public void setData(ConnectableDevice device) {
        String deviceName = device.getFriendlyName();
        mDeviceNameTextView.setText(deviceName);
    }

}
