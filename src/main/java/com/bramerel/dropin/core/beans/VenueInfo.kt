package com.bramerel.dropin.core.beans

/**
 * A venue as the venue listener receives it.
 */
data class VenueInfo(
    val venueName: String,
    val venueId: String,
    val venueAddress: String,
    val bounds: Bounds,
    val buildings: List<BuildingInfo>,
)
