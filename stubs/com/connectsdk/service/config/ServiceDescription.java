/*
 * Stand-in for the device-control library of the same package (not available); written from the
 * app's calls only.
 */
package com.connectsdk.service.config;

import com.connectsdk.core.upnp.Service;

import java.util.List;
import java.util.Map;

/** What a TV's UPnP description says about one of its services. */
public class ServiceDescription {
    private final String mServiceFilter;
    private final String mUUID;
    private String mIpAddress;
    private String mServiceID;
    private String mFriendlyName;
    private String mModelName;
    private String mModelNumber;
    private String mModelDescription;
    private String mManufacturer;
    private String mApplicationURL;
    private List<Service> mServiceList;
    private Map<String, List<String>> mResponseHeaders;
    private String mLocationXML;
    private int mPort;
    private String mServiceURI;

    public ServiceDescription(String serviceFilter, String uuid, String ipAddress) {
        mServiceFilter = serviceFilter;
        mUUID = uuid;
        mIpAddress = ipAddress;
    }

    public String getUUID() {
        return mUUID;
    }

    public String getIpAddress() {
        return mIpAddress;
    }

    public void setIpAddress(String ipAddress) {
        mIpAddress = ipAddress;
    }

    public String getServiceID() {
        return mServiceID;
    }

    public void setServiceID(String serviceID) {
        mServiceID = serviceID;
    }

    public String getFriendlyName() {
        return mFriendlyName;
    }

    public void setFriendlyName(String friendlyName) {
        mFriendlyName = friendlyName;
    }

    /**
     * This stub only stores model name, number, description, manufacturer, response headers,
     * location XML and service URI, with no getters for them, unlike the Connect SDK.
     */
    public void setModelName(String modelName) {
        mModelName = modelName;
    }

    public void setModelNumber(String modelNumber) {
        mModelNumber = modelNumber;
    }

    public void setModelDescription(String modelDescription) {
        mModelDescription = modelDescription;
    }

    public void setManufacturer(String manufacturer) {
        mManufacturer = manufacturer;
    }

    public String getApplicationURL() {
        return mApplicationURL;
    }

    public void setApplicationURL(String applicationURL) {
        mApplicationURL = applicationURL;
    }

    public List<Service> getServiceList() {
        return mServiceList;
    }

    public void setServiceList(List<Service> serviceList) {
        mServiceList = serviceList;
    }

    public void setResponseHeaders(Map<String, List<String>> responseHeaders) {
        mResponseHeaders = responseHeaders;
    }

    public void setLocationXML(String locationXML) {
        mLocationXML = locationXML;
    }

    public int getPort() {
        return mPort;
    }

    public void setPort(int port) {
        mPort = port;
    }

    public void setServiceURI(String serviceURI) {
        mServiceURI = serviceURI;
    }
}
