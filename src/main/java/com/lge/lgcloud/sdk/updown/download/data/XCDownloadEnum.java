/*
 * Names the states a download passes through in delegate callbacks.
 */
package com.lge.lgcloud.sdk.updown.download.data;

public class XCDownloadEnum {

    public enum XCDownloadState {
        READY, START, CANCEL, COMPLETE, FAIL
    }
}
