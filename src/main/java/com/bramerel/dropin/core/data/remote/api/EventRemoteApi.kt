/*
 * Retrofit calls for events. Both return a wrapper holding an EventResult list, so even a lookup
 * by one id arrives as a list.
 */
package com.bramerel.dropin.core.data.remote.api

import com.bramerel.dropin.core.data.remote.model.EventResult
import com.bramerel.dropin.core.data.remote.model.MapServerResult
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Events of the map data server.
 */
interface EventRemoteApi {

    @GET("bms/api/v1/events")
    suspend fun getEventsByVenueId(@Query("venueId") venueId: String): MapServerResult<EventResult>

    @GET("bms/api/v1/events/{eventId}")
    suspend fun getEventById(@Path("eventId") eventId: String): MapServerResult<EventResult>
}
