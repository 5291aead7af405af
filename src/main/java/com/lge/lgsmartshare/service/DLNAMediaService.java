/*
 * Runs a long-lived foreground Android service that finds UPnP devices on Wi-Fi, keeps a map of
 * peer devices that accept beams, and publishes the local media library as a DLNA server. The
 * control point's discovery callbacks sort devices in two ways: peers with a Beam action go
 * through the sync manager into the map, and plain renderers or webOS TVs are only reported to
 * listeners. Bound clients register IUPnPDeviceDiscovery callbacks, and every notification is
 * posted to the main handler so broadcasts never overlap. Wi-Fi connectivity changes tear down and
 * rebuild both discovery and the media server. A 10-second ping loop drops peers whose description
 * URL stops answering.
 */
package com.lge.lgsmartshare.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.lge.lgsmartshare.R;
import com.lge.lgsmartshare.activity.IntroActivity;
import com.lge.lgsmartshare.constant.BrowseConstant;
import com.lge.lgsmartshare.constant.NotificationConstant;
import com.lge.lgsmartshare.data.DeviceItem;
import com.lge.lgsmartshare.data.media.AudioData;
import com.lge.lgsmartshare.data.media.ImageData;
import com.lge.lgsmartshare.data.media.MediaData;
import com.lge.lgsmartshare.data.media.VideoData;
import com.lge.lgsmartshare.manager.RemoteDeviceSyncManager;
import com.lge.lgsmartshare.preferences.DevicePreferences;
import com.lge.lgsmartshare.service.aidl.IDLNAService;
import com.lge.lgsmartshare.service.aidl.IUPnPDeviceDiscovery;
import com.lge.lgsmartshare.utils.SmartShareUtils;
import com.lge.lgsmartshare.utils.Trace;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.alralia.dlna.upnp.ContentDirectory;
import net.alralia.dlna.upnp.DLNAMediaServer;
import net.alralia.dlna.upnp.controller.MediaController;
import net.alralia.dlna.upnp.object.ContentNode;
import net.alralia.dlna.upnp.object.DIDLLite;
import net.alralia.dlna.upnp.object.item.ItemNode;

import org.cybergarage.upnp.ControlPoint;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.LocalHostManager;
import org.cybergarage.upnp.device.DeviceChangeListener;
import org.cybergarage.upnp.device.SearchResponseListener;
import org.cybergarage.upnp.ssdp.SSDPPacket;
import org.cybergarage.xml.Node;
import org.cybergarage.xml.ParserException;
import org.cybergarage.xml.parser.XmlPullParser;

