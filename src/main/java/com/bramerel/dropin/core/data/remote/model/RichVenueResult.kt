package com.bramerel.dropin.core.data.remote.model

/**
 * Rich venue result
 */
data class RichVenueResult(
    val total: Int,
    private val venues: List<Venue>
) {
    // Copies the venue id and address onto each of the venue's buildings before returning the venues
    fun getVenues(): List<Venue> {
        // Changes the shared Building objects in place, so repeated calls just rewrite the same
        // values.
        venues.forEach { venue ->
            venue.buildings.forEach { building ->
                building.venueId = venue.id
                building.address = venue.address
            }
        }
        return venues
    }
}
