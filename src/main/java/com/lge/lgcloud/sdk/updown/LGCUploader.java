/*
 * Queues file uploads to cloud storage on a multi-upload manager and turns its events into calls
 * on one optional delegate. Before each upload runs, a background hook prepares it through the
 * storage API. Files above one part size get a multipart upload id, either started fresh or reused
 * while the server still lists its parts. Smaller files get a form POST URL and its parameters. A
 * map of pending uploads, guarded by one lock, lets the COMPLETE state find the storage path to
 * report as loaded. Server errors are sorted into already-exists, out-of-storage or plain failure.
 */
package com.lge.lgcloud.sdk.updown;

import android.content.Context;

import com.lge.lgcloud.sdk.api.LGCStorageApi;
import com.lge.lgcloud.sdk.constSet.LGCConstSet;
import com.lge.lgcloud.sdk.data.LGCPosterData;
import com.lge.lgcloud.sdk.response.LGCResponse;
import com.lge.lgcloud.sdk.response.storage.LGCInitiateMultipartUploadResponse;
import com.lge.lgcloud.sdk.response.storage.LGCPosterResponse;
import com.lge.lgcloud.sdk.updown.upload.XCMultiUploadDelegate;
import com.lge.lgcloud.sdk.updown.upload.XCMultiUploadManager;
import com.lge.lgcloud.sdk.updown.upload.data.XCUploadData;
import com.lge.lgcloud.sdk.updown.upload.data.XCUploadEnum;
import com.lge.lgcloud.sdk.utils.StringUtils;
import com.lge.lgcloud.sdk.utils.Trace;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

public class LGCUploader {
	/**
	 * Compared without regard to case against the server's error detail or message in
	 * processFailResponse.
	 */
	private final String ALREADY_FILE_EXISTS = "File already exists";
	private final String NOT_ENOUGH_MEMORY = "User exceeded storage size";
	
	private LGCStorageApi mLGCStorageApi;
	private LGCUploaderDelegate mDelegate;
	private Context mContext;
	
	/**
	 * Set only by start and stop, which are synchronized so that repeated calls do nothing;
	 * isWorking reads it without the lock.
	 */
	private boolean mWoking;
	
	
	private XCMultiUploadManager mUploadManager;
	private XCMultiUploadDelegate mUploadDelegate;
	
	/**
	 * Maps each key to its upload data while the upload is queued and unfinished; the entry is
	 * removed on cancel, failure, a sorted server error or completion.
	 */
	private HashMap<String, XCUploadData> mUploadDataMap;
	
	/**
	 * Guards mUploadDataMap and keeps each put into the map paired with the add to the manager.
	 */
	private final Object mWorkLock;
	
