/*
 * Stand-in for the device-control library of the same package (not available); written from the
 * app's calls only.
 */
package com.connectsdk.service.config;

/** Per-service settings; only the service it belongs to is kept. */
public class ServiceConfig {
    private final String mServiceUUID;

    public ServiceConfig(ServiceDescription description) {
        mServiceUUID = description.getUUID();
    }
}
