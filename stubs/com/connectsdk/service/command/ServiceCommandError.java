/*
 * Stand-in for the device-control library of the same package (not available); written from the
 * app's calls only.
 */
package com.connectsdk.service.command;

/** Why a TV command failed. */
public class ServiceCommandError {
    private final String mMessage;

    /**
     * Holds only a message, without the Connect SDK's error code.
     */
    public ServiceCommandError(String message) {
        mMessage = message;
    }

    @Override
    public String toString() {
        return mMessage;
    }
}
