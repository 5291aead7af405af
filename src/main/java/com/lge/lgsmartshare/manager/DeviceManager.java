/*
 * Keeps the app's device list and links it to a bound DLNA media service over AIDL. After
 * registServiceBind, the connection callback stores the service proxy, registers a discovery
 * listener and fills the list from the service's snapshot. Later listener callbacks add, remove or
 * clear DeviceItems, and each change is posted to the registered observers on the main looper.
 * Reports for the rendering-control and webOS second-screen service types become ConnectableDevice
 * entries, kept in a map keyed by IP address and passed to the Connect SDK DiscoveryManager.
 * Server control and beam calls use the same proxy and do nothing, or report false, until the
 * service is bound.
 */
package com.lge.lgsmartshare.manager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.connectsdk.core.Util;
import com.connectsdk.core.upnp.Device;
import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.service.DLNAService;
import com.connectsdk.service.DeviceService;
import com.connectsdk.service.WebOSTVService;
import com.connectsdk.service.config.ServiceConfig;
import com.connectsdk.service.config.ServiceDescription;
import com.lge.lgsmartshare.SmartShareApplication;
import com.lge.lgsmartshare.data.DeviceItem;
import com.lge.lgsmartshare.data.media.AudioData;
import com.lge.lgsmartshare.database.DatabaseAdapter;
import com.lge.lgsmartshare.service.DLNAMediaService;
import com.lge.lgsmartshare.service.aidl.IDLNAService;
import com.lge.lgsmartshare.service.aidl.IUPnPDeviceDiscovery;
import com.lge.lgsmartshare.utils.ConnectSDKUtils;
import com.lge.lgsmartshare.utils.Trace;
import com.lge.lgsmartshare.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.alralia.rhyme.player.RhymePlayer;

/**
 * Manager UPnP Device
 *
 */
public class DeviceManager {
	/**
	 * Compared against the st argument of onAddTVDevice; existsTVDevice pairs this type with the
	 * service named "DLNA" and the other with "webOS TV".
	 */
	private static final String MEDIA_RENDERER_SERVICE    = "urn:schemas-upnp-org:service:RenderingControl:1";
	private static final String WEBOS_SERVICE             = "urn:lge-com:service:webos-second-screen:1";

	/**
	 * Created eagerly when the class loads; the constructor is package-private, so other code
	 * outside the package reaches the manager only through getInstance.
	 */
	private static final DeviceManager sInstance = new DeviceManager();
	public static DeviceManager getInstance() {
		return sInstance;
	}
	
	public String getServerAddress() {
		return Utils.getMediaServerAddress();
	}
	
	public interface DeviceManagerObserver {
		void onAddDevice(String udn);
		void onRemoveDevice(String udn);
		void onClearDevices();
		void onChangedDevices();
	}
	
	public interface IBeamRequestListener {
		void onBeamResult(final boolean success);
	}

	/**
	 * A CopyOnWriteArrayList, so loops here and in callers walk a snapshot and binder-thread
	 * changes never throw ConcurrentModificationException.
	 */
	private List<DeviceItem>        mDeviceList;
	/**
	 * A plain ArrayList, so every read and write synchronizes on the list itself.
	 */
	private List<DeviceManagerObserver> mObservers;
	private Handler                 mObserverHandler;
	private IDLNAService            mDLNAService;
	private DeviceItem              mLocalDeviceItem;
	
	// for webOS TV Device Find and Connect
	private List<ConnectableDevice> mFindTvList;
	/**
	 * Keyed by the IP address reported to onAddTVDevice; one ConnectableDevice per address can
	 * hold both the DLNA and the webOS TV service.
	 */
	private HashMap<String, ConnectableDevice> mTVDeviceMap;
	
	/**
	 * Each observer gets its own posted Runnable, so callbacks run later on the main thread after
	 * the lock is released; an observer that unregisters in between still gets the queued call.
	 */
	private void sendOnAddDevice(final String udn) {
		synchronized (mObservers) {
			for(final DeviceManagerObserver observer : mObservers) {
				mObserverHandler.post(new Runnable() {
					@Override
					public void run() {
						observer.onAddDevice(udn);
					}
				});
			}
		}
	}
	
