/*
 * Implements VenueRepository on top of VenueRemoteApi. Each call unwraps the server wrapper with
 * resultOrThrow inside runCatching. As a result, a network error, a parse error or a non-zero code
 * all end as a failed Result, or as null in searchVenueByBounds. wholeRegionVenues is the only
 * state, and each save replaces it whole.
 */
package com.bramerel.dropin.core.data.remote.repository

import com.bramerel.dropin.core.data.remote.api.VenueRemoteApi
import com.bramerel.dropin.core.data.remote.model.Building
import com.bramerel.dropin.core.data.remote.model.MapServerResult
import com.bramerel.dropin.core.data.remote.model.Venue
import com.bramerel.dropin.core.utils.BBoxUtils
import com.bramerel.dropin.core.utils.LatLngBoundUtils
import com.bramerel.map.mapxusmap.api.map.model.LatLngBounds
import com.bramerel.map.mapxusmap.api.services.model.venue.VenueInfo

class VenueRepositoryImpl(private val venueRemoteApi: VenueRemoteApi) : VenueRepository {

    /**
     * Volatile and replaced whole rather than changed in place, so a reader sees either the old
     * list or the new one.
     */
    @Volatile
    var wholeRegionVenues: List<VenueInfo> = emptyList()
        private set

    override suspend fun checkVenueRegionPHState(venueId: String, dateTime: String): Result<Boolean> =
        runCatching { venueRemoteApi.isVenuePublicHoliday(venueId, dateTime).resultOrThrow() }

    override suspend fun checkRegionPHState(region: String, dateTime: String): Result<Boolean> =
        runCatching { venueRemoteApi.isRegionPublicHoliday(region, dateTime).resultOrThrow() }

    override suspend fun searchVenueByBounds(
        keyword: String,
        latLngBounds: LatLngBounds,
        page: Int,
        pageCapacity: Int
    ): VenueBoundsResult? = runCatching {
        // The bounds are turned into a Bbox and then into the bbox query text.
        val bbox = BBoxUtils.generateBBoxString(LatLngBoundUtils.convertToBbox(latLngBounds))
        // pageCapacity is passed as offset, which the API treats as the page size.
        val result = venueRemoteApi.getVenuesInBounds(bbox, keyword, pageCapacity, page).resultOrThrow()
        // Ceiling division: a total of 45 with pageCapacity 20 gives (45 + 19) / 20 = 3 pages, and
        // a total of 0 gives 0; pageCapacity 0 throws ArithmeticException, which runCatching turns
        // into null.
        VenueBoundsResult(result.venues, (result.total + pageCapacity - 1) / pageCapacity)
    }.getOrNull()

    override fun saveWholeRegionVenues(venues: List<VenueInfo>) {
        // toList copies the list, so later changes to a mutable list that was passed in do not
        // reach the stored one.
        wholeRegionVenues = venues.toList()
    }

    override suspend fun searchVenueNearby(latitude: Double, longitude: Double, distance: Double): Result<List<Venue>> =
        runCatching { venueRemoteApi.getVenuesNearby(latitude, longitude, distance).resultOrThrow().getVenues() }

    /**
     * Ids are sent comma-joined; an empty list sends an empty ids value.
     */
    override suspend fun getVenueDetails(ids: List<String>): Result<List<Venue>> =
        runCatching { venueRemoteApi.getVenuesByIds(ids.joinToString(",")).resultOrThrow().getVenues() }

    override suspend fun getBuildingDetails(ids: List<String>): Result<List<Building>> =
        runCatching { venueRemoteApi.getBuildingsByIds(ids.joinToString(",")).resultOrThrow().buildings }
    override suspend fun getBuildingsOfVenue(venueId: String): Result<List<Building>> =
        runCatching { venueRemoteApi.getBuildingsOfVenue(venueId).resultOrThrow().buildings }
}

/**
 * The result of a successful answer (code 0); any other code throws with the server's message.
 */
internal fun <T> MapServerResult<T>.resultOrThrow(): T {
    // check throws IllegalStateException carrying the server's message, or "map server code N"
    // when the message is empty; the repositories catch it through runCatching.
    check(code == 0) { message.ifEmpty { "map server code $code" } }
    return result
}
