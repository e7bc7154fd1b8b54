/*
 * A plain value with no logic: type records what kind of place the point was taken from, and the
 * indoor ids default to null.
 */
package com.bramerel.dropin.core.beans

/**
 * A start or end point of a route, with the indoor place it lies in when known.
 */
data class DirectPoint(
    val name: String,
    val coordinate: Coordinate,
    val buildingId: String? = null,
    val levelId: String? = null,
    val venueId: String? = null,
    val ordinal: Int? = null,
    val type: Type,
    val poiId: String? = null,
) {
    enum class Type { POI, Venue, Building, Event, ShareLocation, CurrentLocation, GATE }
}
