/*
 * Reports whether Wi-Fi is switched on, read fresh from the system on every call.
 */
package com.bramerel.dropin.os

import android.content.Context
import android.net.wifi.WifiManager

/**
 * Reads device states that the SDK's screens depend on.
 */
class SystemMonitor(private val context: Context) {

    /**
     * If the service is missing or is not a WifiManager, the result is false.
     */
    fun isWifiEnabled(): Boolean =
        (context.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager)?.isWifiEnabled == true
}
