/*
 * Loads one venue's events from the repository and turns each into a display record for an event
 * list, published as a read-only state flow. getEventsByVenueId starts a coroutine in
 * viewModelScope that signals loading, awaits the fetch, converts the result, then stores the list
 * and ends loading with any error message. convert takes the first banner photo and first video,
 * the localized name and description, and an address only when the first location is not OUTDOOR.
 */
package com.bramerel.dropin.core.viewmodel

import android.app.Application
import androidx.lifecycle.viewModelScope
import com.bramerel.dropin.api.constant.getFullEventPhotoUrl
import com.bramerel.dropin.core.data.remote.model.Event
import com.bramerel.dropin.core.data.remote.repository.EventRepository
import com.bramerel.dropin.core.utils.getAddressWithLocale
import com.bramerel.dropin.core.utils.getDescriptionWithLocale
import com.bramerel.dropin.core.utils.getNameWithLocale
import kotlinx.coroutines.isActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class EventListViewModel(
    app: Application,
    private val eventRepository: EventRepository,
) : BaseViewModel(app) {

    // status for UI
    private val _state = MutableStateFlow(EventListUIState())
    val state: StateFlow<EventListUIState> = _state.asStateFlow()

    fun getEventsByVenueId(venueId: String) {
        // An empty id returns before any loading signal, so the state stays as it was.
        if (venueId.isEmpty()) return

        viewModelScope.launch {
            sendLoading()
            val events = eventRepository.getEventByVenueId(venueId)
            // A failed fetch becomes an empty list, and its message is reported.
            val eventDatas = events.getOrNull().orEmpty().convert()
            // If the coroutine was cancelled during the fetch, neither the list nor the loading
            // flag is touched.
            if (isActive) {
                // Replaces the whole list, so a failed fetch clears events shown for an earlier
                // venue.
                _state.update { it.copy(eventDatas = eventDatas) }
                // Success passes null, and an exception without a message is reported by its
                // toString.
                sendNotLoading(events.exceptionOrNull()?.let { it.message ?: it.toString() })
            }
        }
    }

    /**
     * convert event api result to UI data
     */
    private fun List<com.bramerel.dropin.core.data.remote.model.Event>.convert(): List<EventListUIState.EventData> {
        return map {
            EventListUIState.EventData(
                id = it.id,
                image = getFullEventPhotoUrl(it.banners?.firstOrNull()?.mediumPhoto.orEmpty()),
                video = getFullEventPhotoUrl(it.videos?.firstOrNull()?.url.orEmpty()),
                title = it.getNameWithLocale(),
                address = (
                    it.locations.firstOrNull()?.let { location ->
                        if (location.type != "OUTDOOR") {
                            it.getAddressWithLocale(location.level)
                        } else {
                            null
                        }
                    }
                ),
                description = it.getDescriptionWithLocale(),
                rawData = it,
            )
        }
    }
}
