/*
 * Lists TVs found by Connect SDK discovery so the user can pick one whose service UUID will be
 * written to an NFC tag. The discovery listener is attached in onResume and detached in onPause,
 * so the list only follows discovery while this screen is in the foreground. Its add, update and
 * remove callbacks keep mConnectableDevices free of duplicate device IDs. A loading indicator runs
 * until the first discovery callback or a five second timeout, after which the empty view shows if
 * no valid device was found. Tapping a row starts NfcDeviceRegistrationActivity for result, and a
 * RESULT_OK from it is passed straight back to this activity's caller.
 */
package com.lge.lgsmartshare.activity.nfc;

import android.content.Intent;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.discovery.DiscoveryManagerListener;
import com.connectsdk.service.command.ServiceCommandError;
import com.lge.lgsmartshare.R;
import com.lge.lgsmartshare.activity.BaseNfcActivity;
import com.lge.lgsmartshare.adapter.nfc.ConnectableDeviceListAdapter;
import com.lge.lgsmartshare.constant.IntentConstant;
import com.lge.lgsmartshare.utils.ConnectSDKUtils;
import com.lge.lgsmartshare.view.LoadingView;
import com.lge.lgsmartshare.view.TitleView;

import java.util.ArrayList;
import java.util.List;

public class NfcDeviceSelectActivity extends BaseNfcActivity {
    /**
     * Milliseconds before the loading indicator is stopped even if no discovery callback has
     * arrived.
     */
    private static final long SEARCH_TIMEOUT = 5000L;

    private TitleView mTitleView;
    private ListView mListView;
    private ConnectableDeviceListAdapter mDeviceListAdapter;
    private View mEmptyView;
    private LoadingView mLoadingView;

    /**
     * Passed to the adapter in onCreate; each listener callback edits it and then calls
     * notifyDataSetChanged so the list view redraws.
     */
    private List<ConnectableDevice> mConnectableDevices;
    private Handler mTimeoutHandler;
	private boolean isSelfStart = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(0, 0);
        setContentView(R.layout.activity_nfc_device_select);

        // Title View
        mTitleView = (TitleView) findViewById(R.id.activity_nfc_device_select_TitleView);
        mTitleView.setLeftButtonVisibility(View.GONE);
        mTitleView.setRightButtonVisibility(View.GONE);
        mTitleView.setTitleText(R.string.title_tag_on_ready);
        
        mEmptyView = findViewById(R.id.activity_nfc_device_select_TextView_emptyView);
        mLoadingView = (LoadingView) findViewById(R.id.activity_nfc_device_select_LoadingView);
        mListView = (ListView) findViewById(R.id.activity_nfc_device_select_ListView);

        mConnectableDevices = new ArrayList<ConnectableDevice>();
        mDeviceListAdapter = new ConnectableDeviceListAdapter(this, mConnectableDevices);
        mListView.setAdapter(mDeviceListAdapter);
        mListView.setOnItemClickListener(mOnItemClickListener);

        // Empty View 숨김, Loading View 출력
        mEmptyView.setVisibility(View.GONE);
        // Loading stays on until updateEmptyView runs, from either the timeout message or any
        // device callback.
        mLoadingView.startLoading();

