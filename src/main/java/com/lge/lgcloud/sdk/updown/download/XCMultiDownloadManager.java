/*
 * Runs queued downloads on the shared XCMultiTransferManager workers and maps its ready, cancel
 * and fail hooks onto delegate state changes. Each transfer reports START, lets the delegate fill
 * in the URL, opens an HTTP GET, streams the body to the local path while reporting progress, and
 * reports COMPLETE only when every step has passed. start() hands control to the base class's
 * workers, so nothing runs before it is called.
 */
package com.lge.lgcloud.sdk.updown.download;

import com.lge.lgcloud.sdk.updown.XCMultiTransferManager;
import com.lge.lgcloud.sdk.updown.download.data.XCDownloadData;
import com.lge.lgcloud.sdk.updown.download.data.XCDownloadEnum.XCDownloadState;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads files with up to maxCount at a time: a GET of the download's URL, written to its
 * path (folders made as needed).
 */
public class XCMultiDownloadManager extends XCMultiTransferManager<XCDownloadData> {

    /**
     * Connect and read timeout in milliseconds, 30 seconds each.
     */
    private static final int TIMEOUT = 30000;

    private XCMultiDownloadDelegate mDelegate;

    public XCMultiDownloadManager(XCMultiDownloadDelegate delegate, int maxCount) {
        super(maxCount);
        mDelegate = delegate;
    }

    public void start() {
        startWorkers();
    }

    public boolean isDownloading() {
        return isRunning();
    }

    @Override
    protected String getKey(XCDownloadData data) {
        return data.getKey();
    }

    @Override
    protected void onReady(String key) {
        mDelegate.onChangeState(key, XCDownloadState.READY);
    }

    @Override
    protected void onCanceled(String key) {
        mDelegate.onChangeState(key, XCDownloadState.CANCEL);
    }

    @Override
    protected void onFailed(String key, Exception e) {
        mDelegate.onFailDownload(key, e);
        // The exception is sent before FAIL, so a listener that reacts to FAIL has already seen
        // the cause.
        mDelegate.onChangeState(key, XCDownloadState.FAIL);
    }

    @Override
    protected void transfer(XCDownloadData data) throws Exception {
        String key = data.getKey();
        mDelegate.onChangeState(key, XCDownloadState.START);
        mDelegate.onPreExecuteInBackground(data);
        // Checks for a cancel again after the delegate's hook, before any connection is opened.
        checkCanceled();
        // A URL that is still missing after the hook fails the download with an IOException.
        if (data.getUrl() == null) {
            throw new IOException("No URL for " + key);
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(data.getUrl()).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            // Any status other than 200 throws before the file is opened, so a refused request
            // never creates or truncates the local file.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " " + data.getUrl());
            }
            // A known length above zero on the data wins; otherwise the Content-Length header is
            // used. E.g. fileLength 0 and a header of 5000 give a total of 5000.
            long total = data.getFileLength() > 0 ? data.getFileLength()
                    : connection.getContentLengthLong();
            File file = new File(data.getPath());
            // Creates any missing parent folders; an existing file at the path is overwritten by
            // the FileOutputStream below.
            file.getParentFile().mkdirs();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[64 * 1024];
                long current = 0;
                for (int read = in.read(buffer); read != -1; read = in.read(buffer)) {
                    // Checked once per read of up to 64 KB, so a cancel stops the copy within one
                    // chunk.
                    checkCanceled();
                    out.write(buffer, 0, read);
                    current += read;
                    mDelegate.onUpdateProgress(key, current, total);
                }
            } finally {
                // Both streams are closed whether the copy finishes or throws.
                out.close();
                in.close();
            }
        } finally {
            connection.disconnect();
        }
        // Reached only when the copy and the closing of the streams and connection raised no
        // exception.
        mDelegate.onChangeState(key, XCDownloadState.COMPLETE);
    }
}
