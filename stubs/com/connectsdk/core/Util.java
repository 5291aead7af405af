/*
 * Stand-in for the device-control library of the same package (not available); written from the
 * app's calls only.
 */
package com.connectsdk.core;

public final class Util {
    private Util() {
    }

    /** Seconds since the epoch, used as a device's last-detection time. */
    public static long getTime() {
        return System.currentTimeMillis() / 1000;
    }
}
