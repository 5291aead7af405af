/*
 * Lists connected devices through DeviceListAdapter and opens DeviceManagementActivity for a
 * tapped row, passing the row's device type and UDN as extras. The adapter reloads on each resume
 * and whenever the DeviceManager singleton reports an added or removed device. The observer is
 * registered in onCreate and removed in onDestroy, so each registration has a matching removal.
 */
package com.lge.lgsmartshare.activity.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lge.lgsmartshare.R;
import com.lge.lgsmartshare.activity.BaseNfcActivity;
import com.lge.lgsmartshare.adapter.settings.DeviceListAdapter;
import com.lge.lgsmartshare.data.DeviceItem;
import com.lge.lgsmartshare.manager.DeviceManager;
import com.lge.lgsmartshare.view.TitleView;

public class ConnectedDeviceListActivity extends BaseNfcActivity {

	private TitleView mTitleView;
	private ListView mListView;
	private DeviceListAdapter mListAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_connected_device_list);

		// initialize view
		mTitleView = (TitleView) findViewById(R.id.activity_connected_device_list_TitleView);
		mTitleView.setLeftButtonVisibility(View.GONE);
		mTitleView.setRightButtonVisibility(View.GONE);
		mTitleView.setTitleText(R.string.title_manage_connectd_devices);
		
		mListView = (ListView) findViewById(R.id.activity_connected_device_list_ListView);
		mListAdapter = new DeviceListAdapter(this);
		// This view is shown in place of the list while the adapter has no rows.
		mListView.setEmptyView(findViewById(R.id.activity_connected_device_list_View_empty));
		mListView.setAdapter(mListAdapter);
		mListView.setOnItemClickListener(mOnItemClickListener);

		// register observer
		DeviceManager manager = DeviceManager.getInstance();
		// Registered after mListAdapter exists, because the observer callbacks call refresh on it.
		manager.registObserver(mDeviceManagerObserver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads each time the screen returns to the foreground, for example after coming back
		// from the management screen.
		mListAdapter.refresh();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// unregister observer
		DeviceManager manager = DeviceManager.getInstance();
		manager.unregistObserver(mDeviceManagerObserver);
	}

	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			DeviceItem item = (DeviceItem) parent.getItemAtPosition(position);

			Intent intent = new Intent(ConnectedDeviceListActivity.this, DeviceManagementActivity.class);
			// These keys must match the ones DeviceManagementActivity reads; a missing type there
			// leaves no device item and that activity finishes at once.
			intent.putExtra("EXTRA_DEVICE_TYPE", item.getDeviceType());
			intent.putExtra("EXTRA_DEVICE_UDN", item.getUdn());
			startActivity(intent);
		}

	};

	private DeviceManager.DeviceManagerObserver mDeviceManagerObserver = new DeviceManager.DeviceManagerObserver() {

		@Override
		public void onAddDevice(String udn) {
			mListAdapter.refresh();
		}

		@Override
		public void onRemoveDevice(String udn) {
			mListAdapter.refresh();
		}

		// Clear and change events do not refresh the list; it catches up on the next onResume.
		@Override
		public void onClearDevices() {
		}

		@Override
		public void onChangedDevices() {
		}

	};

}
