/*
 * Parcels a route point with optional floor and building ids. The two strings go first, then
 * latitude and longitude.
 */
package com.bramerel.map.mapxusmap.api.services.model

import android.os.Parcel
import android.os.Parcelable

/**
 * A route point with the floor and building it lies on; both are null outdoors.
 */
data class IndoorLatLng(
    val floorId: String?,
    val buildingId: String?,
    val lat: Double,
    val lon: Double
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // writeString accepts null and readString returns it, so an outdoor point keeps its null
        // ids through the parcel. createFromParcel must read in exactly this order.
        dest.writeString(floorId)
        dest.writeString(buildingId)
        dest.writeDouble(lat)
        dest.writeDouble(lon)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<IndoorLatLng> = object : Parcelable.Creator<IndoorLatLng> {
            override fun createFromParcel(source: Parcel) =
                IndoorLatLng(source.readString(), source.readString(), source.readDouble(), source.readDouble())

            override fun newArray(size: Int): Array<IndoorLatLng?> = arrayOfNulls(size)
        }
    }
}
