/*
 * Stand-in for the device-control library of the same package (not available); written from the
 * app's calls only.
 */
package com.connectsdk.service.command;

/** A running subscription to a TV's state; handed back to the service to end it. */
public interface ServiceSubscription<T> {
}
