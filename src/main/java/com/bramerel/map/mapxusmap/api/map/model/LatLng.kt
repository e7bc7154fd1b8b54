/*
 * Holds a map position and moves it between Android components as a Parcel. It writes latitude and
 * then longitude, and it hands distance measuring to MeasureUtil.
 */
package com.bramerel.map.mapxusmap.api.map.model

import android.os.Parcel
import android.os.Parcelable
import com.bramerel.map.mapxusmap.api.map.utils.MeasureUtil

/**
 * A position on the map; two positions with the same coordinates are equal.
 */
data class LatLng(val latitude: Double, val longitude: Double) : Parcelable {

    /**
     * Great-circle distance in metres.
     */
    fun distanceTo(other: LatLng): Double = MeasureUtil.distance(this, other)

    override fun describeContents() = 0

    /**
     * createFromParcel reads the fields in this order, so the two sides must change together;
     * swapping one side would transpose the coordinates.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeDouble(latitude)
        dest.writeDouble(longitude)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LatLng> = object : Parcelable.Creator<LatLng> {
            override fun createFromParcel(source: Parcel) = LatLng(source.readDouble(), source.readDouble())

            override fun newArray(size: Int): Array<LatLng?> = arrayOfNulls(size)
        }
    }
}
