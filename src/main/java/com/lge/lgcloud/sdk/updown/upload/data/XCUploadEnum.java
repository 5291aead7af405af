/*
 * Names the states an upload passes through in delegate callbacks.
 */
package com.lge.lgcloud.sdk.updown.upload.data;

public class XCUploadEnum {

    public enum XCUploadState {
        READY, START, CANCEL, COMPLETE, FAIL
    }
}
