/*
 * Feeds a list of Connect SDK devices to an Android list view, turning each entry into a
 * ConnectableDeviceRow that renders that device.
 */
package com.lge.lgsmartshare.adapter.nfc;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.connectsdk.device.ConnectableDevice;
import com.lge.lgsmartshare.row.nfc.ConnectableDeviceRow;

import java.util.List;

public class ConnectableDeviceListAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Holds the caller's list by reference rather than a copy, so changes to it show up on the
     * next getCount or getView.
     */
    private List<ConnectableDevice> mConnectableDevices;

    public ConnectableDeviceListAdapter(Context context, List<ConnectableDevice> list) {
        mContext = context;
        mConnectableDevices = list;
    }

    @Override
    public int getCount() {
        return mConnectableDevices.size();
    }

    @Override
    public ConnectableDevice getItem(int position) {
        return mConnectableDevices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused as is; the cast assumes every view the list hands back was
        // built by this adapter.
        ConnectableDeviceRow row = (ConnectableDeviceRow) convertView;
        if (convertView == null) {
            row = new ConnectableDeviceRow(mContext);
        }

        ConnectableDevice device = getItem(position);
        // Rebinding on every call matters, because a recycled row still shows whatever device it
        // displayed before.
        row.setData(device);

        return row;
    }
}
