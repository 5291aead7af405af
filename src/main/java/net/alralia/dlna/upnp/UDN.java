/*
 * Builds a UPnP unique device name from a salt and the host's network identity:
 * uniqueSystemIdentifier hashes the salt, the local IP address and every interface hardware
 * address into a name-based UUID, and toString puts the "uuid:" prefix in front of it.
 */
package net.alralia.dlna.upnp;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.UUID;

import org.cybergarage.upnp.LocalHostManager;

/**
 * A UPnP unique device name, "uuid:" followed by the identifier.
 */
public class UDN {
    private static final String PREFIX = "uuid:";

    private final String mIdentifierString;

    private UDN(String identifierString) {
        mIdentifierString = identifierString;
    }

    /**
     * The same salt gives the same identifier on the same system. The system is told by the
     * hardware addresses of its network interfaces and by the phone's Wi-Fi address
     * (LocalHostManager), so two phones, or two instances on one host with their own addresses,
     * get different identifiers. Reads the network interfaces, so it needs network access.
     */
    public static UDN uniqueSystemIdentifier(String salt) {
        // The string that gets hashed is the salt, then the local IP, then each interface's
        // address in hex, in enumeration order; a change in that order changes the identifier.
        StringBuilder systemSalt = new StringBuilder(salt);
        systemSalt.append(LocalHostManager.getInstance().getLocalIPAddress());
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] hardwareAddress = ni.getHardwareAddress();
                if (hardwareAddress != null) {
                    for (byte b : hardwareAddress) {
                        // %02x on a byte gives two lowercase hex digits and prints a negative byte
                        // as unsigned, e.g. {0x0a, (byte) 0xff} appends "0aff"; interfaces without
                        // a hardware address add nothing.
                        systemSalt.append(String.format("%02x", b));
                    }
                }
            }
        } catch (SocketException e) {
            // the salt and the address alone
        }
        byte[] bytes = systemSalt.toString().getBytes(StandardCharsets.UTF_8);
        // nameUUIDFromBytes makes an MD5-based version 3 UUID, so equal input strings always give
        // the same identifier.
        return new UDN(UUID.nameUUIDFromBytes(bytes).toString());
    }

    /**
     * The identifier without the "uuid:" prefix.
     */
    public String getIdentifierString() {
        return mIdentifierString;
    }

    @Override
    public String toString() {
        return PREFIX + mIdentifierString;
    }
}
