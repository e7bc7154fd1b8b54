/*
 * Pairs a list of Event with a total count; nothing ties total to eventList's size.
 */
package com.bramerel.dropin.core.data.remote.model

data class EventResult(
    val eventList: List<Event>,
    val total: Int
)
