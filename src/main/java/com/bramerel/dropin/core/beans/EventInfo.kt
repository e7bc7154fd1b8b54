/*
 * Groups the event's id and name with the id of its venue.
 */
package com.bramerel.dropin.core.beans

data class EventInfo(
        val eventId: String,
        val venueId: String,
        val eventName: String
)
