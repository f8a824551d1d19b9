/*
 * Holds network settings: DHCP mode, IP addressing, SSID, password, security.
 */
package com.lorratia.skysafari;

public class SkyQLinkAPConfig {

    int     dhcp_mode;
    String  ip_addr;
    String  netmask;
    String  gateway;
    String  ssid;
    String  pass;
    int     security;
}
