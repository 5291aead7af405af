/*
 * Stand-in for the device-control library of the same package (not available); written from the
 * app's calls only.
 */
package com.connectsdk.service.capability.listeners;

import com.connectsdk.service.command.ServiceCommandError;

/** Answer to a TV command, delivered on the main thread. */
public interface ResponseListener<T> {
    void onSuccess(T object);

    void onError(ServiceCommandError error);
}
