/*
 * Receives one upload's events from XCMultiUploadManager: state changes, progress, failures, the
 * server's reply on success, and each finished part of a multipart upload.
 */
package com.lge.lgcloud.sdk.updown.upload;

import com.lge.lgcloud.sdk.updown.upload.data.XCUploadData;
import com.lge.lgcloud.sdk.updown.upload.data.XCUploadEnum;

/**
 * Callbacks of XCMultiUploadManager. All but READY (on the adding thread) and a CANCEL of a
 * queued upload (on the canceling thread) come on the upload's worker thread.
 */
public interface XCMultiUploadDelegate {

    /**
     * current and total count bytes within the whole file, also while a single part is being sent.
     */
    void onUpdateProgress(String key, long current, long total);

    /**
     * Called before the transfer; fills in the URL and fields, or the upload id. Returning false
     * drops the upload without a further state: the delegate has already dealt with it.
     */
    boolean onPreExecuteInBackground(XCUploadData upload);

    void onFailUpload(String key, Exception e);

    /**
     * response is the reply text of the final post; COMPLETE follows right after.
     */
    void onCompleteUpload(String key, String response);

    void onChangeState(String key, XCUploadEnum.XCUploadState state);

    /**
     * A part has been sent; currentPartNumber parts are on the server.
     */
    void onChangePartNumber(String key, int currentPartNumber);
}
