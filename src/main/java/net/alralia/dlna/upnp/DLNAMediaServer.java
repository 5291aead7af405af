/*
 * Builds the device from a fixed description string, then fills in the names and UDN, binds its
 * HTTP and SSDP sockets to one address and routes every action to one ContentDirectory. The
 * constructor's order matters: the description must be loaded before getService can find the
 * service whose SCPD is loaded next. Search answers are then given the same bound address as their
 * local address.
 */
package net.alralia.dlna.upnp;

import android.content.Context;
import android.os.Build;

import com.lge.lgsmartshare.preferences.DevicePreferences;
import com.lge.lgsmartshare.utils.SmartShareUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.LocalHostManager;
import org.cybergarage.upnp.device.InvalidDescriptionException;
import org.cybergarage.upnp.ssdp.SSDPPacket;

/**
 * This phone as a UPnP MediaServer with the user's name for it, the local UDN (so the phone's own
 * control point knows itself) and the ContentDirectory service. Its HTTP and SSDP sockets are
 * bound to the phone's Wi-Fi address only.
 */
public class DLNAMediaServer extends Device {
    /**
     * Name, manufacturer, model and UDN are left empty and set by the constructor. SCPDURL,
     * controlURL and eventSubURL are the paths advertised to control points for the one service.
     */
    private static final String DESCRIPTION = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
            + "<root xmlns=\"urn:schemas-upnp-org:device-1-0\">\n"
            + "<specVersion><major>1</major><minor>0</minor></specVersion>\n"
            + "<device>\n"
            + "<deviceType>urn:schemas-upnp-org:device:MediaServer:1</deviceType>\n"
            + "<friendlyName></friendlyName>\n"
            + "<manufacturer></manufacturer>\n"
            + "<modelName></modelName>\n"
            + "<UDN></UDN>\n"
            + "<serviceList>\n"
            + "<service>\n"
            + "<serviceType>" + ContentDirectory.SERVICE_TYPE + "</serviceType>\n"
            + "<serviceId>urn:upnp-org:serviceId:ContentDirectory</serviceId>\n"
            + "<SCPDURL>/service/ContentDirectory1.xml</SCPDURL>\n"
            + "<controlURL>/service/ContentDirectory_control</controlURL>\n"
            + "<eventSubURL>/service/ContentDirectory_event</eventSubURL>\n"
            + "</service>\n"
            + "</serviceList>\n"
            + "</device>\n"
            + "</root>\n";

    /**
     * Kept so setOnBeamRequestListener can reach the service's listener after construction.
     */
    private final ContentDirectory mContentDirectory;

    /**
     * The texts that may hold any character (names) are set after parsing, because the library
     * reads a description string byte by byte.
     */
    public DLNAMediaServer(Context context, String friendlyName) {
        try {
            loadDescription(DESCRIPTION);
            // Works only because DESCRIPTION lists a service of type
            // ContentDirectory.SERVICE_TYPE.
            getService(ContentDirectory.SERVICE_TYPE).loadSCPD(ContentDirectory.SCPD);
        } catch (InvalidDescriptionException e) {
            // Both texts are constants, so a parse failure is a programming error, surfaced as
            // IllegalStateException.
            throw new IllegalStateException(e);
        }
        setFriendlyName(friendlyName);
        setManufacture(Build.MANUFACTURER);
        setModelName(DevicePreferences.getInstance().getModelName(context));
        // Set after parsing, replacing the empty UDN element.
        setUDN(SmartShareUtils.getLocalUDNString());

        try {
            // An IP literal is parsed without a name lookup. HTTP and SSDP share this one-element
            // array.
            InetAddress[] localAddress = {
                    InetAddress.getByName(LocalHostManager.getInstance().getLocalIPAddress())
            };
            setHTTPBindAddress(localAddress);
            setSSDPBindAddress(localAddress);
        } catch (UnknownHostException e) {
            // An address that cannot be resolved stops construction, so the server is never built
            // without a bind address.
            throw new IllegalStateException(e);
        }

        mContentDirectory = new ContentDirectory(context);
        setActionListener(mContentDirectory);
    }

    public void setOnBeamRequestListener(ContentDirectory.IBeamRequestListener listener) {
        mContentDirectory.setOnBeamRequestListener(listener);
    }

    /**
     * Searches are answered with the location on the phone's address. The library would take the
     * first address of the interface the search came in on, the other phone's when two phones'
     * addresses share one interface.
     */
    @Override
    public void deviceSearchReceived(SSDPPacket ssdpPacket) {
        // Index 0 is the only address set in the constructor.
        ssdpPacket.setLocalAddress(getSSDPBindAddress()[0].getHostAddress());
        super.deviceSearchReceived(ssdpPacket);
    }
}
