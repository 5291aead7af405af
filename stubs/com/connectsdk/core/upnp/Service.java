/*
 * Stand-in for the device-control library of the same package (not available); written from the
 * app's calls only.
 */
package com.connectsdk.core.upnp;

/** One service listed in a device description. */
public class Service {
    public String serviceType;
    /** Path (with query) of the control URL, resolved against the description's base URL. */
    public String controlURL;
}
