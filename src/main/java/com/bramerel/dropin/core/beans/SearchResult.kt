/*
 * Models the four kinds of search hit as a sealed hierarchy, so a when expression over
 * SearchResult can cover every case without an else branch.
 */
package com.bramerel.dropin.core.beans

sealed class SearchResult {
    data class EventResult(
        val eventId: String,
        val locationId: String?
    ) : SearchResult()

    data class LocationResult(
        val buildingId: String? = null,
        val poiId: String? = null,
    ) : SearchResult() {
        init {
            // at least one of the two ids must be set
            checkNotNull(buildingId ?: poiId)
            // If both ids are null, these checks throw IllegalStateException; setting both ids is
            // allowed.
            checkNotNull(poiId ?: buildingId)
        }
    }

    data class VenueResult(
        val venueId: String
    ) : SearchResult()

    data class CategoryResult(
        val venueId: String?,
        val buildingId: String?,
        val category: Pair<String, String>
    ) : SearchResult()
}