        // The callback ignores the message contents, since any message just ends the loading
        // state; returning false lets Handler also run its own handleMessage, which does nothing
        // here.
        mTimeoutHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                updateEmptyView();
                return false;
            }
        });

        // 검색 timeout 설정
        mTimeoutHandler.sendEmptyMessageDelayed(0, SEARCH_TIMEOUT);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Connect SDK 에 listener 추가
        DiscoveryManager dm = DiscoveryManager.getInstance();
        dm.addListener(mDiscoveryManagerListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Connect SDK 에 listener 제거
        DiscoveryManager dm = DiscoveryManager.getInstance();
        dm.removeListener(mDiscoveryManagerListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful registration is forwarded; a cancelled one leaves the user on this
        // list to choose again. data carries the EXTRA_TV_UUID that NfcTagOnReceiveActivity reads.
        if (IntentConstant.REQUEST_TAG_REGISTRATION == requestCode && resultCode == RESULT_OK) {
            // NFC tag Write 완료, 종료
            setResult(RESULT_OK, data);
            finish();
        }
    }
    
    @Override
    protected boolean onNfcTag(Tag tag) {
        // Do Nothing
        return true;
    }
    
    @Override
    protected boolean onNfcTagForAppSelect(String tvUUID) {
    	// Do Nothing
        return true;
    }

    /**
     * DiscoveryManagerListener
     */
    private DiscoveryManagerListener mDiscoveryManagerListener = new DiscoveryManagerListener() {

        @Override
        public void onDeviceUpdated(DiscoveryManager manager,
                ConnectableDevice device) {
            System.out.println("DiscoveryManagerListener / nfc / onDeviceUpdated");

            // Devices that fail ConnectSDKUtils.isValidDeivce are ignored, but the empty view and
            // the adapter are still refreshed below.
            if (ConnectSDKUtils.isValidDeivce(device)) {

                // device 가 list에 없으면 add.
                boolean isExists = false;

                // Linear scan by getId(), so a device reported again under the same ID is not
                // added twice; for example, a second update for a TV already listed leaves the
                // list size unchanged.
                for (Object obj : mConnectableDevices) {
                    if (obj instanceof ConnectableDevice) {
                        ConnectableDevice d = (ConnectableDevice) obj;
                        if (d.getId().equals(device.getId())) {
                            isExists = true;
                        }
                    }
                }

                if (!isExists) {
                    mConnectableDevices.add(device);
                }
            }

            updateEmptyView();
            mDeviceListAdapter.notifyDataSetChanged();
        }

        @Override
        public void onDeviceRemoved(DiscoveryManager manager,
                ConnectableDevice device) {
            System.out.println("DiscoveryManagerListener / nfc / onDeviceRemoved");

            if (ConnectSDKUtils.isValidDeivce(device)) {
                // The list entry with a matching ID is removed, rather than the callback's own
                // object, so removal goes by ID alone.
                ConnectableDevice currentDevice = null;
                for (Object obj : mConnectableDevices) {
                    if (obj instanceof ConnectableDevice) {
                        ConnectableDevice d = (ConnectableDevice) obj;
                        if (d.getId().equals(device.getId())) {
                            currentDevice = d;
                        }
                    }
                }
                if (currentDevice != null) {
                    mConnectableDevices.remove(currentDevice);
                }
            }

            updateEmptyView();
            mDeviceListAdapter.notifyDataSetChanged();
        }

        @Override
        public void onDeviceAdded(DiscoveryManager manager,
                ConnectableDevice device) {
            System.out.println("DiscoveryManagerListener / nfc / onDeviceAdded");

            // Same dedupe-by-ID logic as onDeviceUpdated, so an add followed by an update for one
            // TV yields a single row.
            if (ConnectSDKUtils.isValidDeivce(device)) {
                boolean isExists = false;

                for (Object obj : mConnectableDevices) {
                    if (obj instanceof ConnectableDevice) {
                        ConnectableDevice d = (ConnectableDevice) obj;
                        if (d.getId().equals(device.getId())) {
                            isExists = true;
                        }
                    }
                }

                if (!isExists) {
                    mConnectableDevices.add(device);
                }
            }

            updateEmptyView();
            mDeviceListAdapter.notifyDataSetChanged();
        }

        @Override
        public void onDiscoveryFailed(DiscoveryManager manager,
                ServiceCommandError error) {
            // A discovery failure is only logged; the loading indicator still ends when the
            // timeout message fires.
            System.out.println("DiscoveryManagerListener / nfc / onDiscoveryFailed");
        }
    };

    /**
     * Every call also stops the loading indicator, so loading ends at the first callback or the
     * timeout, whichever comes first; e.g. a callback at two seconds stops it then, and the five
     * second message later repeats the check.
     */
    private void updateEmptyView() {
        if (mConnectableDevices.isEmpty()) {
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mEmptyView.setVisibility(View.GONE);
        }
        mLoadingView.stopLoading();
    }

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            ConnectableDevice device = mDeviceListAdapter.getItem(position);
            // The service UUID, not the device ID, is what gets written to the tag.
            String uuid = ConnectSDKUtils.getServiceUUID(device);

            // UUID 등록 Activity 실행
            Intent registrationIntent = new Intent(
            		NfcDeviceSelectActivity.this,
                    NfcDeviceRegistrationActivity.class);
            registrationIntent.putExtra("EXTRA_TV_UUID", uuid);
            // The request code lets onActivityResult tell this registration result apart.
            startActivityForResult(registrationIntent,
                    IntentConstant.REQUEST_TAG_REGISTRATION);
        }
    };
}
