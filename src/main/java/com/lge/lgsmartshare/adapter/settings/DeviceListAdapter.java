/*
 * Lists the remote devices known to DeviceManager for a settings screen. refresh copies the
 * manager's current devices, keeps only the remote ones and tells the attached view to redraw. The
 * constructor runs refresh once, so the list is filled on creation. getView binds each kept item
 * to a DeviceRow and reuses recycled rows.
 */
package com.lge.lgsmartshare.adapter.settings;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lge.lgsmartshare.data.DeviceItem;
import com.lge.lgsmartshare.manager.DeviceManager;
import com.lge.lgsmartshare.row.settings.DeviceRow;

import java.util.ArrayList;
import java.util.List;

public class DeviceListAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Private snapshot of the remote devices. It changes only when refresh runs, not when
     * DeviceManager's own list changes.
     */
    private ArrayList<DeviceItem> mDeviceList;

    public DeviceListAdapter(Context context) {
        mDeviceList = new ArrayList<DeviceItem>();
        mContext = context;
        refresh();
    }

    @Override
    public int getCount() {
        return mDeviceList.size();
    }

    @Override
    public DeviceItem getItem(int position) {
        return mDeviceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DeviceRow deviceRow = (DeviceRow) convertView;
        if (deviceRow == null) {
            deviceRow = new DeviceRow(mContext);
        }
        DeviceItem deviceItem = getItem(position);
        deviceRow.setData(deviceItem);
        return deviceRow;
    }

    public void refresh() {
        mDeviceList.clear();

        List<DeviceItem> allDevice = DeviceManager.getInstance().getDevices();
        for (DeviceItem dv : allDevice) {
            // Local and all-devices entries fail this check and are left out.
            if (dv.isRemoteDevice()) {
                mDeviceList.add(dv);
            }
        }
        notifyDataSetChanged();
    }
}
