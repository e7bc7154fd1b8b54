/*
 * A route planning point given by longitude, latitude and an optional floor id, made Parcelable so
 * it can be passed through Android bundles and intents.
 */
package com.bramerel.map.mapxusmap.api.services.model.planning

import android.os.Parcel
import android.os.Parcelable

data class RoutePlanningPoint(
    val lon: Double,
    val lat: Double,
    val floorId: String? = null
) : Parcelable {

    override fun describeContents() = 0

    /**
     * The write order of lon, then lat, then floorId must match createFromParcel, which reads the
     * values back by position; a null floorId is written as null.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeDouble(lon)
        writeDouble(lat)
        writeString(floorId)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RoutePlanningPoint> =
            object : Parcelable.Creator<RoutePlanningPoint> {
                // The positional arguments put the first double read into lon and the second into
                // lat.
                override fun createFromParcel(source: Parcel): RoutePlanningPoint =
                    RoutePlanningPoint(
                        source.readDouble(),
                        source.readDouble(),
                        source.readString()
                    )

                override fun newArray(size: Int): Array<RoutePlanningPoint?> =
                    arrayOfNulls(size)
            }
    }
}