	private void sendOnRemoveDevice(final String udn) {
		synchronized (mObservers) {
			for(final DeviceManagerObserver observer : mObservers) {
				mObserverHandler.post(new Runnable() {
					@Override
					public void run() {
						observer.onRemoveDevice(udn);
					}
				});
			}
		}
	}

	private void sendOnClearDevices() {
		synchronized (mObservers) {
			for(final DeviceManagerObserver observer : mObservers) {
				mObserverHandler.post(new Runnable() {
					@Override
					public void run() {
						observer.onClearDevices();
					}
				});
			}
		}
	}

	private void sendOnChangedDevices() {
		synchronized (mObservers) {
			for(final DeviceManagerObserver observer : mObservers) {
				mObserverHandler.post(new Runnable() {
					@Override
					public void run() {
						observer.onChangedDevices();
					}
				});
			}
		}
	}

	/**
	 * The handler is bound to the main looper so observers run on the UI thread even though most
	 * changes arrive on binder threads.
	 */
	DeviceManager() {
		mDeviceList = new CopyOnWriteArrayList<DeviceItem>();
		mObservers = new ArrayList<>();
		Looper mainLooper = Looper.getMainLooper();
		mObserverHandler = new Handler(mainLooper);
		
		// for webOS TV Device Find and Connect
		mTVDeviceMap = new HashMap<>();
		mFindTvList = new ArrayList<>();
	}

	/**
	 * Duplicates are ignored, so each observer is notified once per event.
	 */
	public void registObserver(DeviceManagerObserver observer) {
		synchronized (mObservers) {
			if(!mObservers.contains(observer)) {
				mObservers.add(observer);
			}
		}
	}
	
	public void unregistObserver(DeviceManagerObserver observer) {
		synchronized (mObservers) {
			if(mObservers.contains(observer)) {
				mObservers.remove(observer);
			}
		}
	}

	/**
	 * Hands out the live list, not a copy. Callers iterate without the lock: each iteration walks
	 * a snapshot, so devices added or removed meanwhile do not disturb it.
	 */
	public List<DeviceItem> getDevices() {
		synchronized (mDeviceList) {
			return mDeviceList;
		}
	}
	
	/**
	 * Builds a new list on each call; the subscribe flag was set from the database when the item
	 * was added, or later by receiveContent.
	 */
	public List<DeviceItem> getActiveDevice() {
		List<DeviceItem> list = new ArrayList<>();
		
		for (DeviceItem deviceItem : mDeviceList) {
			if(deviceItem.isDeviceSubscribe()) {
				list.add(deviceItem);
			}
		}
		
		return list;
	}

	public boolean containDevice(DeviceItem item) {
		synchronized (mDeviceList) {
			for(DeviceItem device : mDeviceList) {
				if(device.equals(item)) {
					return true;
				}
			}
			return false;
		}
	}
	
