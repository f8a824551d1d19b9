package com.eldarix.stellaaccess.skychart;

import java.net.Inet4Address;
import java.net.InetAddress;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for the native engine library "skychart": the natives of com.lorratia.skysafari.GUILib. */
@Implements(className = "com.lorratia.skysafari.GUILib")
public class ShadowGUILib {

    /**
     * The IPv4 address of a host name or dotted address, packed with its first byte highest
     * (10.0.0.1 gives 0x0A000001), as Telescope.setTelescopeIPAddress receives it; 0 when the name
     * does not resolve.
     */
    @Implementation
    public static long GHostNameToIPAddress(String hostName) {
        if (hostName == null || hostName.trim().isEmpty())
            return 0;
        try {
            for (InetAddress a : InetAddress.getAllByName(hostName.trim())) {
                if (a instanceof Inet4Address) {
                    long ip = 0;
                    for (byte b : a.getAddress())
                        ip = (ip << 8) | (b & 0xff);
                    return ip;
                }
            }
        } catch (Exception e) {
            // unknown host: no address
        }
        return 0;
    }
}
