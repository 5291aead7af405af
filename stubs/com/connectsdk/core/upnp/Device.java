/*
 * Stand-in for the device-control library of the same package (not available); written from the
 * app's calls only.
 */
package com.connectsdk.core.upnp;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.xml.parsers.DocumentBuilderFactory;

/** A TV's UPnP device description, fetched from its location URL. */
public class Device {
    private static final int TIMEOUT = 10 * 1000;

    public String locationXML;
    public String UUID;
    public String UDN;
    public String ipAddress;
    public String friendlyName;
    public String modelName;
    public String modelNumber;
    public String modelDescription;
    public String manufacturer;
    /** The "Application-URL" header of the description response: where apps are started. */
    public String applicationURL;
    public List<Service> serviceList;
    public Map<String, List<String>> headers;
    public int port;
    /** "http://host:port" of the description. */
    public String serviceURI;

    /**
     * Fetches and reads the description at url. Returns null when it cannot be fetched or read, or
     * does not name searchTarget. The fetch runs on its own thread, because callers may be on the
     * main thread, where Android refuses network I/O; this call waits for it.
     */
    public static Device createInstanceFromXML(final String url, final String searchTarget) {
        FutureTask<Device> task = new FutureTask<>(new Callable<Device>() {
            @Override
            public Device call() throws Exception {
                return fetch(url, searchTarget);
            }
        });
        new Thread(task, "DeviceDescription").start();
        try {
            return task.get();
        } catch (Exception e) {
            return null;
        }
    }

    private static Device fetch(String url, String searchTarget) throws Exception {
        URL location = new URL(url);
        HttpURLConnection conn = (HttpURLConnection) location.openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = conn.getInputStream()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
        } finally {
            conn.disconnect();
        }
        String xml = body.toString("UTF-8");
        if (!xml.contains(searchTarget)) {
            return null;
        }

        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(body.toByteArray()));
        Element root = doc.getDocumentElement();
        URL base = location;
        String urlBase = text(root, "URLBase");
        if (urlBase != null && urlBase.length() > 0) {
            base = new URL(urlBase);
        }

        Device device = new Device();
        device.locationXML = xml;
        device.headers = conn.getHeaderFields();
        device.applicationURL = conn.getHeaderField("Application-URL");
        device.ipAddress = location.getHost();
        device.port = location.getPort() != -1 ? location.getPort() : location.getDefaultPort();
        device.serviceURI = location.getProtocol() + "://" + location.getHost() + ":" + device.port;
        device.UDN = text(root, "UDN");
        device.friendlyName = text(root, "friendlyName");
        device.modelName = text(root, "modelName");
        device.modelNumber = text(root, "modelNumber");
        device.modelDescription = text(root, "modelDescription");
        device.manufacturer = text(root, "manufacturer");

        device.serviceList = new ArrayList<>();
        NodeList services = root.getElementsByTagName("service");
        for (int i = 0; i < services.getLength(); i++) {
            Element element = (Element) services.item(i);
            Service service = new Service();
            service.serviceType = text(element, "serviceType");
            service.controlURL = new URL(base, text(element, "controlURL")).getFile();
            device.serviceList.add(service);
        }
        return device;
    }

    /** Text of the first element named tag under parent, or null. */
    private static String text(Element parent, String tag) {
        NodeList list = parent.getElementsByTagName(tag);
        return list.getLength() > 0 ? list.item(0).getTextContent().trim() : null;
    }
}
