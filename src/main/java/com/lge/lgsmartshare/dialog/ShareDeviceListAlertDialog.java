/*
 * Shows a dialog listing share targets from two sources: DeviceItem entries from DeviceManager and
 * ConnectableDevice entries from Connect SDK discovery, both kept in one mixed list that backs the
 * adapter. initDialog, run from show() and resume(), reloads the list, registers both observers
 * and starts a five-second timeout. dismiss() undoes the registrations, clears the list and sends
 * an analytics event. Observer callbacks edit the list and post a refresh to the main looper, and
 * any refresh that finds a non-empty list ends the search through findDevice. A tapped entry is
 * passed to OnShareDeviceSelectListener according to its type, and the dialog then dismisses.
 */
package com.lge.lgsmartshare.dialog;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.discovery.DiscoveryManagerListener;
import com.connectsdk.service.command.ServiceCommandError;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.lge.lgsmartshare.R;
import com.lge.lgsmartshare.SmartShareApplication;
import com.lge.lgsmartshare.data.DeviceItem;
import com.lge.lgsmartshare.manager.DeviceManager;
import com.lge.lgsmartshare.row.settings.DeviceRow;
import com.lge.lgsmartshare.utils.ConnectSDKUtils;

import java.util.ArrayList;
import java.util.List;

public class ShareDeviceListAlertDialog extends BaseAlretDialog {
	/**
	 * Delay in milliseconds before the timeout message ends the loading state; 5000 ms is five
	 * seconds.
	 */
	private static final long SEARCH_TIMEOUT = 5000L;
	/**
	 * Holds only DeviceItem and ConnectableDevice objects, as the adapter and click handler
	 * assume; both kinds share one index space.
	 */
	private ArrayList<Object> mDeviceList;
	private Handler mTimeoutHandler;
	private ListView mListView;
	private TextView mErrorTextView;
	private NetworkInfo mNetworkInfo;
	private OnShareDeviceSelectListener mOnShareDeviceSelectListener;
	private TextView mWifiInfoView;
	/**
	 * Analytics action label, set only for mediaType 1, 2 or 3; any other value leaves it null.
	 */
	private String mMediaTypeName;
	/**
	 * Analytics label sent on dismiss; it starts as "Cancel" and is changed only by a tap that
	 * reaches a registered listener.
	 */
	private String mSelectTypeName;
	
	/**
	 * Bound to the context's main looper, so the adapter refreshes that observer callbacks request
	 * run on that thread.
	 */
	private Handler mMainLoopHandler;
	
	public ShareDeviceListAlertDialog(Context context, int mediaType) {
		super(context);

		switch(mediaType){
		case 1:
			mMediaTypeName = "사진";
			break;
		case 2:
			mMediaTypeName = "음악";
			break;
		case 3:
			mMediaTypeName = "비디오";
			break;
		default:
			break;
		}
		mSelectTypeName = "Cancel";
		mErrorTextView = new TextView(context);
		mErrorTextView.setText(R.string.msg_select_sharing_no_device);
		mErrorTextView.setTextSize(18);
		mListView = new ListView(context, null, R.style.ListView);
		
		// The list height comes from a dimension resource, so the dialog keeps the same size
		// however many devices are listed.
		int height = context.getResources().getDimensionPixelSize(R.dimen.dialog_inner_list_view_height);
		
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				height);
		setContentView(mListView, params);
		setTitle(R.string.title_select_sharing_device);
		addButton(0, R.string.text_cancel);

		mDeviceList = new ArrayList<Object>();
		// mListAdapter is a field initializer, so it already exists here even though it is
		// declared below the constructor.
		mListView.setAdapter(mListAdapter);
		mListView.setOnItemClickListener(mItemClickListener);
		
		mErrorTextView.setVisibility(View.GONE);
		FrameLayout.LayoutParams txtLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		txtLayoutParams.gravity = Gravity.CENTER;
		// Added on top of the content with centred gravity, so the error text appears in the
		// middle of the list area.
		addContentView(mErrorTextView, txtLayoutParams);
		
		
		loadingAnimationInit();
		
