/*
 * Event lookups wrapped in Result, so failures come back as values, not exceptions.
 */
package com.bramerel.dropin.core.data.remote.repository

import com.bramerel.dropin.core.data.remote.model.Event

interface EventRepository {
    suspend fun getEventByEventId(eventId: String): Result<Event>
    suspend fun getEventByVenueId(venueId: String): Result<List<Event>>
}