public class DLNAMediaService extends Service implements DeviceChangeListener,
		ControlCenterWorkThread.ISearchDeviceListener {
	/**
	 * Renderers with this service are reported as TVs, and this type wins when a device also has
	 * the webOS service.
	 */
	private final static String MEDIA_RENDERER_SERVICE = "urn:schemas-upnp-org:service:RenderingControl:1";
	private final static String WEBOS_SERVICE = "urn:lge-com:service:webos-second-screen:1";
	/**
	 * Set as the last step of onCreate and cleared in onDestroy, so sharedService returns null
	 * outside that window.
	 */
	private static DLNAMediaService _instance = null;

	/**
	 * The only message code handled by the Handler built in init.
	 */
	private final static int NETWORK_CHANGE = 1;

	private Handler mHandler;
	/**
	 * Devices with this UDN are our own server seen on the network, and the discovery callbacks
	 * always skip them.
	 */
	private String mLocalUDN;
	/**
	 * Set by registerListener and cleared by unregisterListener, whichever listener called them.
	 */
	private volatile boolean isAcitivyBind = false;

	/**
	 * Keyed by UDN and holding only peers that passed checkSmartDevice and then the sync manager.
	 * The ping loop reads it, and getDevices and sendBeam look devices up in it.
	 */
	private Map<String, Device> mSmartShareDeviceList;
	private String mLocalDeviceName;
	private RemoteDeviceSyncManager mSyncManager;
	/**
	 * Non-null only between startMediaDirectoryService and stopMediaDirectoryService; its URL base
	 * is used to resolve beamed items.
	 */
	private DLNAMediaServer mMediaServer;

	private ControlPoint mControlPoint;
	/**
	 * Replaced by a new lock on every startUPnP; stopUPnP releases whichever one is current.
	 */
	private WifiManager.MulticastLock mMulticastLock;
	/**
	 * Held for as long as mMediaServer exists, so the Wi-Fi radio stays up while content is
	 * served.
	 */
	private WifiManager.WifiLock mMediaServiceLock;
	private ControlCenterWorkThread mCenterWorkThread;

	private RemoteCallbackList<IUPnPDeviceDiscovery> mUPnPDiscoveryCallbacks;

	private NetworkStatusChangeBR mNetworkStatusChangeBR;
	/**
	 * Skips the first connectivity broadcast. The broadcast is sticky, so registering the receiver
	 * delivers the current state at once, and init has already started discovery by then.
	 */
	private boolean firstReceiveNetworkChangeBR = true;
	private boolean isStartDiscovery = false;
	/**
	 * Once set, the ping check stops rescheduling itself. Only startMediaDirectoryService clears
	 * it.
	 */
	private boolean isStopPingTask = false;
	/**
	 * True after a handled CONNECTED state. A CONNECTING state tears things down only when this is
	 * true, so repeated CONNECTING broadcasts do nothing.
	 */
	private boolean isConnected = false;
	/**
	 * The most recent ping task, kept so stopMediaDirectoryService can cancel a check that is
	 * still running.
	 */
	private PingCheckTask mLastPingTask;
	/**
	 * Posted 10 seconds after restartMediaDirectoryService stops the server, which leaves the
	 * server off for that long.
	 */
	private Runnable runMediaStart = new Runnable() {

		@Override
		public void run() {
			Trace.Error("Start Service");
			startMediaDirectoryService();
		}
	};

	@Override
	public IBinder onBind(final Intent intent) {
		return mServiceInterfaceBinder;
	}

	/**
	 * Ends the service as soon as clients unbind. onDestroy then exits the process.
	 */
	@Override
	public boolean onUnbind(final Intent intent) {
		stopSelf();

		return super.onUnbind(intent);
	}

	/**
	 * The order matters. mHandler must exist before startMediaDirectoryService schedules the ping
	 * check, and init replaces that handler later. The control point starts inside init, so
	 * discovery callbacks arrive only after the device map, sync manager and callback list exist.
	 */
	@Override
	public void onCreate() {
		super.onCreate();

		// Records the current Wi-Fi address before any UPnP object is built. The CONNECTED branch
		// repeats this because the address can change.
		LocalHostManager.getInstance().storeIPAddress(this);
		mLocalUDN = SmartShareUtils.getLocalUDNString();
		mLocalDeviceName = DevicePreferences.getInstance()
				.getDisplayName(this);

		mHandler = new Handler();

		// filled and emptied by the control point's threads, read by the main and binder threads
		mSmartShareDeviceList = new ConcurrentHashMap<String, Device>();

		// Schedules the first ping check on this temporary handler; init moves it to the final
		// one.
		startMediaDirectoryService();

		mSyncManager = new RemoteDeviceSyncManager(this);
		// The sync manager receives peers from deviceAdded and calls back only when a device is
		// ready. The map entry and the listener notification are made only at that point, so a
		// half-synced peer is never listed.
		mSyncManager
				.setOnReadyDeviceTakeListener(new RemoteDeviceSyncManager.OnReadyDeviceTakeListener() {

					@Override
					public void onReadyDeviceTake(Device dev) {
						mSmartShareDeviceList.put(dev.getUDN(), dev);
						// add
						onAddDeviceBroadcast(DeviceItem.newDeviceItem(dev));
					}
				});
		// RemoteCallbackList drops callbacks whose process dies, so no manual cleanup is needed.
		mUPnPDiscoveryCallbacks = new RemoteCallbackList<IUPnPDeviceDiscovery>();

		this.init();
		// Runs the service in the foreground with an ongoing notification for as long as the
		// service lives.
		this.showNotification();

		_instance = this;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		_instance = null;
		Trace.Error("DLNA Service Destroy .... !!!");
		this.hideNotification();
		mSyncManager.release();
		this.stopMediaDirectoryService();
		this.unInit();
		// Kills the whole process after cleanup, so any static state is rebuilt from scratch on
		// the next start.
		System.exit(0);
	}

	public static DLNAMediaService sharedService() {
		return _instance;
	}

	/**
	 * Posting to mHandler runs every broadcast on one thread, because beginBroadcast and
	 * finishBroadcast must be paired and must not nest. A RemoteException from one listener is
	 * swallowed, and the remaining listeners are still notified.
	 */
	private void onAddDeviceBroadcast(final DeviceItem device) {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				final int callbackCnt = mUPnPDiscoveryCallbacks
						.beginBroadcast();
				IUPnPDeviceDiscovery item = null;
				for (int i = 0; i < callbackCnt; i++) {
					try {
						item = mUPnPDiscoveryCallbacks.getBroadcastItem(i);
						item.onAddDevice(device);
					} catch (RemoteException e) {
					}
				}
				mUPnPDiscoveryCallbacks.finishBroadcast();
			}
		});
	}

	private void onRemoveDeviceBroadcast(final DeviceItem device) {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				final int callbackCnt = mUPnPDiscoveryCallbacks
						.beginBroadcast();
				IUPnPDeviceDiscovery item = null;
				for (int i = 0; i < callbackCnt; i++) {
					try {
						item = mUPnPDiscoveryCallbacks.getBroadcastItem(i);
						item.onRemoveDevice(device);
					} catch (RemoteException e) {
					}
				}
				mUPnPDiscoveryCallbacks.finishBroadcast();
			}
		});
	}

	/**
	 * The map is cleared at once on the caller's thread, while listeners hear about it later on
	 * the handler thread.
	 */
	private void onClearDevice() {
		mSmartShareDeviceList.clear();
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				final int callbackCnt = mUPnPDiscoveryCallbacks
						.beginBroadcast();
				IUPnPDeviceDiscovery item = null;
				for (int i = 0; i < callbackCnt; i++) {
					try {
						item = mUPnPDiscoveryCallbacks.getBroadcastItem(i);
						item.onClearDevice();
					} catch (RemoteException e) {
					}
				}
				mUPnPDiscoveryCallbacks.finishBroadcast();
			}
		});
	}

	/**
	 * Unlike the other broadcasts, this one skips null items and swallows any exception, not only
	 * RemoteException.
	 */
	private void onAddTVDevice(final String ip, final String url,
			final String type) {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				final int callbackCnt = mUPnPDiscoveryCallbacks
						.beginBroadcast();
				for (int i = 0; i < callbackCnt; i++) {
					try {
						IUPnPDeviceDiscovery item = mUPnPDiscoveryCallbacks
								.getBroadcastItem(i);
						if (item != null) {
							item.onAddTVDevice(ip, url, type);
						}
					} catch (Exception e) {
					}
				}
				mUPnPDiscoveryCallbacks.finishBroadcast();
			}
		});
	}

	private void onRemoveTVDevice(final String ip) {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				final int callbackCnt = mUPnPDiscoveryCallbacks
						.beginBroadcast();
				IUPnPDeviceDiscovery item = null;
				for (int i = 0; i < callbackCnt; i++) {
					try {
						item = mUPnPDiscoveryCallbacks.getBroadcastItem(i);
						item.onRemoveTVDevice(ip);
					} catch (RemoteException e) {

					}
				}
				mUPnPDiscoveryCallbacks.finishBroadcast();
			}
		});
	}

	// controlPoint Listener
	@Override
	public void deviceAdded(final Device dev) {
		Trace.Error("Find Device :: " + dev.getUDN() + " Name :: "
				+ dev.getFriendlyName());

		if (!dev.getUDN().equals(this.mLocalUDN)) {
			if (checkSmartDevice(dev)) {
				if (!mSmartShareDeviceList.containsKey(dev.getUDN())) {
					// set sync
					mSyncManager.addDevice(dev);
				}
			} else {
				if (dev.getService(MEDIA_RENDERER_SERVICE) != null) {
					final String ip = Uri.parse(dev.getLocation()).getHost();
					onAddTVDevice(ip, dev.getLocation(),
							MEDIA_RENDERER_SERVICE);
				} else if (dev.getService(WEBOS_SERVICE) != null) {
					final String ip = Uri.parse(dev.getLocation()).getHost();
					onAddTVDevice(ip, dev.getLocation(), WEBOS_SERVICE);
				}
			}
		}
	}

	/**
	 * Called by the control point and also by the ping task's onPostExecute. The remove broadcast
	 * goes out for every non-local device, even one that was never in the map.
	 */
	@Override
	public void deviceRemoved(final Device dev) {
		if (!dev.getUDN().equals(this.mLocalUDN)) {
			if (dev.getService(MEDIA_RENDERER_SERVICE) != null
					|| dev.getService(WEBOS_SERVICE) != null) {
				final String ip = Uri.parse(dev.getLocation()).getHost();
				onRemoveTVDevice(ip);
			}

			onRemoveDeviceBroadcast(DeviceItem.newDeviceItem(dev));
			mSmartShareDeviceList.remove(dev.getUDN());
		}
	}

	@Override
	public void onSearchComplete(boolean searchSuccess) {

	}

	// Private method
	private void init() {
		// onCreate's start posted the ping check on the earlier handler: it moves to this one,
		// the one stop removes it from
		mHandler.removeCallbacks(runPingCheckTask);
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case NETWORK_CHANGE:
					ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
					NetworkInfo mWifi = connManager
							.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					Trace.Error("Wifi Change :: " + mWifi.getState() + "  "
							+ mWifi.toString());
					// Only these three Wi-Fi states act. Other states, such as DISCONNECTING,
					// leave everything running.
					switch (mWifi.getState()) {
					case CONNECTING:
						if (isConnected) {
							stopUPnP();
							stopMediaDirectoryService();
							isConnected = false;
						}
						break;
					case CONNECTED:
						isConnected = true;
						LocalHostManager.getInstance().storeIPAddress(
								DLNAMediaService.this);
						// Clearing before the restart drops devices found on the previous network,
						// so listeners rebuild their lists from fresh discovery.
						onClearDevice();
						startMediaDirectoryService();
						startUPnP();
						break;
					case DISCONNECTED:
						isConnected = false;
						stopUPnP();
						stopMediaDirectoryService();
						onClearDevice();
						break;
					}
					break;
				}
			}
		};
		// Uses the same 10-second period as every other place that schedules the ping check.
		mHandler.postDelayed(runPingCheckTask, 10000);

		this.registerNetworkStatusBR();
		this.startUPnP();
	}

	private void unInit() {
		this.unRegisterNetworkStatusBR();
		this.stopUPnP();
	}

	/**
	 * start control point to discover other devices
	 * 
	 * @return true
	 */
	public boolean startUPnP() {
		if (mControlPoint != null) {
			stopUPnP();
		}
		mControlPoint = new ControlPoint();
		mControlPoint.addDeviceChangeListener(this);
		mControlPoint
				.addSearchResponseListener(new SearchResponseListener() {

					@Override
					public void deviceSearchResponseReceived(SSDPPacket ssdpPacket) {

					}
				});

		WifiManager wifiManager = (WifiManager) this
				.getSystemService(Context.WIFI_SERVICE);
		mMulticastLock = wifiManager
				.createMulticastLock("smartshare_multicastLock");
		mMulticastLock.setReferenceCounted(true);
		mMulticastLock.acquire();
		awakeWorkThread();
		return true;
	}

	/**
	 * stop control point and free it
	 * 
	 * @return true
	 */
	public boolean stopUPnP() {
		exitWorkThread();

		if (mMulticastLock.isHeld()) {
			mMulticastLock.release();
		}

		if (mControlPoint != null) {
			mControlPoint.removeDeviceChangeListener(this);
			mControlPoint.stop();
			mControlPoint = null;
		}
		return true;
	}

	/**
	 * Only resets the work thread. The binder method of the same name restarts the media server
	 * instead.
	 */
	public boolean restartUPnP() {
		if (mCenterWorkThread != null) {
			mCenterWorkThread.reset();
		}
		return true;
	}

	/**
	 * Also restarts the ping loop, clearing the stop flag and putting back a single pending check.
	 * A server that is already running is torn down first, so calling this twice never leaves two
	 * servers. The server object and listener are always created, but they serve on the network
	 * only when the user has made the device public.
	 */
	public void startMediaDirectoryService() {
		isStopPingTask = false;
		mHandler.removeCallbacks(runPingCheckTask);
		mHandler.postDelayed(runPingCheckTask, 10000);

		if (mMediaServer != null) {
			if (mMediaServiceLock != null && mMediaServiceLock.isHeld()) {
				mMediaServiceLock.release();
			}
			mMediaServer.setOnBeamRequestListener(null);
			mMediaServer.stop();
			mMediaServer = null;
		}

		mMediaServiceLock = ((WifiManager) getSystemService(WIFI_SERVICE))
				.createWifiLock(WifiManager.WIFI_MODE_FULL,
						"MeidaContentDirectory");
		mMediaServiceLock.acquire();
		mMediaServer = new DLNAMediaServer(this, mLocalDeviceName);
		mMediaServer.setOnBeamRequestListener(beamRequestListener);

		DevicePreferences devicePref = DevicePreferences.getInstance();
		if (devicePref.isPublic(this)) {
			mMediaServer.start();
		}

		Intent streamService = new Intent(this, MediaStreamService.class);
		startService(streamService);
	}

	/**
	 * The stop flag is set before the pending check is removed and the running task cancelled, so
	 * neither onPostExecute nor onCancelled can schedule another check.
	 */
	public void stopMediaDirectoryService() {
		isStopPingTask = true;
		Intent streamService = new Intent(this, MediaStreamService.class);
		stopService(streamService);

		mHandler.removeCallbacks(runPingCheckTask);

		if (mLastPingTask != null) {
			mLastPingTask.cancel(true);
		}

		if (mMediaServer != null) {
			if (mMediaServiceLock != null && mMediaServiceLock.isHeld()) {
				mMediaServiceLock.release();
			}

			mMediaServiceLock = null;
			mMediaServer.setOnBeamRequestListener(null);
			mMediaServer.stop();
			mMediaServer = null;
		}
	}

	/**
	 * Server shutdown happens now, and the restart follows 10 seconds later through runMediaStart.
	 */
	public void restartMediaDirectoryService() {
		stopMediaDirectoryService();
		Trace.Error("Stop Service");
		mHandler.postDelayed(runMediaStart, 10000);
	}

	public Device getDeviceByUDN(final String udn) {
		return mSmartShareDeviceList.get(udn);
	}

	// private feature
	private void awakeWorkThread() {
		// A thread is created only when none exists, and exitWorkThread sets the field back to
		// null, so each control point gets its own thread.
		if (mCenterWorkThread == null) {
			mCenterWorkThread = new ControlCenterWorkThread(this, mControlPoint);
			mCenterWorkThread.setSearchListener(this);
		}

		if (mCenterWorkThread.isAlive()) {
			mCenterWorkThread.awakeThread();
		} else {
			mCenterWorkThread.start();
		}

		isStartDiscovery = true;
	}

	/**
	 * Blocks the caller, which is the main thread for network changes, polling every 100 ms until
	 * the work thread has ended. This guarantees the thread no longer touches the control point
	 * when stopUPnP stops it.
	 */
	private void exitWorkThread() {
		if (mCenterWorkThread != null && mCenterWorkThread.isAlive()) {
			mCenterWorkThread.setSearchListener(null);
			mCenterWorkThread.exit();

			while (mCenterWorkThread.isAlive()) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			mCenterWorkThread = null;
		}
		isStartDiscovery = false;
	}

	private void registerNetworkStatusBR() {
		if (mNetworkStatusChangeBR == null) {
			mNetworkStatusChangeBR = new NetworkStatusChangeBR();
			registerReceiver(mNetworkStatusChangeBR, new IntentFilter(
					ConnectivityManager.CONNECTIVITY_ACTION));
		}
	}

	private void unRegisterNetworkStatusBR() {
		if (mNetworkStatusChangeBR != null) {
			unregisterReceiver(mNetworkStatusChangeBR);
		}
	}

	/**
	 * Debounces connectivity broadcasts. Each one cancels the pending message and schedules a new
	 * one 500 ms later. Broadcasts at 0, 200 and 400 ms produce a single NETWORK_CHANGE at 900 ms.
	 */
	private void sendNetworkChangeMessage() {
		if (firstReceiveNetworkChangeBR) {
			firstReceiveNetworkChangeBR = false;
		} else {
			mHandler.removeMessages(NETWORK_CHANGE);
			mHandler.sendEmptyMessageDelayed(NETWORK_CHANGE, 500);
		}
	}

	/**
	 * A peer is a device whose ContentDirectory:1 service offers a Beam action. Any other device
	 * returns false.
	 */
	private boolean checkSmartDevice(final Device device) {
		boolean findDevice = false;

		org.cybergarage.upnp.Service service = device
				.getService("urn:schemas-upnp-org:service:ContentDirectory:1");

		if (service != null) {
			if (service.getAction("Beam") != null) {
				findDevice = true;
			}
		}
		return findDevice;
	}

	private void showNotification() {
		final Intent intent = new Intent(this, IntroActivity.class);
		intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		final PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				intent, 0);

		final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
				this);

		final CharSequence text = getText(R.string.text_service_is_running);
		notificationBuilder.setSmallIcon(R.drawable.ic_launcher)
				.setContentIntent(contentIntent)
				.setContentTitle(getText(R.string.app_name))
				.setContentText(text).setTicker(text).setOngoing(true);

		startForeground(NotificationConstant.ID_SERVICE_RUNNING, notificationBuilder.build());
	}

	private void hideNotification() {
		stopForeground(true);
	}

	// Broadcast Receive
	private class NetworkStatusChangeBR extends BroadcastReceiver {

		@Override
		public void onReceive(final Context context, final Intent intent) {
			if (intent != null) {
				final String action = intent.getAction();

				if (action != null) {
					if (action
							.equalsIgnoreCase(ConnectivityManager.CONNECTIVITY_ACTION)) {
						sendNetworkChangeMessage();
					}
				}
			}
		}
	}

	/**
	 * Called by the media server when a peer beams DIDL-Lite XML to us. Photo, audio and movie
	 * items become MediaData with URLs resolved against our own server's URL base, and items of
	 * any other class are dropped. The list, start position and sender name go out as a local
	 * broadcast inside this package. A parse failure sends nothing.
	 */
	private final ContentDirectory.IBeamRequestListener beamRequestListener = new ContentDirectory.IBeamRequestListener() {

		@Override
		public void onBeamRequest(final String name, final String contents,
				final int position) {
			XmlPullParser xmlParse = new XmlPullParser();
			try {
				ArrayList<MediaData> mediaItemList = new ArrayList<MediaData>();
				Node contentNodes = xmlParse.parse(contents);
				int len = contentNodes.getNNodes();

				for (int i = 0; i < len; i++) {
					if (ItemNode.isItemNode(contentNodes.getNode(i))) {
						ItemNode itemNode = new ItemNode();
						itemNode.set(contentNodes.getNode(i));

						if (itemNode.getUPnPClass().equals(
								"object.item.imageItem.photo")) {
							mediaItemList.add(ImageData
									.newInstanceFromItemNode(itemNode.getUDN(),
											mMediaServer.getURLBase(), itemNode));
						} else if (itemNode.getUPnPClass().equals(
								"object.item.audioItem.audio")) {
							mediaItemList.add(AudioData
									.newInstanceFromItemNode(itemNode.getUDN(),
											mMediaServer.getURLBase(), itemNode));

						} else if (itemNode.getUPnPClass().equals(
								"object.item.videoItem.movie")) {
							mediaItemList.add(VideoData
									.newInstanceFromItemNode(itemNode.getUDN(),
											mMediaServer.getURLBase(), itemNode));

						}
					}
				}

				Intent intent = new Intent("ACTION_BEAM");
				intent.setPackage(getPackageName());
				intent.putExtra("EXTRA_MEDIA_LIST", mediaItemList);
				intent.putExtra("EXTRA_POSITION", position);
				intent.putExtra("EXTRA_DEVICE_NAME", name);

				LocalBroadcastManager.getInstance(DLNAMediaService.this).sendBroadcast(intent);
			} catch (ParserException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * These methods run on binder threads, not on the main thread.
	 */
	private final IDLNAService.Stub mServiceInterfaceBinder = new IDLNAService.Stub() {

		@Override
		public void registerListener(IUPnPDeviceDiscovery discovery)
				throws RemoteException {
			mUPnPDiscoveryCallbacks.register(discovery);
			isAcitivyBind = true;
			// A TV is reported once, when first sighted: hand the new listener those already found
			for (Object item : mControlPoint.getDeviceList()) {
				Device dev = (Device) item;
				String type = dev.getService(MEDIA_RENDERER_SERVICE) != null ? MEDIA_RENDERER_SERVICE
						: dev.getService(WEBOS_SERVICE) != null ? WEBOS_SERVICE : null;
				if (type != null && !dev.getUDN().equals(mLocalUDN) && !checkSmartDevice(dev)) {
					discovery.onAddTVDevice(Uri.parse(dev.getLocation()).getHost(), dev.getLocation(), type);
				}
			}
		}

		@Override
		public void unregisterListener(IUPnPDeviceDiscovery discovery)
				throws RemoteException {
			mUPnPDiscoveryCallbacks.unregister(discovery);
			isAcitivyBind = false;
		}

		@Override
		public void renameLocalDevice(String name) {
			mLocalDeviceName = name;
			DevicePreferences.getInstance().setDisplayName(
					DLNAMediaService.this, name);
			restartMediaDirectoryService();
		}

		@Override
		public void restartUPnP() {
			restartMediaDirectoryService();
		}

		@Override
		public Bundle getDevices() throws RemoteException {
			Bundle listData = new Bundle();

			if (!mSmartShareDeviceList.isEmpty()) {
				ArrayList<DeviceItem> deviceItems = new ArrayList<DeviceItem>();
				Collection<Device> devices = mSmartShareDeviceList.values();

				for (Device dev : devices) {
					deviceItems.add(DeviceItem.newDeviceItem(dev));
				}

				listData.putParcelableArrayList("EXTRA_DEVICE_LIST", deviceItems);
			}
			return listData;
		}

		@Override
		public boolean sendBeam(String targetUdn, Bundle data)
				throws RemoteException {
			boolean beam = false;
			try {
				MediaController controller = new MediaController(
						getDeviceByUDN(targetUdn));
				String name = data.getString("EXTRA_DEVICE_NAME");
				int position = data.getInt("EXTRA_POSITION");

				ArrayList<MediaData> mediaDatas = (ArrayList<MediaData>) data
						.getSerializable("EXTRA_MEDIA_LIST");
				ArrayList<ItemNode> itemNodes = new ArrayList<ItemNode>();
				String parentObjId = null;

				if (mediaDatas.size() > 0) {
					if (mediaDatas.get(0) instanceof AudioData) {
						for (MediaData audioData : mediaDatas) {
							AudioData audio = (AudioData) audioData;
							itemNodes.add(convertAudioData(audio));
						}
						parentObjId = BrowseConstant.CONTAINER_AUDIO;
					} else if (mediaDatas.get(0) instanceof VideoData) {
						for (MediaData vData : mediaDatas) {
							VideoData video = (VideoData) vData;
							itemNodes.add(convertVideoData(video));
						}
						parentObjId = BrowseConstant.CONTAINER_VIDEO;
					} else if (mediaDatas.get(0) instanceof ImageData) {
						for (MediaData imageData : mediaDatas) {
							ImageData image = (ImageData) imageData;
							itemNodes.add(convertImageData(image));
						}
						parentObjId = BrowseConstant.CONTAINER_IMAGE;
					}
				}

				DIDLLite didlLite = new DIDLLite();
				for (int n = 0; n < itemNodes.size(); n++) {
					ContentNode cnode = itemNodes.get(n);
					didlLite.addContentNode(cnode);
					cnode.setParentID(parentObjId);
				}

				String contents = didlLite.toString();

				beam = controller.beam(name, contents, position);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return beam;
		}

		@Override
		public void startContentMediaServer() {
			startMediaDirectoryService();
		}

		@Override
		public void stopContentMediaServer() {
			stopMediaDirectoryService();
		}
	};

	/**
	 * Only one check chain runs at a time. With peers present, a snapshot of the map goes to a new
	 * task, and that task reschedules the next check when it finishes or is cancelled. With no
	 * peers, the check reschedules itself here.
	 */
	private final Runnable runPingCheckTask = new Runnable() {

		@Override
		public void run() {
			if (!mSmartShareDeviceList.isEmpty()) {
				mLastPingTask = new PingCheckTask();
				List<Device> device = new ArrayList<Device>(
						mSmartShareDeviceList.values());
				mLastPingTask.execute(device);
			} else {
				if (!isStopPingTask) {
					mHandler.postDelayed(runPingCheckTask, 10000);
				}
			}
		}
	};

	private final class PingCheckTask extends
			AsyncTask<List<Device>, Integer, List<Device>> {

		@Override
		protected List<Device> doInBackground(List<Device>... collections) {
			List<Device> removeNeedDevice = new ArrayList<Device>();

			for (Device dv : collections[0]) {
				boolean live = isLiveServer(dv.getLocation());
				if (!live) {
					removeNeedDevice.add(dv);
				}

				if (isCancelled()) {
					removeNeedDevice.clear();
					break;
				}
			}
			return removeNeedDevice;
		}

		@Override
		protected void onPostExecute(List<Device> devices) {
			super.onPostExecute(devices);

			if (devices != null) {
				for (Device dv : devices) {
					deviceRemoved(dv);
				}
			}
			if (!isStopPingTask) {
				mHandler.postDelayed(runPingCheckTask, 10000);
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (!isStopPingTask) {
				mHandler.postDelayed(runPingCheckTask, 10000);
			}
		}

		/**
		 * A device counts as alive only when a GET of its location URL returns exactly 200. Any
		 * other code, a timeout or an exception counts as dead.
		 */
		private boolean isLiveServer(String url) {
			boolean result = false;
			HttpURLConnection connection = null;
			try {
				URL siteURL = new URL(url);

				connection = (HttpURLConnection) siteURL.openConnection();
				connection.setConnectTimeout(10000);
				connection.setReadTimeout(10000);
				connection.setRequestMethod("GET");
				connection.connect();
				if (connection.getResponseCode() == 200) {
					result = true;
				}
			} catch (Exception e) {
			} finally {
				if (connection != null) {
					connection.disconnect();
				}
			}
			return result;
		}
	}

	/**
	 * Rebuilds the ItemNode for a video item. sendBeam sets the parent ID again on every node, so
	 * the value set here is overwritten.
	 */
	private ItemNode convertVideoData(VideoData videoData) {
		ItemNode item = new ItemNode();
		long id = videoData.getMediaId();

		item.setUDN(videoData.getUDN());
		item.setTitle(videoData.getTitle());
		item.setID(String.valueOf(id));
		item.setParentID(BrowseConstant.CONTAINER_VIDEO);
		item.setUPnPClass("object.item.videoItem.movie");
		item.setDate(videoData.getAddDate());
		item.setFolder(videoData.getFolder());
		item.setMimetype(videoData.getMimeType());
		item.setLocation(videoData.getLocation());
		item.setFileSize(videoData.getFileSize());
		item.setWidth(videoData.getWidth());
		item.setHeight(videoData.getHeight());
		item.setDuration(videoData.getDuration());
		item.setBaseUrl(videoData.getBaseUrl());

		return item;
	}

	private ItemNode convertImageData(ImageData imageData) {
		ItemNode item = new ItemNode();
		long id = imageData.getMediaId();

		item.setUDN(imageData.getUDN());
		item.setTitle(imageData.getTitle());
		item.setID(String.valueOf(id));
		item.setParentID(BrowseConstant.CONTAINER_IMAGE);
		item.setUPnPClass("object.item.imageItem.photo");
		item.setDate(imageData.getAddDate());
		item.setFolder(imageData.getFolder());
		item.setMimetype(imageData.getMimeType());
		item.setLocation(imageData.getLocation());
		item.setWidth(imageData.getWidth());
		item.setHeight(imageData.getHeight());
		item.setFileSize(imageData.getFileSize());
		item.setBaseUrl(imageData.getBaseUrl());

		return item;
	}

	/**
	 * Unlike the video and image conversions, this also copies the artist, track and album fields.
	 */
	private ItemNode convertAudioData(AudioData audioData) {
		ItemNode item = new ItemNode();
		long id = audioData.getMediaId();

		item.setUDN(audioData.getUDN());
		item.setTitle(audioData.getTitle());
		item.setID(String.valueOf(id));
		item.setParentID(BrowseConstant.CONTAINER_AUDIO);
		item.setUPnPClass("object.item.audioItem.audio");
		item.setDate(audioData.getAddDate());
		item.setFolder(audioData.getFolder());
		item.setMimetype(audioData.getMimeType());
		item.setLocation(audioData.getLocation());
		item.setFileSize(audioData.getFileSize());
		item.setArtist(audioData.getArtist());
		item.setDuration(audioData.getDuration());
		item.setTrack(audioData.getTrack());
		item.setAlbum(audioData.getAlbum());
		item.setBaseUrl(audioData.getBaseUrl());

		return item;
	}
}
