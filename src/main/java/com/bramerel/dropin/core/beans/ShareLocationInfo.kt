package com.bramerel.dropin.core.beans

/**
 * A location on an indoor floor that the user shares.
 */
data class ShareLocationInfo(
    val lat: Double,
    val lon: Double,
    val buildingId: String,
    val floorId: String,
    val venueId: String,
)
