/*
 * Stand-in for the device-control library of the same package (not available); written from the
 * app's calls only.
 */
package com.connectsdk.service.sessions;

/** Handle of media or an app started on a TV. */
public class LaunchSession {
}
