/*
 * Immutable address and RSSI pair, one per access point in a request's Wi-Fi list; no range is
 * checked.
 */
package com.bramerel.positioning.positioning.model.dto;

/**
 * One access point of a positioning request: its BSSID and signal strength in dBm.
 */
public class WIFIData {
    private final String address;
    private final int rssi;

    public WIFIData(String address, int rssi) {
        this.address = address;
        this.rssi = rssi;
    }

    public String getAddress() {
        return address;
    }

    public int getRssi() {
        return rssi;
    }
}
