package com.bramerel.dropin.core.data.remote.model

/**
 * Bounding box in degrees.
 */
data class Bbox(
    val minLat: Double,
    val minLon: Double,
    val maxLat: Double,
    val maxLon: Double
)
