package com.bramerel.dropin.core.beans

/**
 * A point on the map in degrees.
 */
data class Coordinate(
    val lat: Double,
    val lon: Double,
)
