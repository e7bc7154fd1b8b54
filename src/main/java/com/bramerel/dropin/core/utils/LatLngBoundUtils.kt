/*
 * Converts map bounds into the services' Bbox using their southwest and northeast corners, and
 * tests whether a location falls within Bounds. The test uses plain closed ranges, so bounds whose
 * southwest longitude is greater than the northeast one contain no point.
 */
package com.bramerel.dropin.core.utils

import com.bramerel.dropin.core.beans.Bounds
import com.bramerel.dropin.core.beans.LocationInfo
import com.bramerel.map.mapxusmap.api.map.model.LatLngBounds
import com.bramerel.map.mapxusmap.api.services.model.Bbox

object LatLngBoundUtils {
    fun convertToBbox(latLngBounds: LatLngBounds): Bbox = Bbox(
        minLat = latLngBounds.southwest.latitude,
        minLon = latLngBounds.southwest.longitude,
        maxLat = latLngBounds.northeast.latitude,
        maxLon = latLngBounds.northeast.longitude,
    )
}

/**
 * Whether the location lies in the bounds, edges included.
 */
fun inside(location: LocationInfo, bounds: Bounds): Boolean =
    location.latitude in bounds.southwestLat..bounds.northeastLat &&
            location.longitude in bounds.southwestLng..bounds.northeastLng