	public LGCUploader(Context context, int maxUploader) {
		mContext = context;
		
		mUploadDelegate = new XCMultiUploadDelegate() {

			@Override
			public void onUpdateProgress(String key, long current, long total) {
				if(mDelegate != null) mDelegate.onUpdateProgress(key, current, total);
			}
			
			@Override
			public boolean onPreExecuteInBackground(XCUploadData upload) {
				boolean retVal = true;
				
				final XCUploadData multipartUploadData = upload;
				
				final String storagePath = multipartUploadData.getStoragePath();
				final File uploadFile = new File(upload.getFilePath());
				// Size of the local file; File.length gives 0 for a missing file, which then takes
				// the single-upload branch.
				final long fileSize = uploadFile.length();
				
				
				try {
					// Files larger than one part (PART_SIZE, 6,291,456 bytes) use multipart. A file of
					// exactly that size goes single. Sizes are sent in KB by integer division, so
					// 1,500 bytes is sent as 1.
					if(fileSize > LGCConstSet.MultiPartUploadSet.PART_SIZE) { // 6MB 이상이면 multipart 업로드
						String uploadId = multipartUploadData.getUploadId();
						// A missing or blank id, or part number 0, means no multipart upload is
						// under way, so a new one is started; otherwise the stored id is checked
						// below.
						if(uploadId == null || uploadId.trim().length() == 0 || multipartUploadData.getPartNumber() == 0) {
							LGCInitiateMultipartUploadResponse response = mLGCStorageApi.initiateMultipartUploadSync(storagePath, true, fileSize/1024, false, false);
							if(response.isSuccess()) {
								uploadId = response.getUploadId();
								multipartUploadData.setUploadId(uploadId);
								if(mDelegate != null) mDelegate.onCompletePartInit(upload.getKey(), uploadId);
							} else {
								// 실패한 경우.. 
								processFailResponse(response, upload.getKey());
								// The false result goes back to the manager after
								// processFailResponse has already removed the key and notified the
								// delegate.
								retVal = false;
							} 
						} else {
							// If the server no longer lists parts for the stored id, a new
							// multipart upload is started, and its id replaces the old one and is
							// reported through onCompletePartInit.
							if(!mLGCStorageApi.listPartsSync(storagePath, uploadId).isSuccess()) {
								final LGCInitiateMultipartUploadResponse initResponse = mLGCStorageApi.initiateMultipartUploadSync(storagePath, true, fileSize/1024, false, false);
								if(initResponse.isSuccess()) {
									uploadId = initResponse.getUploadId();
									multipartUploadData.setUploadId(uploadId);
									if(mDelegate != null) mDelegate.onCompletePartInit(upload.getKey(), uploadId);
								} else {
									// 실패한 경우..
									processFailResponse(initResponse, upload.getKey());
									retVal = false;
								}
							} 
						}
						
					} else {
						//single upload
						final LGCPosterResponse response = mLGCStorageApi.posterSync(storagePath, false, fileSize / 1024, false, false);
						// The POST URL and each returned name and value pair are attached to the
						// upload as its form fields.
						if(response.isSuccess()) {
							upload.setUrl(response.getUrl());
							final Iterator<LGCPosterData> it = response.iterator();
							while(it.hasNext()) {
								final LGCPosterData data = it.next();
								upload.addParam(data.getName(), data.getValue());
							}
						} else {
							// 실패한 경우
							processFailResponse(response, upload.getKey());
							retVal = false;
						}
					}
					
				} catch (Exception e) {
					Trace.Error("LGCUploader: " + e.toString());
				}
				
				return retVal;
			}
			
			@Override
			public void onFailUpload(String key, Exception e) {
				Trace.Error(e.toString());
			}
			
			

			@Override
			public void onCompleteUpload(String key, String response) {
			}
			
			@Override
			public void onChangeState(String key, XCUploadEnum.XCUploadState state) {
				switch(state) {
				case READY: {
					if(mDelegate != null) mDelegate.onEnqueue(key);
					break;
				}
				case START: {
					if(mDelegate != null) mDelegate.onStartUpload(key);
					break;
				}
				case CANCEL: {
					synchronized(mWorkLock) {
						mUploadDataMap.remove(key);
					}
					if(mDelegate != null) mDelegate.onCancelUpload(key);
					break;
				}
				case COMPLETE: {
					XCUploadData uploadData;
					synchronized(mWorkLock) {
						// Removing the entry under the lock makes completion run once per key. A
						// second COMPLETE, or one for an upload already cancelled or failed here,
						// finds no entry and returns without notifying.
						uploadData = mUploadDataMap.remove(key);
						if(uploadData == null) {
							// 이미 Complete 처리 되었습니다. 
							return;
						}
					}
					try {
						
						// Tells the server the upload at this storage path has finished, passing
						// the current time in milliseconds. A non-success reply is thrown so that
						// it reaches onFailUpload, and an interrupt is reported as a cancel.
						final LGCResponse response = mLGCStorageApi.loadedSync(uploadData.getStoragePath(), System.currentTimeMillis());
						if(response.isSuccess()) {
							if(mDelegate != null) mDelegate.onCompleteUpload(key);
						} else {
							//loaded fail
							throw new Exception("loaded fail");
						}
					} catch (InterruptedException e) {
						if(mDelegate != null) mDelegate.onCancelUpload(key);
					} catch(Exception e) {
						if(mDelegate != null) mDelegate.onFailUpload(key);
					} 
					

					break;
				}
				case FAIL: {
					synchronized(mWorkLock) {
						mUploadDataMap.remove(key);
					}
					if(mDelegate != null) mDelegate.onFailUpload(key);
					break;
				}
				}
			}
			
			@Override
			public void onChangePartNumber(String key, int currentPartNumber) {
				if(mDelegate != null) mDelegate.onChangePartNumber(key, currentPartNumber);
			}
		};
		
		mUploadManager = new XCMultiUploadManager(mUploadDelegate, maxUploader);
		mUploadDataMap = new HashMap<String, XCUploadData>();
		
		mLGCStorageApi = new LGCStorageApi(context);
		mWorkLock = new Object();
	}
	
	public synchronized void start() {
		if(!mWoking) {
			mWoking = true;
			mUploadManager.start(mContext);
		}
	}
	
	public synchronized void stop() {
		if(mWoking) {
			mWoking = false;
			mUploadManager.stop();
		}
	}
	