	public boolean containDevice(String udn) {
		synchronized (mDeviceList) {
			for(DeviceItem device : mDeviceList) {
				if(device.equals(udn)) {
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * The home entry goes first and the local entry second; because the list is cleared without
	 * notifying observers, calling this after discovery silently drops devices already found.
	 */
	public void initDeviceList(Context context) {
		mDeviceList.clear();
		mLocalDeviceItem = DeviceItem.newLocalDeviceItem(context);
		mDeviceList.add(DeviceItem.newHomeDeviceItem(context));
		mDeviceList.add(mLocalDeviceItem);
		DiscoveryManager.getInstance().onDestroy();
	}

	public DeviceItem findDeviceItem(String udn) {
		for(DeviceItem device : mDeviceList) {
			if(device.equals(udn)) {
				return device;
			}
		}
		return null;
	}

	/**
	 * Synchronized on the manager, so two binder callbacks carrying the same device cannot both
	 * pass containDevice; both the bind-time snapshot and the listener reach this method. The
	 * subscribe flag is looked up in the database by udn.
	 */
	public synchronized void addDeviceItem(DeviceItem item) {
		if(!containDevice(item)) {
			boolean receiveContent = DatabaseAdapter.getInstance().isRemoteReceive(item.getUdn());
			item.setDeviceSubscribe(receiveContent);
			mDeviceList.add(item);
			sendOnAddDevice(item.getUdn());
		}
	}

	/**
	 * Finds the stored instance by equals and removes that one, but notifies observers with the
	 * argument's udn.
	 */
	public void removeDeviceItem(DeviceItem item) {
		DeviceItem delObjeect = null;
		for(DeviceItem dev : mDeviceList) {
			if(dev.equals(item)) {
				delObjeect = dev;
				break;
			}
		}

		if(delObjeect != null) {
			mDeviceList.remove(delObjeect);
			sendOnRemoveDevice(item.getUdn());
		}
		
		// Playback is stopped if the playing item comes from this udn, even when the device was
		// not in the list.
		if(RhymePlayer.getInstance() != null &&
				RhymePlayer.getInstance().isPlaying() &&
				((AudioData)RhymePlayer.getInstance().getPlayItem()).getUDN().equals(item.getUdn()) ) {
			RhymePlayer.getInstance().stop();
		}
	}

	/**
	 * Only remote devices are removed, so the home and local entries stay; the TV map and list are
	 * emptied as well, and observers get one onClearDevices instead of one removal per device.
	 */
	public void clearDeviceItem() {
		List <DeviceItem> removeList = new ArrayList<DeviceItem>();
		for(DeviceItem dev : mDeviceList) {
			if(dev.isRemoteDevice()) {
				removeList.add(dev);
			}
		}

		for(DeviceItem removeObject : removeList) {
			mDeviceList.remove(removeObject);
		}
		
		// for webOS TV Device Find and Connect
		mTVDeviceMap.clear();
		mFindTvList.clear();
		DiscoveryManager.getInstance().handleDeviceClear();

		sendOnClearDevices();
	}

	/**
	 * Changes only the in-memory flag of the stored item; observers get onChangedDevices with no
	 * udn.
	 */
	public void receiveContent(DeviceItem item, boolean receive) {
		findDeviceItem(item.getUdn()).setDeviceSubscribe(receive);
		sendOnChangedDevices();
	}
	
	/**
	 * BIND_AUTO_CREATE starts the service if needed; the proxy arrives later in
	 * mServiceConnection, and until then the service-backed methods below do nothing.
	 */
	public void registServiceBind() {
		Context context = SmartShareApplication.getInstance();
		context.bindService(new Intent(context, DLNAMediaService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
	}
	
	/**
	 * Unbinds only after a proxy has been received.
	 */
	public void unRegistServiceBind() {
		Context context = SmartShareApplication.getInstance();
		if(mServiceConnection != null && mDLNAService != null)
		{
			context.unbindService(mServiceConnection);
		}
	}
	
	public DeviceItem getLocalDevice() {
		return mLocalDeviceItem;
	}

	/**
	 * When the service is not bound this does nothing; a RemoteException is printed and not
	 * rethrown.
	 */
	public void restartUPnPServer() {
		if(mDLNAService != null) {
			try {
				mDLNAService.restartUPnP();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The local entry is renamed even when the service is unbound or the remote call fails.
	 */
	public void renameLocalDevice(String newName) {
		if(mDLNAService != null) {
			try {
				mDLNAService.renameLocalDevice(newName);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		if(mLocalDeviceItem != null) {
			mLocalDeviceItem.setDisplayName(newName);
		}
	}

	public void startMediaServer() {
		if(mDLNAService != null) {
			try {
				mDLNAService.startContentMediaServer();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public void stopMediaServer() {
		if(mDLNAService != null) {
			try {
				mDLNAService.stopContentMediaServer();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Its methods run on binder threads, which is why the device list is copy-on-write and
	 * observer calls are posted to the main thread.
	 */
	private final IUPnPDeviceDiscovery mUPnPDeviceDiscoveryListener = new IUPnPDeviceDiscovery.Stub() {
		@Override
		public void onAddDevice(DeviceItem deviceItem) throws RemoteException {
			addDeviceItem(deviceItem);
		}

		@Override
		public void onRemoveDevice(DeviceItem deviceItem) throws RemoteException {
			removeDeviceItem(deviceItem);
		}

		@Override
		public void onClearDevice() throws RemoteException {
			clearDeviceItem();
		}

		@Override
		public void onAddTVDevice(String ipAddress, String desc, String st) throws RemoteException {
			if (st.equals(MEDIA_RENDERER_SERVICE)) {			// MEDIA_RENDERER_SERVICE
				if (!existsTVDevice(ipAddress, MEDIA_RENDERER_SERVICE)) {
					Device device = Device.createInstanceFromXML(desc, MEDIA_RENDERER_SERVICE);
					
					if (device != null) {
						// Only renderers whose location XML contains "webos", in any case, are
						// registered as DLNA services; other renderers are ignored.
						String deviceLowerXML = device.locationXML.toLowerCase();
						if (deviceLowerXML.indexOf("webos") != -1) {
							findTVService(ipAddress, makeServiceDescription("DLNA", device, MEDIA_RENDERER_SERVICE), DLNAService.class);
						}
					}
				} else {
					Trace.Error("TV Service UPDATE :: "+ desc);
					// existsTVDevice returned true, so the map holds an entry for this address.
					ConnectableDevice cnnDev = mTVDeviceMap.get(ipAddress);
					DeviceService service = cnnDev.getServiceByName("DLNA");
					if(service != null) {
						int port = Uri.parse(desc).getPort();
						service.getServiceDescription().setPort(port);
					}
				}
				
			} else if (st.equals(WEBOS_SERVICE)) {					// WEBOS_SERVICE
				if (!existsTVDevice(ipAddress, WEBOS_SERVICE)) {
					Device device = Device.createInstanceFromXML(desc, WEBOS_SERVICE);
					
					if (device != null) {
						findTVService(ipAddress, makeServiceDescription("webOS TV", device, WEBOS_SERVICE), WebOSTVService.class);
					}
				} else {
					Trace.Error("TV Service UPDATE :: "+ desc);
					ConnectableDevice cnnDev = mTVDeviceMap.get(ipAddress);
					DeviceService service = cnnDev.getServiceByName("webOS TV");
					if(service != null) {
						int port = Uri.parse(desc).getPort();
						service.getServiceDescription().setPort(port);
					}
				}
			}
		}

		@Override
		public void onRemoveTVDevice(String ipAddress) throws RemoteException {
			// Removing the entry for an address drops its DLNA and webOS TV services together.
			if(mTVDeviceMap.containsKey(ipAddress)) {
				ConnectableDevice cnnDev = mTVDeviceMap.remove(ipAddress);
				
				DiscoveryManager.getInstance().handleDeviceRemove(cnnDev);
			}
		}
	};

	private final ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			mDLNAService = IDLNAService.Stub.asInterface(service);

			// The listener is registered before the snapshot is read, so devices found in between
			// still arrive through callbacks. Snapshot items are added as those are, so observers
			// show the phones the service found before this bind.
			try {
				mDLNAService.registerListener(mUPnPDeviceDiscoveryListener);
				Bundle bundle = mDLNAService.getDevices();
				if(bundle != null && !bundle.isEmpty()) {
					List<DeviceItem> list = bundle.getParcelableArrayList("EXTRA_DEVICE_LIST");
					if(list != null && !list.isEmpty()) {
						for(DeviceItem item: list) {
							addDeviceItem(item);
						}
					}
				}
			} catch (RemoteException e1) {

			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			try {
				mDLNAService.unregisterListener(mUPnPDeviceDiscoveryListener);
			} catch (RemoteException e) {

			}
		}
	};
	
	/**
	 * When UUID is missing it is taken from the UDN without its prefix, so "uuid:abc" becomes
	 * "abc", or an empty string when the UDN is null; this changes the passed device.
	 */
	private ServiceDescription makeServiceDescription(String serviceId, Device device, String svc) {
		
		if(device.UUID == null) {
			device.UUID = (device.UDN != null ? device.UDN.replace("uuid:", "") : "");
        }
		ServiceDescription svcDescription = new ServiceDescription(svc, device.UUID, device.ipAddress);
		svcDescription.setIpAddress(device.ipAddress);
		svcDescription.setServiceID(serviceId);
		svcDescription.setFriendlyName(device.friendlyName);
        svcDescription.setModelName(device.modelName);
        svcDescription.setModelNumber(device.modelNumber);
        svcDescription.setModelDescription(device.modelDescription);
        svcDescription.setManufacturer(device.manufacturer);
        svcDescription.setApplicationURL(device.applicationURL);
        svcDescription.setServiceList(device.serviceList);
        svcDescription.setResponseHeaders(device.headers);
        svcDescription.setLocationXML(device.locationXML);
        svcDescription.setPort(device.port);
        svcDescription.setServiceURI(device.serviceURI);
        
        return svcDescription;
	}
	
	/**
	 * Callers pass the IP address as the key, so both services announced from one address join the
	 * same ConnectableDevice.
	 */
	private void findTVService(String uuid, ServiceDescription svcDesc, Class<? extends DeviceService> deviceServiceClass) {
		ConnectableDevice device;
		
		Trace.Error("Finding TV Service :: "+ svcDesc.getServiceID());
		if (mTVDeviceMap.containsKey(uuid)) {
			device = mTVDeviceMap.get(uuid);
		} else {
			device = new ConnectableDevice(svcDesc);
			device.setIpAddress(svcDesc.getIpAddress());
			mTVDeviceMap.put(uuid, device);
		}
		
		// The detection time and last known address are refreshed on every call, including when a
		// second service joins an existing entry.
		device.setLastDetection(Util.getTime());
		device.setLastKnownIPAddress(svcDesc.getIpAddress());

		ServiceConfig serviceConfig = new ServiceConfig(svcDesc);
		DeviceService deviceService = DeviceService.getService(deviceServiceClass, svcDesc, serviceConfig);
		deviceService.setServiceDescription(svcDesc);
		device.addService(deviceService);
		
		// Only devices that pass ConnectSDKUtils.isValidDeivce are listed and reported; the entry
		// stays in the map either way, so a service added later can make it valid and get it
		// reported then.
		boolean isValid = ConnectSDKUtils.isValidDeivce(device);
		if (isValid) {
			mFindTvList.add(device);
			DiscoveryManager.getInstance().handleDeviceAdd(device);
		}
	}
	
	/**
	 * True only when an entry exists for that address and already holds the service named for svc.
	 */
	private boolean existsTVDevice(String ip, String svc) {
		if (mTVDeviceMap.containsKey(ip)) {
			if (svc.equals(MEDIA_RENDERER_SERVICE)) {
				return ( mTVDeviceMap.get(ip).getServiceByName("DLNA") != null );
			} else {
				return ( mTVDeviceMap.get(ip).getServiceByName("webOS TV") != null );
			}
		}
		
		return false;
	}

	/**
	 * When unbound, the listener gets false at once on the caller's thread. Otherwise the call
	 * runs on a new thread, and the listener gets sendBeam's result on that thread (false when
	 * the call throws).
	 */
	public void sendBeamMedia(final String udn, final Serializable contents, final int position, final IBeamRequestListener listener) {
		if(mDLNAService != null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Reads mLocalDeviceItem, which only initDeviceList sets.
					String deviceName = getLocalDevice().getDisplayName();
					Bundle data = new Bundle();
					data.putString("EXTRA_DEVICE_NAME", deviceName);
					data.putInt("EXTRA_POSITION", position);
					data.putSerializable("EXTRA_MEDIA_LIST", contents);
					
					boolean result = false;
					try {
						result = mDLNAService.sendBeam(udn, data);
					}catch (Exception e) {
						e.printStackTrace();
					}
					
					if(listener != null) {
						listener.onBeamResult(result);
					}
				}
			}).start();
		} else if(listener != null) {
			listener.onBeamResult(false);
		}
	}
}
