/*
 * Receives one download's events from XCMultiDownloadManager: state changes, byte progress,
 * failures, and a hook that can supply the URL before the transfer starts.
 */
package com.lge.lgcloud.sdk.updown.download;

import com.lge.lgcloud.sdk.updown.download.data.XCDownloadData;
import com.lge.lgcloud.sdk.updown.download.data.XCDownloadEnum;

/**
 * Callbacks of XCMultiDownloadManager. All but READY (on the adding thread) and a CANCEL of a
 * queued download (on the canceling thread) come on the download's worker thread.
 */
public interface XCMultiDownloadDelegate {

    /**
     * current is the byte count written so far; total is the data's file length, or else the
     * server's content length, which is -1 when the server sends none.
     */
    void onUpdateProgress(String key, long current, long total);

    /**
     * Called before the transfer; sets the URL when the download has none yet.
     */
    void onPreExecuteInBackground(XCDownloadData download);

    void onFailDownload(String key, Exception e);

    void onChangeState(String key, XCDownloadEnum.XCDownloadState state);
}
