/*
 * Unwraps the server wrapper inside runCatching, so a network error, a parse error or a non-zero
 * code all come back as a failed Result.
 */
package com.bramerel.dropin.core.data.remote.repository

import com.bramerel.dropin.core.data.remote.api.EventRemoteApi
import com.bramerel.dropin.core.data.remote.model.Event

class EventRepositoryImpl(private val eventRemoteApi: EventRemoteApi) : EventRepository {

    /**
     * An unknown id gives a failure.
     */
    override suspend fun getEventByEventId(eventId: String): Result<Event> = runCatching {
        // A successful answer with an empty list becomes a NoSuchElementException failure, so
        // success always holds an event.
        eventRemoteApi.getEventById(eventId).resultOrThrow().eventList.firstOrNull()
            ?: throw NoSuchElementException("RESULT_NOT_FOUND")
    }

    override suspend fun getEventByVenueId(venueId: String): Result<List<Event>> =
        runCatching { eventRemoteApi.getEventsByVenueId(venueId).resultOrThrow().eventList }
}
