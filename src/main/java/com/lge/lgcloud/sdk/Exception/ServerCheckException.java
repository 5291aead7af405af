/*
 * Carries the maintenance end time from HttpConnector, which reads it from the Retry-After header
 * of a 503 reply, up to the callers of the API.
 */
package com.lge.lgcloud.sdk.Exception;

/**
 * Thrown when the server answers that it is under maintenance (HTTP 503). The end time of the
 * maintenance is in milliseconds since the epoch, or 0 when the server did not tell it.
 */
public class ServerCheckException extends Exception {

    private static final long serialVersionUID = 1L;

    private long mEndTime;

    public ServerCheckException(long endTime) {
        super("Server check");
        mEndTime = endTime;
    }

    public long getEndTime() {
        return mEndTime;
    }
}
