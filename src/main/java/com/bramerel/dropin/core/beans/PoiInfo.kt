package com.bramerel.dropin.core.beans

/**
 * A POI as the POI listener receives it.
 */
data class PoiInfo(
    val poiId: String,
    val name: String,
    val buildingId: String,
    val venueId: String,
    val floor: String,
    val floorId: String,
    val coordinate: Coordinate,
)
