/*
 * Carries a bounding box in degrees and parcels it as four doubles.
 */
package com.bramerel.map.mapxusmap.api.services.model

import android.os.Parcel
import android.os.Parcelable

/**
 * A bounding box in degrees.
 */
data class Bbox(
    val minLat: Double,
    val minLon: Double,
    val maxLat: Double,
    val maxLon: Double
) : Parcelable {

    override fun describeContents() = 0

    /**
     * Writes in constructor order, latitude first, which differs from the longitude-first string
     * MapServiceApi.bbox builds. createFromParcel depends on this order, because Kotlin evaluates
     * its four readDouble arguments from left to right.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeDouble(minLat)
        dest.writeDouble(minLon)
        dest.writeDouble(maxLat)
        dest.writeDouble(maxLon)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Bbox> = object : Parcelable.Creator<Bbox> {
            override fun createFromParcel(source: Parcel) =
                Bbox(source.readDouble(), source.readDouble(), source.readDouble(), source.readDouble())

            override fun newArray(size: Int): Array<Bbox?> = arrayOfNulls(size)
        }
    }
}