		// Ends the search: stops the loading animation and shows the error text if nothing was found
		mTimeoutHandler = new Handler(new Handler.Callback() {
			
			@Override
			public boolean handleMessage(Message msg) {
				hideLoading();
				// With at least one entry the error stays hidden; with none it shows whichever
				// message initDialog last set, either no-device or connect-to-Wi-Fi.
				if(mDeviceList.size() > 0){
					mErrorTextView.setVisibility(View.GONE);
				}
				else{
					mErrorTextView.setVisibility(View.VISIBLE);
				}
				return false;
			}
		});
		
		mMainLoopHandler = new Handler(context.getMainLooper(), new Handler.Callback() {


			@Override
			public boolean handleMessage(Message message) {
				mListAdapter.notifyDataSetChanged();
				return false;
			}
		});
	}

	/**
	 * Ends a search that has found something: it stops the loading animation, hides the error text
	 * and cancels the pending timeout message (what 0). The adapter calls it on every refresh with
	 * a non-empty list.
	 */
	private void findDevice(){
		hideLoading();
		mErrorTextView.setVisibility(View.GONE);
		mTimeoutHandler.removeMessages(0);
	}
	
	@Override
	protected void onPreBuildButton() {
		
	}

	@Override
	protected void onClickButton(int id) {
		
	}

	@Override
	public void show() {
		super.show();
		initDialog();
	}

	/**
	 * Reruns the setup that show() performs without calling super.show(), so the list, observers
	 * and Wi-Fi state are reloaded.
	 */
	public void resume() {
		initDialog();
	}

	/**
	 * Rebuilds the dialog state: clears the list, seeds it with DeviceManager's active devices,
	 * registers the observers, fills in the Wi-Fi header and picks the loading or error state. It
	 * ends by restarting the timeout in every branch.
	 */
	private void initDialog(){
		ConnectivityManager conMan = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE); 
		// Read afresh on every call, so a show or resume sees the Wi-Fi state of that moment.
		mNetworkInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		mDeviceList.clear();
		// The list is empty at this point, so this refresh only redraws and does not call
		// findDevice.
		mListAdapter.notifyDataSetChanged();
		
		DeviceManager deviceManager= DeviceManager.getInstance();
		deviceManager.registObserver(mDeviceManagerObserver);
		// Seeding from the current active devices covers devices known before the observer was
		// registered; later additions arrive through onAddDevice.
		List<DeviceItem> deviceItems = deviceManager.getActiveDevice();
		for(DeviceItem deviceItem : deviceItems){
			mDeviceList.add(deviceItem);
		}
		
		DiscoveryManager dm = DiscoveryManager.getInstance();
		dm.addListener(mDiscoveryManagerListener);
		
		findViewById(R.id.dialog_base_alert_sub_top).setVisibility(View.VISIBLE);

		mWifiInfoView = (TextView) findViewById(R.id.txt_wifi_ssid_name);
		
		WifiManager wifiManager = (WifiManager) getContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo connectionInfo = wifiManager.getConnectionInfo();
		// The SSID text is set only when one is reported; otherwise the view keeps its previous
		// text.
		if(connectionInfo != null && !TextUtils.isEmpty(connectionInfo.getSSID())){
			mWifiInfoView.setText(getContext().getString(R.string.text_select_sharing_wifi)
					+ " " +connectionInfo.getSSID());
		}
		
		findViewById(R.id.btn_wifi_setting).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent openWirelessSettings = new Intent(Settings.ACTION_WIFI_SETTINGS);
				getContext().startActivity(openWirelessSettings);
			}
		});
		
		// Without Wi-Fi the error text switches to the connect message, and the header shows that
		// message in place of the SSID.
		if(!mNetworkInfo.isConnectedOrConnecting()){
			mErrorTextView.setText(R.string.msg_select_sharing_please_connect_to_wifi);
			mErrorTextView.setVisibility(View.VISIBLE);
			mWifiInfoView.setText(R.string.msg_select_sharing_please_connect_to_wifi);
			mTimeoutHandler.removeMessages(0);
		}
		else{
			mErrorTextView.setText(R.string.msg_select_sharing_no_device);
			// An empty list starts the loading animation; a list already seeded with active
			// devices ends the search at once through findDevice.
			if(mDeviceList.size() == 0){
				showLoading();
			}
			else{
				findDevice();
			}
		}

		// Reached from both branches, so a fresh five-second timeout is pending after every call,
		// even after the disconnected branch or findDevice cancelled it. When it fires,
		// handleMessage sets the error visibility by list size.
		mTimeoutHandler.removeMessages(0);
		mTimeoutHandler.sendEmptyMessageDelayed(0, SEARCH_TIMEOUT);
	}

	@Override
	public void dismiss() {
		super.dismiss();
		DeviceManager deviceManager= DeviceManager.getInstance();
		// Undoes both registrations made in initDialog.
		deviceManager.unregistObserver(mDeviceManagerObserver);
		
		DiscoveryManager dm = DiscoveryManager.getInstance();
		dm.removeListener(mDiscoveryManagerListener);

		mDeviceList.clear();
		mListAdapter.notifyDataSetChanged();
		/**
		 * google Analytics
		 */
		Tracker tracker = SmartShareApplication.getInstance().getTracker(SmartShareApplication.TrackerName.APP_TRACKER);
		// The action is the media type label; the label is mSelectTypeName as last set, "Android"
		// or "TV" after a tap, otherwise its constructor value.
		tracker.send(new HitBuilders.EventBuilder().setCategory("미디어 공유").setAction(mMediaTypeName).setLabel(mSelectTypeName).build());
		hideLoading();
	}


	/**
	 * Adapter over mDeviceList. Items have no stable ids, and getItemId returns 0 for every
	 * position.
	 */
	private BaseAdapter mListAdapter = new BaseAdapter(){

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The recycled view is always a DeviceRow because this adapter creates no other row
			// type.
			DeviceRow row = (DeviceRow) convertView;
			if (row == null) {
				row = new DeviceRow(getContext());
			}
			
			Object dataObj = mDeviceList.get(position);
			if(DeviceItem.class.isInstance(dataObj)){
				row.setData((DeviceItem)dataObj);
			}
			else{
				row.setData((ConnectableDevice)dataObj);
			}
			return row;
		}
		
		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public Object getItem(int position) {
			return mDeviceList.get(position);
		}
		
		@Override
		public int getCount() {
			return mDeviceList.size();
		}
		
		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			// The null check guards refreshes made before the list is assigned. Any refresh with
			// entries ends the search through findDevice, so the first device that appears hides
			// the loading animation.
			if(mDeviceList != null && mDeviceList.size() > 0){
				findDevice();
			}
		}

	};
	
	/**
	 * Applies DeviceManager changes to the DeviceItem entries. Each callback except
	 * onChangedDevices posts its refresh to the main looper instead of notifying the adapter
	 * directly.
	 */
	private DeviceManager.DeviceManagerObserver mDeviceManagerObserver = new DeviceManager.DeviceManagerObserver() {
		
		@Override
		public void onAddDevice(String udn) {
			DeviceItem findItem = null;
			// Scans for an entry that equals the udn; the first match stops the scan.
			for(Object entry : mDeviceList){
				if(entry.equals(udn)){
					findItem = (DeviceItem)entry;
					break;
				}
			}
			
			// Looks the device up by udn and adds it only when the scan found no match and, as in
			// the initial list, the phone is set to receive. The refresh is posted either way.
			if(findItem == null){
				DeviceItem item = DeviceManager.getInstance().findDeviceItem(udn);
				if(item != null && item.isDeviceSubscribe()) {
					mDeviceList.add(item);
				}
			}
			mMainLoopHandler.obtainMessage().sendToTarget();
		}
		
		@Override
		public void onRemoveDevice(String udn) {
			DeviceItem findItem = null;
			for(Object entry : mDeviceList){
				if(entry.equals(udn)){
					findItem = (DeviceItem)entry;
					break;
				}
			}
			
			if(findItem != null){
				// A udn with no matching entry changes nothing, but a refresh is still posted.
				mDeviceList.remove(findItem);
			}
			mMainLoopHandler.obtainMessage().sendToTarget();
		}
		
		@Override
		public void onClearDevices() {
			int size = mDeviceList.size();
			// Walks backwards so that removing index i does not shift entries not yet visited.
			// Only DeviceItem entries are removed, and discovered ConnectableDevice entries stay.
			// Example: [D1, C1, D2] gives i=2 removes D2, i=1 keeps C1, i=0 removes D1, leaving
			// [C1].
			for(int i = size - 1; i >= 0; i--){
				Object dataObj = mDeviceList.get(i);
				if(DeviceItem.class.isInstance(dataObj)){
					mDeviceList.remove(i);
				}
			}
			mMainLoopHandler.obtainMessage().sendToTarget();
		}

		@Override
		public void onChangedDevices() {
			// Refreshes directly instead of posting to mMainLoopHandler, so it runs on the calling
			// thread.
			mListAdapter.notifyDataSetChanged();
		}
	};
	
	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
			// Dispatches by entry type; the analytics label is set only when a listener is
			// registered.
			Object dataObj = mListAdapter.getItem(position);
			if(DeviceItem.class.isInstance(dataObj)) {
				if(mOnShareDeviceSelectListener != null) {
					mOnShareDeviceSelectListener.onSharePhoneDeviceItem((DeviceItem)dataObj);
					mSelectTypeName = "Android";
				}
			} else {
				if(mOnShareDeviceSelectListener != null) {
					mOnShareDeviceSelectListener.onShareTvDeviceItem((ConnectableDevice)dataObj);
					mSelectTypeName = "TV";
				}
			}
			
			// Dismisses even with no listener, so a tap always closes the dialog and sends the
			// analytics event.
			dismiss();
		}
	};

	/**
	 * Adds and removes ConnectableDevice entries that pass ConnectSDKUtils.isValidDeivce and
	 * matches them by getId(); it never touches DeviceItem entries.
	 */
	private DiscoveryManagerListener mDiscoveryManagerListener = new DiscoveryManagerListener() {
		
		@Override
		public void onDiscoveryFailed(DiscoveryManager manager, ServiceCommandError error) {
			
		}
		
		@Override
		public void onDeviceUpdated(DiscoveryManager manager, ConnectableDevice device) {
			if(ConnectSDKUtils.isValidDeivce(device)){
				boolean isExists = false;
				// This is a duplicate check by id, so an update for a device already listed leaves
				// the list unchanged and only redraws it.
				for(Object entry : mDeviceList){
					if(entry instanceof ConnectableDevice && ((ConnectableDevice)entry).getId().equals(device.getId())){
						isExists = true;
					}
				}
				if(!isExists){
					mDeviceList.add(device);
				}
			}
			// Posted even for invalid devices, so every callback redraws the list.
			mMainLoopHandler.obtainMessage().sendToTarget();
		}
		
		@Override
		public void onDeviceRemoved(DiscoveryManager manager, ConnectableDevice device) {
			if(ConnectSDKUtils.isValidDeivce(device)){
				Object removeObj = null;
				// The loop does not break, so if ids are duplicated the last match is the one
				// removed.
				for(Object entry : mDeviceList){
					if(entry instanceof ConnectableDevice && ((ConnectableDevice)entry).getId().equals(device.getId())){
						removeObj = entry;
					}
				}
				if(removeObj != null){
					mDeviceList.remove(removeObj);
				}
			}
			mMainLoopHandler.obtainMessage().sendToTarget();
		}
		
		@Override
		public void onDeviceAdded(DiscoveryManager manager, ConnectableDevice device) {
			// Uses the same id-based de-duplication as onDeviceUpdated, so an add and an update
			// for one device produce a single entry.
			if(ConnectSDKUtils.isValidDeivce(device)){
				boolean isExists = false;
				for(Object entry : mDeviceList){
					if(entry instanceof ConnectableDevice && ((ConnectableDevice)entry).getId().equals(device.getId())){
						isExists = true;
					}
				}
				if(!isExists){
					mDeviceList.add(device);
				}
			}
			mMainLoopHandler.obtainMessage().sendToTarget();
		}
	};
	
	public void setOnShareDeviceSelectListener(OnShareDeviceSelectListener listener){
		mOnShareDeviceSelectListener = listener;
	}
	
	/**
	 * Receives the tapped entry: onSharePhoneDeviceItem gets a DeviceItem and onShareTvDeviceItem
	 * gets a ConnectableDevice.
	 */
	public interface OnShareDeviceSelectListener{
		void onSharePhoneDeviceItem(DeviceItem item);
		void onShareTvDeviceItem(ConnectableDevice device);
	}
}
