/*
 * Declares access to venues, buildings and public holidays. Most results come wrapped in Result.
 * searchVenueByBounds instead gives null on failure, and saveWholeRegionVenues only stores. The
 * bounds search returns the map SDK's VenueInfo, while the id and nearby lookups return the
 * drop-in Venue.
 */
package com.bramerel.dropin.core.data.remote.repository

import com.bramerel.dropin.core.data.remote.model.Building
import com.bramerel.dropin.core.data.remote.model.Venue
import com.bramerel.map.mapxusmap.api.map.model.LatLngBounds
import com.bramerel.map.mapxusmap.api.services.model.venue.VenueInfo

/**
 * Venues and public holidays of the map data server. dateTime is "yyyy-MM-dd", distance in
 * kilometres.
 */
interface VenueRepository {
    /**
     * Asks by venue id; checkRegionPHState asks by region code.
     */
    suspend fun checkVenueRegionPHState(venueId: String, dateTime: String): Result<Boolean>

    suspend fun checkRegionPHState(region: String, dateTime: String): Result<Boolean>

    /**
     * One page of the venues in the bounds whose name holds the keyword; null when the request fails.
     */
    suspend fun searchVenueByBounds(keyword: String, latLngBounds: LatLngBounds, page: Int, pageCapacity: Int): VenueBoundsResult?

    /**
     * Keeps the venues of the whole region shown on the map.
     */
    fun saveWholeRegionVenues(venues: List<VenueInfo>)

    /**
     * The venues within distance of the point, nearest first.
     */
    suspend fun searchVenueNearby(latitude: Double, longitude: Double, distance: Double): Result<List<Venue>>

    suspend fun getVenueDetails(ids: List<String>): Result<List<Venue>>

    suspend fun getBuildingDetails(ids: List<String>): Result<List<Building>>
    suspend fun getBuildingsOfVenue(venueId: String): Result<List<Building>>
}

/**
 * One page of a venue search and the number of pages of that size.
 */
data class VenueBoundsResult(
    val venueInfoList: List<VenueInfo>,
    val totalPageNum: Int,
)
