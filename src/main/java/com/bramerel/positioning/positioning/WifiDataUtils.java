package com.bramerel.positioning.positioning;

import com.bramerel.positioning.positioning.model.dto.WIFIData;

import java.util.ArrayList;
import java.util.List;

public class WifiDataUtils {
    /**
     * Convert the wifi fingerprints to a WifiData list
     * @param wifi the wifi fingerprints
     * @return the wifi list
     */
    public static List<WIFIData> toWifiDataList(FingerprintDatabase wifi) {
      List<WIFIData> wifiData = new ArrayList<>();
      if (wifi != null) {
        for(MacAddress bssid : wifi.getBssids()) {
          wifiData.add(new WIFIData(bssid.getAddress(), wifi.getReading(bssid).getRssi()));
        }
      }
      return wifiData;
    }

    /**
     * Convert a list of floats to double[]
     */
    public static double[] toDoubleArray(List<Float> floats) {
      double [] arr= new double[floats.size()];
      for (int i = 0; i< floats.size(); i++) {
        arr[i] = floats.get(i);
      }
      return arr;
    }
}
