/*
 * Queues file downloads from cloud storage paths on a multi-download manager and relays its events
 * to one optional delegate. Each download carries its storage path as an attached object. Just
 * before the download runs in the background, that path is swapped for a download URL through the
 * storage API. The local target is the base directory joined to the path. A key set records
 * downloads that have been added but not yet cancelled, completed or failed, and cancelAll cancels
 * those.
 */
package com.lge.lgcloud.sdk.updown;

import android.content.Context;

import com.lge.lgcloud.sdk.api.LGCStorageApi;
import com.lge.lgcloud.sdk.response.storage.LGCGetterResponse;
import com.lge.lgcloud.sdk.updown.download.XCMultiDownloadDelegate;
import com.lge.lgcloud.sdk.updown.download.XCMultiDownloadManager;
import com.lge.lgcloud.sdk.updown.download.data.XCDownloadData;
import com.lge.lgcloud.sdk.updown.download.data.XCDownloadEnum;
import com.lge.lgcloud.sdk.utils.Trace;

import java.util.HashSet;
import java.util.Locale;

public class LGCDownloader {

	private XCMultiDownloadManager mDownloadManager;
	private XCMultiDownloadDelegate mDownloadDelegate;
	
	/**
	 * May be null or replaced at any time; each callback checks it before use, so events that
	 * arrive with no delegate set are dropped.
	 */
	private LGCDownloaderDelegate mDelegate;
	private String mBaseDirPath;
	/**
	 * Keys added through add and not yet finished; the CANCEL, COMPLETE and FAIL states remove
	 * them.
	 */
	private HashSet<String> mKeySet;
	private LGCStorageApi mLGCStorageApi;
	
	
	public LGCDownloader(Context context, int count, String baseDir) {
		mDownloadDelegate = new XCMultiDownloadDelegate() {
			
			@Override
			public void onUpdateProgress(String key, long current, long total) {
				if(mDelegate != null) mDelegate.onUpdateProgress(key, current, total);
			}
			
			@Override
			public void onPreExecuteInBackground(XCDownloadData download) {
				// The storage path that add attached. If the request fails or throws, the error is
				// only logged and the URL stays unset.
				String storagePath = download.getObject().toString();
				try {
					LGCGetterResponse response = mLGCStorageApi.getterSync(storagePath, false);
					if(response.isSuccess()) {
						download.setUrl(response.getUrl());
					}
				} catch (InterruptedException e) {
					Trace.Error(e.toString());
				} catch (Exception e) {
					Trace.Error(e.toString());
				}
				
			}
			
			@Override
			public void onFailDownload(String key, Exception e) {
				Trace.Error(e.toString());
			}
			
			@Override
			public void onChangeState(String key, XCDownloadEnum.XCDownloadState state) {
				switch(state) {
				case READY: {
					if(mDelegate != null) mDelegate.onEnqueue(key);
					break;
				}
				case START: {
					if(mDelegate != null) mDelegate.onStartDownload(key);
					break;
				}
				case CANCEL: {
					mKeySet.remove(key);
					if(mDelegate != null) mDelegate.onCancelDownload(key);
					break;
				}
				case COMPLETE: {
					mKeySet.remove(key);
					if(mDelegate != null) mDelegate.onCompleteDownload(key);
					break;
				}
				case FAIL: {
					mKeySet.remove(key);
					if(mDelegate != null) mDelegate.onFailDownload(key);
					break;
				}
				}
			}
		};
		
		mBaseDirPath = baseDir;
		mDownloadManager = new XCMultiDownloadManager(mDownloadDelegate, count);
		mKeySet = new HashSet<String>();
		mLGCStorageApi = new LGCStorageApi(context);
	}
	
	public void start() {
		mDownloadManager.start();
	}
	
	public void stop() {
		mDownloadManager.stop();
	}
	
	public boolean isDownloading() {
		return mDownloadManager.isDownloading();
	}
	
	public String add(String key, String storagePath, long fileSize) {
		// The caller gets the same target path back, so it knows where the file will be written.
		String downloadPath = getDownloadPath(storagePath);
		XCDownloadData downladData = new XCDownloadData(key, downloadPath, null);
		downladData.setObject(storagePath);
		downladData.setFileLength(fileSize);
		mKeySet.add(key);
		mDownloadManager.add(downladData);
		return downloadPath;
	}
	
	public String add(int priority, String key, String storagePath, long fileSize) {
		String downloadPath = getDownloadPath(storagePath);
		XCDownloadData downladData = new XCDownloadData(key, downloadPath, null);
		downladData.setObject(storagePath);
		downladData.setFileLength(fileSize);

		mKeySet.add(key);
		mDownloadManager.add(priority, downladData);
		return downloadPath;
	}
	
	/**
	 * Plain concatenation with no separator added: base "/sdcard/cloud" and path "/photos/a.jpg"
	 * give "/sdcard/cloud/photos/a.jpg", so the base must end with a slash or the path must begin
	 * with one.
	 */
	public String getDownloadPath(String storagePath) {
		return String.format(Locale.ENGLISH, "%s%s", mBaseDirPath, storagePath);
	}

	public void cancel(String key) {
		mDownloadManager.cancel(key);
		mKeySet.remove(key);
	}

	public void cancelAll() {
		// Copying the keys to an array first lets the set change, for example through a CANCEL
		// callback, without disturbing the loop.
		final String[] keys = mKeySet.toArray(new String[0]);
		for(String key : keys) {
			mDownloadManager.cancel(key);
		}
		mKeySet.clear();
	}
	
	/**
	 * Asks the manager, not the key set, so the answer reflects the manager's own queue.
	 */
	public boolean contains(String key) {
		return mDownloadManager.contains(key);
	}

	public void setDelegate(LGCDownloaderDelegate delegate) {
		mDelegate = delegate;
	}

	public static interface LGCDownloaderDelegate {
		void onEnqueue(String key);
		void onStartDownload(String key);
		void onCompleteDownload(String key);
		void onFailDownload(String key);
		void onCancelDownload(String key);
		void onUpdateProgress(String key, long currentLength, long totalLength);
	}
	
}
