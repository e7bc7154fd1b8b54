/*
 * Holds the event list screen's items and splits them into a first item and the rest.
 */
package com.bramerel.dropin.core.viewmodel

import com.bramerel.dropin.core.data.remote.model.Event

data class EventListUIState(
    val eventDatas: List<EventData> = emptyList(),
) {
    data class EventData(
        val id: String = "",
        val image: String? = null,
        val video: String? = null,
        val title: String = "",
        val address: String? = null,
        val description: String = "",
        val rawData: Event,
    )

    /**
     * Both values are computed once at construction; an empty list gives a null first item and an
     * empty remainder.
     */
    val firstEventData: EventData? = eventDatas.firstOrNull()
    val remainingEventDatas: List<EventData> = eventDatas.drop(1)
}
