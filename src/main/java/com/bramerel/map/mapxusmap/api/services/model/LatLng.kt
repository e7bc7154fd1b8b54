/*
 * Holds a position under the server's lat and lon names, a separate type from the map's LatLng,
 * and parcels it as latitude then longitude.
 */
package com.bramerel.map.mapxusmap.api.services.model

import android.os.Parcel
import android.os.Parcelable

/**
 * A position as the map data server sends it.
 */
data class LatLng(val lat: Double, val lon: Double) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeDouble(lat)
        dest.writeDouble(lon)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LatLng> = object : Parcelable.Creator<LatLng> {
            // The two readDouble calls run from left to right, so the first value read becomes
            // lat, matching writeToParcel.
            override fun createFromParcel(source: Parcel) = LatLng(source.readDouble(), source.readDouble())

            override fun newArray(size: Int): Array<LatLng?> = arrayOfNulls(size)
        }
    }
}
