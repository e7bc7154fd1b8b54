/*
 * Request payload whose Wi-Fi list stays null until setWifiDataList is called.
 */
package com.bramerel.positioning.positioning.model.dto;

import java.util.List;

public class PositioningRequestBody {
    private List<WIFIData> wifiDataList;

    public void setWifiDataList(List<WIFIData> wifiDataList) {
        this.wifiDataList = wifiDataList;
    }
}
