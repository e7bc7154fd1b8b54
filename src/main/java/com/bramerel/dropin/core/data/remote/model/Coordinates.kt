package com.bramerel.dropin.core.data.remote.model

/**
 * Where a photo was taken.
 */
data class Coordinates(
    val latitude: Double,
    val longitude: Double
)
