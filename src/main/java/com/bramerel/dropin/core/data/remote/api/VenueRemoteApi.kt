/*
 * Retrofit calls for venues, buildings and public holidays. Most paths are under bms/api, but
 * getBuildingsOfVenue uses map/v1. getVenuesByIds and getVenuesInBounds share one path: they
 * differ only in their query parameters and in the result type, and the bounds search is parsed as
 * the map SDK's VenueDataResult.
 */
package com.bramerel.dropin.core.data.remote.api

import com.bramerel.dropin.core.data.remote.model.MapServerResult
import com.bramerel.dropin.core.data.remote.model.RichBuildingResult
import com.bramerel.dropin.core.data.remote.model.RichVenueResult
import com.bramerel.map.mapxusmap.services.model.VenueDataResult
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Venues and public holidays of the map data server. distance is in kilometres, date "yyyy-MM-dd".
 */
interface VenueRemoteApi {

    /**
     * The point goes out as two separate doubles, not as the "lon,lat" text that the POI search
     * uses.
     */
    @GET("bms/api/v1/venues/nearby")
    suspend fun getVenuesNearby(
        @Query("lat") latitude: Double,
        @Query("lon") longitude: Double,
        @Query("distance") distance: Double,
    ): MapServerResult<RichVenueResult>

    /**
     * [ids] are comma-joined.
     */
    @GET("bms/api/v1/venues")
    suspend fun getVenuesByIds(@Query("ids") ids: String): MapServerResult<RichVenueResult>

    /**
     * One page (offset venues, page from 1) of the venues meeting [bbox] ("minLon,minLat,maxLon,maxLat")
     * whose name holds [keyword], as the map SDK reads venues.
     */
    @GET("bms/api/v1/venues")
    suspend fun getVenuesInBounds(
        @Query("bbox") bbox: String,
        @Query("keyword") keyword: String,
        @Query("offset") offset: Int,
        @Query("page") page: Int,
    ): MapServerResult<VenueDataResult>

    /**
     * [ids] are comma-joined.
     */
    @GET("bms/api/v1/buildings")
    suspend fun getBuildingsByIds(@Query("ids") ids: String): MapServerResult<RichBuildingResult>

    /**
     * Both holiday calls answer with a bare Boolean inside the wrapper; this one asks by region
     * code, the one below by venue id.
     */
    @GET("bms/api/v1/public-holidays/region")
    suspend fun isRegionPublicHoliday(@Query("region") region: String, @Query("date") date: String): MapServerResult<Boolean>

    @GET("bms/api/v1/public-holidays/venue")
    suspend fun isVenuePublicHoliday(@Query("venueId") venueId: String, @Query("date") date: String): MapServerResult<Boolean>

    /**
     * The buildings of a venue, as the map data server keeps them.
     */
    @GET("map/v1/buildings")
    suspend fun getBuildingsOfVenue(@Query("venueId") venueId: String): MapServerResult<RichBuildingResult>
}
