/*
 * Shows a dialog listing Wi-Fi Direct peers found by WifiDirectManager and passes the tapped peer
 * to OnShareDeviceSelectListener. When Wi-Fi is connected, show() attaches the peer listener,
 * starts the P2P service and starts a five-second timeout. dismiss() cancels the timeout, detaches
 * the listener, stops the service and clears the list. Each peer report replaces the list, and a
 * refresh with entries ends the search through findDevice; if no refresh with entries comes first,
 * the timeout shows the error text.
 */
package com.lge.lgsmartshare.dialog;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lge.lgsmartshare.R;
import com.lge.lgsmartshare.manager.WifiDirectManager;
import com.lge.lgsmartshare.row.settings.DeviceRow;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ShareWifiDirectDeviceListAlertDialog extends BaseAlretDialog {
	/**
	 * Milliseconds before a search that found no peers shows the error text.
	 */
	private static final long SEARCH_TIMEOUT = 5000L;
	private Handler mTimeoutHandler;
	/**
	 * Holds only WifiP2pDevice objects, and only onPeersAvailable fills it.
	 */
	private List<Object> mDeviceList;
	private ListView mListView;
	private NetworkInfo mNetworkInfo;
	private TextView mErrorTextView;
	private OnShareDeviceSelectListener mOnShareDeviceSelectListener;
	private TextView mWifiInfoView;
	private WifiDirectManager mWifiDirectManager;
	private WifiDirectManager.WifiDirectListener mWifiDirectListener;
	
	public ShareWifiDirectDeviceListAlertDialog(Context context) {
		super(context);
		
		mErrorTextView = new TextView(context);
		mErrorTextView.setText(R.string.msg_select_sharing_no_device);
		mErrorTextView.setTextSize(18);
		
		mListView = new ListView(context, null, R.style.ListView);
		// The list height is 220 dp converted to pixels for this display, for example 440 px at a
		// density of 2.0.
		ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 
				(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 220, context.getResources().getDisplayMetrics()));
		setContentView(mListView, param);
		
		setTitle(R.string.title_select_sharing_device);
		addButton(0, R.string.text_cancel);
		
		mDeviceList = new ArrayList<Object>();
		mListView.setAdapter(mListAdapter);
		mListView.setOnItemClickListener(mItemClickListener);
		
		mErrorTextView.setVisibility(View.GONE);
		FrameLayout.LayoutParams txtLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		txtLayoutParams.gravity = Gravity.CENTER;
		// Centred over the content, so the error text sits where the empty list is.
		addContentView(mErrorTextView, txtLayoutParams);
		
		
		loadingAnimationInit();
		
		// Ends the search: stops the loading animation and shows the error text
		mTimeoutHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// The list is not checked here. The message fires only if no refresh with entries
				// cancelled it first through findDevice.
				hideLoading();
				mErrorTextView.setVisibility(View.VISIBLE);
				return false;
			}
		});
		
		// One manager per dialog; show() sets its listener and dismiss() clears it.
		mWifiDirectManager = new WifiDirectManager(context);
		// Kept so that show() can attach it again after dismiss() detached it.
		mWifiDirectManager.setListener(mWifiDirectListener = new WifiDirectManager.WifiDirectListener() {
			
			@Override
			public void onPeersAvailable(WifiP2pDeviceList peerList) {
				// Each report replaces the whole list, so peers that vanished drop out. Only peers
				// supporting WPS push-button configuration are kept; three peers with one
				// supporting it leave a single entry.
				mDeviceList.clear();
				Collection<WifiP2pDevice> devices = peerList.getDeviceList();
				
				for(WifiP2pDevice wifiP2pDevice : devices){
					if(wifiP2pDevice.wpsPbcSupported())
						mDeviceList.add(wifiP2pDevice);
				}
				// With at least one entry this ends the search through findDevice; an empty report
				// leaves the loading animation and the timeout running.
				mListAdapter.notifyDataSetChanged();
			}
			
			@Override
			public void onError(int reasonCode) {
			}
			
			@Override
			public void onConnectionInfoAvailable(WifiP2pInfo info) {

			}
		});
	}

	@Override
	public void show() {
		super.show();
		// Resets the list and error text. Wi-Fi state is read afresh on every show().
		ConnectivityManager conMan = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE); 
		mNetworkInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		mDeviceList.clear();
		mErrorTextView.setVisibility(View.GONE);
		mListAdapter.notifyDataSetChanged();
		
		// Without Wi-Fi no P2P search starts, no loading animation runs, and the header with the
		// SSID and settings button is not set up.
		if(!mNetworkInfo.isConnectedOrConnecting()){
			mErrorTextView.setText(R.string.msg_select_sharing_please_connect_to_wifi);
			mErrorTextView.setVisibility(View.VISIBLE);
			mTimeoutHandler.removeMessages(0);
		}
		else{
			mErrorTextView.setText(R.string.msg_select_sharing_no_device);
			showLoading();
			// The countdown runs from each show(), so every search ends after SEARCH_TIMEOUT.
			mTimeoutHandler.removeMessages(0);
			mTimeoutHandler.sendEmptyMessageDelayed(0, SEARCH_TIMEOUT);
			mWifiDirectManager.setListener(mWifiDirectListener);
			// Started after the listener is set, so peer reports from this search reach this
			// dialog.
			mWifiDirectManager.startWifiP2pService();
			
			// The header row is made visible only in the connected branch.
			findViewById(R.id.dialog_base_alert_sub_top).setVisibility(View.VISIBLE);

			mWifiInfoView = (TextView) findViewById(R.id.txt_wifi_ssid_name);
			
			WifiManager wifiManager = (WifiManager) getContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo connectionInfo = wifiManager.getConnectionInfo();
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
			
		}
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
		// Cancelling the timeout keeps its error text from appearing after the dialog has closed.
		mTimeoutHandler.removeMessages(0);
		mWifiDirectManager.setListener(null);
		mWifiDirectManager.stopWifiP2pService();
		
		mDeviceList.clear();
		mListAdapter.notifyDataSetChanged();
		hideLoading();
	}

	@Override
	protected void onPreBuildButton() {
		
	}

	@Override
	protected void onClickButton(int id) {
		
	}

	/**
	 * Ends a search that found peers: it hides the loading animation and error text and cancels
	 * the pending timeout.
	 */
	private void findDevice(){
		hideLoading();
		mErrorTextView.setVisibility(View.GONE);
		mTimeoutHandler.removeMessages(0);
	}
	
	private BaseAdapter mListAdapter = new BaseAdapter(){

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DeviceRow row = (DeviceRow) convertView;
			if (row == null) {
				row = new DeviceRow(getContext());
			}
			
			Object dataObj = mDeviceList.get(position);
			// The list holds only WifiP2pDevice entries, so this check always passes.
			if(WifiP2pDevice.class.isInstance(dataObj)){
				row.setData((WifiP2pDevice)dataObj);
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
			// Any refresh with entries ends the search; the null check guards refreshes made
			// before the list is assigned.
			if(mDeviceList != null && mDeviceList.size() > 0){
				findDevice();
			}
		}

	};

	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
			Object dataObj = mListAdapter.getItem(position);
			if(mOnShareDeviceSelectListener != null){
				// The cast holds because every entry is a WifiP2pDevice; the dialog closes even
				// without a listener.
				mOnShareDeviceSelectListener.onShareWifiDeviceItem((WifiP2pDevice)dataObj);
			}
			dismiss();
		}
	};
	
	public void setOnShareDeviceSelectListener(OnShareDeviceSelectListener listener){
		mOnShareDeviceSelectListener = listener;
	}
	
	public interface OnShareDeviceSelectListener{
		void onShareWifiDeviceItem(WifiP2pDevice device);
	}
}
