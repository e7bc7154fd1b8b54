/*
 * Decides whether the device looks to be in Singapore by reading a country code from the telephony
 * network, then the SIM, then the default locale. It falls back to "Unknown" when all three are
 * empty.
 */
package com.bramerel.dropin.core.utils

import android.content.Context
import android.telephony.TelephonyManager
import android.util.Log

import java.util.Locale

object CountryUtils {

    const val TAG = "CountryUtils"

    /**
     * check by Network, then SIM, then default Locale
     */
    private fun getCountryCode(context: Context): String {
        val telephonyManager = context
            .getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

        // An empty string means that source gave no country, so the next source is tried.
        var countryCode = telephonyManager.networkCountryIso
        if (countryCode.isNotEmpty()) {
            Log.d(TAG, "getCountryCode().networkCountryIso = $countryCode")
            return countryCode
        }
        countryCode = telephonyManager.simCountryIso
        if (countryCode.isNotEmpty()) {
            Log.d(TAG, "getCountryCode().simCountryIso = $countryCode")
            return countryCode
        }
        countryCode = Locale.getDefault().country
        if (countryCode.isNotEmpty()) {
            Log.d(TAG, "getCountryCode().localeCountryIso = $countryCode")
            return countryCode
        }
        Log.d(TAG, "getCountryCode() = Unknown")
        // "Unknown" never matches "SG" or "sg", so isSingapore returns false in this case.
        return "Unknown"
    }

    /**
     * Check if it's Singapore
     */
    internal fun isSingapore(context: Context): Boolean {
        // The lookup runs up to twice. Only all upper or all lower case matches, so "Sg" returns
        // false.
        return getCountryCode(context) == "SG" ||  getCountryCode(context) == "sg"
    }
}
