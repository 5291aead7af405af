/*
 * Stand-in for the device-control library of the same package (not available); written from the
 * app's calls only.
 */
package com.connectsdk.discovery.provider;

/**
 * Named when services are registered. Discovery itself is done by the app's own UPnP control
 * point, which hands the devices it finds to DiscoveryManager.handleDeviceAdd.
 */
public class SSDPDiscoveryProvider {
}
