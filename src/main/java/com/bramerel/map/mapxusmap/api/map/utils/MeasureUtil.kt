/*
 * Measures the distance between map positions by turning each LatLng into a GeoJSON Point, which
 * takes longitude first, and letting Turf compute the distance in metres.
 */
package com.bramerel.map.mapxusmap.api.map.utils

import com.bramerel.map.mapxusmap.api.map.model.LatLng
import com.mapbox.geojson.Point
import com.mapbox.turf.TurfConstants
import com.mapbox.turf.TurfMeasurement

object MeasureUtil {

    /**
     * Great-circle distance between two positions in metres.
     */
    @JvmStatic
    fun distance(from: LatLng, to: LatLng): Double = TurfMeasurement.distance(
        Point.fromLngLat(from.longitude, from.latitude),
        Point.fromLngLat(to.longitude, to.latitude),
        TurfConstants.UNIT_METERS
    )
}
