package com.bramerel.dropin.core.beans

/**
 * A rectangle on the map given by its south-west and north-east corners.
 */
data class Bounds(
    val southwestLat: Double,
    val southwestLng: Double,
    val northeastLat: Double,
    val northeastLng: Double,
)
