/*
 * Application entry point that, at startup, registers TV discovery services, prepares the
 * database, listens for local beam broadcasts and sets up a Miracast manager. The manager's status
 * callback keeps a connected flag and shows failure toasts. The class also publishes itself as a
 * static singleton and lazily creates one analytics tracker per TrackerName. onTerminate releases
 * the database, receiver and Miracast manager that onCreate set up.
 */
package com.lge.lgsmartshare;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.p2p.WifiP2pDevice;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.widget.Toast;

import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.discovery.provider.SSDPDiscoveryProvider;
import com.connectsdk.service.DLNAService;
import com.connectsdk.service.WebOSTVService;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.lge.lgsmartshare.database.DatabaseAdapter;
import com.lge.lgsmartshare.manager.MiracastManager;
import com.lge.lgsmartshare.preferences.RevisionPreferences;
import com.lge.lgsmartshare.service.BeamIntentService;
import com.lge.lgsmartshare.utils.Trace;

import java.util.HashMap;

import org.cybergarage.upnp.LocalHostManager;

public class SmartShareApplication extends Application {
	public enum TrackerName {
		APP_TRACKER,
		GLOBAL_TRACKER,
		ECOMMERCE_TRACKER,
	}

	/**
	 * Cache filled by getTracker; each key maps to the single tracker created for it.
	 */
	HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
	/**
	 * The Google Analytics tracker ID used by the app tracker.
	 */
	private static final String PROPERTY_ID = "UA-00000000-0";
	
    /**
     * Set in onCreate and cleared in onTerminate, so getInstance returns null outside that span.
     */
    private static SmartShareApplication sApplication;
    private BeamReceiver mBeamReceiver = new BeamReceiver();
    
    private MiracastManager miracastManager;
    private boolean isMiracastConnect = false;
    
    @Override
    public void onCreate() {
    	Trace.Error("Aplication OnCreate");
        super.onCreate();

        // connect sdk init
        DiscoveryManager.init(this);
		// DiscoveryManager must be initialized before services are registered on its shared
		// instance, and pairing is set to OFF for the devices it finds.
		DiscoveryManager.getInstance().registerDeviceService(WebOSTVService.class, SSDPDiscoveryProvider.class);
		DiscoveryManager.getInstance().registerDeviceService(DLNAService.class, SSDPDiscoveryProvider.class);
		DiscoveryManager.getInstance().setPairingLevel(DiscoveryManager.PairingLevel.OFF);
		LocalHostManager.getInstance().storeIPAddress(this);
		
        // Must be assigned before the tracker call below, which reaches this object through
        // getInstance.
        sApplication = this;
        DatabaseAdapter.getInstance().prepare(this);
        // only the app's own media server beams: other apps cannot reach this receiver
        LocalBroadcastManager.getInstance(this).registerReceiver(mBeamReceiver, new IntentFilter("ACTION_BEAM"));
        
        miracastManager = new MiracastManager(this);
        
        miracastManager.setOnConnectStatusListener(new MiracastManager.MiracastConnectStatusListener() {
		
			@Override
			public void onMiracastConnectionChangeStatus(int connectingStatus) {
				// Every status other than connected clears the flag, so connectionMiracast and
				// disconnectMiracast act on the latest callback.
				if(connectingStatus == MiracastManager.MIRACAST_STATE_CONNECTED){
					isMiracastConnect = true;
				}else {
					isMiracastConnect = false;
				}
				if(connectingStatus == MiracastManager.MIRACAST_STATE_UNKNOWN_ERROR){
					Toast.makeText(SmartShareApplication.this, getString(R.string.msg_failed_connect_tv), Toast.LENGTH_SHORT).show();
				}else if(connectingStatus == MiracastManager.MIRACAST_STATE_DISABLED){
					Toast.makeText(SmartShareApplication.this, getString(R.string.msg_connection_failed), Toast.LENGTH_SHORT).show();
				}
				
			}
		});
        
        // Fallback used when the package cannot be found.
        String versionName = "1.0.0";
		try {
			PackageInfo info = getPackageManager( ).getPackageInfo( getPackageName( ), 0 );
			versionName = info.versionName;
		} catch( PackageManager.NameNotFoundException e) { }
		SmartShareApplication.getInstance().getTracker( SmartShareApplication.TrackerName.GLOBAL_TRACKER ).setAppVersion(versionName);
        
		// one-time reset of the image last id
        if( !RevisionPreferences.getInstance().getKey120Update( this ) ) { 
        	// The reset runs before the flag is stored, so if the process stops between the two
        	// calls the reset simply repeats on the next launch.
        	RevisionPreferences.getInstance().setImageLastId(this, 0);
        	RevisionPreferences.getInstance().setKey120Update(this);
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        Trace.Error("Aplication OnTerminate");
        sApplication = null;
        DatabaseAdapter.getInstance().release();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBeamReceiver);
        miracastManager.release();
    }

    public static synchronized SmartShareApplication getInstance() {
        return sApplication;
    }

    /**
     * Hands each beam broadcast to BeamIntentService with all of its extras, using
     * startWakefulService so a wake lock is held until the service releases it.
     */
    public class BeamReceiver extends WakefulBroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle data = intent.getExtras();

            Intent service = new Intent(context, BeamIntentService.class);
            service.putExtras(data);
            startWakefulService(context, service);
        }
    }
	
	public void connectionMiracast(WifiP2pDevice device){
		// The flag changes only in the status callback, so every call made before a new status
		// arrives is passed to connect.
		if(!isMiracastConnect){
			miracastManager.connect(device);
		}
	}
	
	public void disconnectMiracast(){
		if(isMiracastConnect){
			miracastManager.disconnect();
		}
	}
	
	/**
	 * Synchronized so that concurrent first calls create only one tracker per key. APP_TRACKER is
	 * built from PROPERTY_ID, while GLOBAL_TRACKER and ECOMMERCE_TRACKER each get their own
	 * tracker from the same XML configuration.
	 */
	synchronized public Tracker getTracker(TrackerName trackerId) {
		if (!mTrackers.containsKey(trackerId)) {

			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			Tracker tracker = null;
			if (trackerId == TrackerName.APP_TRACKER) {
				tracker = analytics.newTracker(PROPERTY_ID);
			} else {
				tracker = analytics.newTracker(R.xml.global_tracker);
			} 

			mTrackers.put(trackerId, tracker);

		}
		return mTrackers.get(trackerId);
	}
}
