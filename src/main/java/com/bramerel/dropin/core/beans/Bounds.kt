/*
 * Converts between the server's Bbox, the drop-in Bounds and the map SDK's LatLngBounds. minLat
 * and minLon become the south-west corner, and maxLat and maxLon the north-east corner.
 */
package com.bramerel.dropin.core.beans

import com.bramerel.dropin.core.data.remote.model.Bbox
import com.bramerel.map.mapxusmap.api.map.model.LatLng
import com.bramerel.map.mapxusmap.api.map.model.LatLngBounds

/**
 * A rectangle on the map given by its south-west and north-east corners.
 */
data class Bounds(
    val southwestLat: Double,
    val southwestLng: Double,
    val northeastLat: Double,
    val northeastLng: Double,
) {
    fun toBramerelLatLngBounds(): LatLngBounds =
        LatLngBounds(LatLng(southwestLat, southwestLng), LatLng(northeastLat, northeastLng))

    companion object {
        // Bbox fields are read latitude first, matching the constructor order of Bounds.
        fun fromBBox(bbox: Bbox): Bounds = Bounds(bbox.minLat, bbox.minLon, bbox.maxLat, bbox.maxLon)
    }
}