	public boolean isWorking() {
		return mWoking;
	}
	
	
	public boolean isUploading() {
		return mUploadManager.isUploading();
	}

	public void add(String key, String storagePath, String filePath, String uploadId, int part) {
		final XCUploadData uploadData = new XCUploadData(key, null, filePath, "file");
		uploadData.setStoragePath(storagePath);
		uploadData.setPartNumber(part);
		uploadData.setUploadId(uploadId);

		Trace.Debug("Added: " + filePath);
		
		// A part number at or past the total means every part has already been sent, so completion
		// is reported at once and nothing is queued or tracked.
		if(part >= uploadData.getTotalPartNumber()) { 
			// 이미 파일 업로드 완료된 상태
			if(mDelegate != null) mDelegate.onCompleteUpload(key);
		} else {
			// The map and the manager are updated inside one lock, so cancel and cancelAll cannot
			// run between the two steps.
			synchronized(mWorkLock) {
				mUploadDataMap.put(key, uploadData);
				mUploadManager.add(uploadData);
			}
		}
	}
	
	public void add(int priority, String key, String storagePath, String filePath, String uploadId, int part) {
		XCUploadData uploadData = new XCUploadData(key, null, filePath, "file");
		uploadData.setStoragePath(storagePath);
		uploadData.setPartNumber(part);
		uploadData.setUploadId(uploadId);
		
		// The same already-finished check as in the other add, read back from the upload data.
		if(uploadData.getPartNumber() >= uploadData.getTotalPartNumber()) { 
			// 이미 파일 업로드 완료된 상태
			if(mDelegate != null) mDelegate.onCompleteUpload(key);
		} else {
			synchronized(mWorkLock) {
				mUploadDataMap.put(key, uploadData);
				mUploadManager.add(priority, uploadData);
			}
		}
	}
	
	public int getQueueCount() {
		synchronized(mWorkLock) {
			return mUploadManager.size();
		}
	}
	
	public void cancel(String key) {
		synchronized(mWorkLock) {
			mUploadManager.cancel(key);
			mUploadDataMap.remove(key);
		}
	}

	public void cancelAll() {
		synchronized(mWorkLock) {
			// The keys are copied out so the map can be cleared afterwards; only keys still in the
			// map are cancelled.
			final String[] keys = mUploadDataMap.keySet().toArray(new String[0]);
			for(String key : keys) {
				mUploadManager.cancel(key);
			}
			mUploadDataMap.clear();
		}
	}

	public void setDelegate(LGCUploaderDelegate delegate) {
		mDelegate = delegate;
	}
	
	
	public static interface LGCUploaderDelegate {
		void onEnqueue(String key);
		void onStartUpload(String key);
		void onCompletePartInit(String key, String uploadId);
		void onChangePartNumber(String key, int currentPartNumber);
		void onUpdateProgress(String key, long current, long total);
		void onCompleteUpload(String key);
		void onFailUpload(String key);
		void onCancelUpload(String key);
		
		void onAlreadyUploadedFile(String key);
		void onNotEnoughStorage(String key);
	}
	
	/**
	 * Takes the detail message, or the plain message when the detail is empty, and matches it
	 * without regard to case against the two known errors. For example, an empty detail with the
	 * message "file already exists" calls onAlreadyUploadedFile, and any other text calls
	 * onFailUpload. Every branch first drops the key from the pending map.
	 */
	private void processFailResponse(LGCResponse response, String key) {
		String errorMessage = response.getMessageDetail();
		if(StringUtils.isEmpty(errorMessage)) {
			errorMessage = response.getMessage();
		}
		
		if(ALREADY_FILE_EXISTS.equalsIgnoreCase(errorMessage)) {
			// 이 경우 이미 해당 경로에 파일이 존재하여 업로드 하지 않고 종료합니다. 
			
			synchronized(mWorkLock) {
				mUploadDataMap.remove(key);
			}
			if(mDelegate != null) mDelegate.onAlreadyUploadedFile(key);
			
			
		} else if(NOT_ENOUGH_MEMORY.equalsIgnoreCase(errorMessage)) {
			// 이 경우 업로드 할 공간이 없어(클라우드 공간이 없어) 종료합니다.
			synchronized(mWorkLock) {
				mUploadDataMap.remove(key);
			}
			if(mDelegate != null) mDelegate.onNotEnoughStorage(key);
		} else {
			synchronized(mWorkLock) {
				mUploadDataMap.remove(key);
			}
			if(mDelegate != null) mDelegate.onFailUpload(key);
		}
		
	}
}
