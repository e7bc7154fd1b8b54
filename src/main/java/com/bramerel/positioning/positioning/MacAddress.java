/*
 * Immutable BSSID and SSID pair; Lombok's equals and hashCode compare both strings, and only the
 * BSSID has a getter.
 */
package com.bramerel.positioning.positioning;

import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * An access point: its BSSID and the network name it announces.
 */
@EqualsAndHashCode
@ToString
public class MacAddress {
    private final String bssid;
    private final String ssid;

    public MacAddress(String bssid, String ssid) {
        this.bssid = bssid;
        this.ssid = ssid;
    }

    public String getAddress() {
        return bssid;
    }
}
