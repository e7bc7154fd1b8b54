/*
 * Loads one POI page in a single coroutine: the POI first, then its venue, the venue's holiday
 * state and its events. Everything is published at once by replacing the whole state. Only the POI
 * request can fail the load; the other three fall back to null, false or an empty list.
 */
package com.bramerel.dropin.core.viewmodel

import android.app.Application
import androidx.lifecycle.viewModelScope
import com.bramerel.dropin.core.data.remote.model.Poi
import com.bramerel.dropin.core.data.remote.model.Venue
import com.bramerel.dropin.core.data.remote.repository.EventRepository
import com.bramerel.dropin.core.data.remote.repository.PoiRepository
import com.bramerel.dropin.core.data.remote.repository.VenueRepository
import com.bramerel.dropin.core.utils.isOpenAt
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.koin.core.context.GlobalContext
import com.bramerel.dropin.core.data.remote.model.Event as EventModel

/**
 * The POI page: the POI (null until loaded), whether it is open now (null: no opening hours), the
 * buildings of its venue (for its address) and the events held at it.
 */
data class PoiDetailUIState(
    val poi: Poi? = null,
    val isOpen: Boolean? = null,
    val buildings: List<Venue.Building>? = null,
    val events: List<EventModel> = emptyList(),
)

class PoiDetailViewModel(
    app: Application,
    private val poiRepository: PoiRepository,
    private val venueRepository: VenueRepository,
    private val eventRepository: EventRepository,
) : BaseViewModel(app) {

    private val _uiState = MutableStateFlow(PoiDetailUIState())
    val uiState: StateFlow<PoiDetailUIState> = _uiState.asStateFlow()

    /**
     * An unknown POI or a failed request ends with an error message.
     */
    fun getPoiDetail(poiId: String) {
        viewModelScope.launch {
            sendLoading()
            // A failure returns before any state change, so data from an earlier load stays
            // visible.
            val poi = poiRepository.getRichPoiById(poiId).getOrElse {
                sendNotLoading(it.message ?: it.toString())
                return@launch
            }
            // Used only for its buildings; a failed or empty venue lookup leaves buildings null.
            val venue = venueRepository.getVenueDetails(listOf(poi.venueId)).getOrNull()?.firstOrNull()
            val isPH = venueRepository.checkVenueRegionPHState(poi.venueId, getDateTime()).getOrDefault(false)
            // Keeps only the events that list this POI among their places.
            val events = eventRepository.getEventByVenueId(poi.venueId).getOrDefault(emptyList())
                .filter { event -> event.pois.any { it.poiId == poiId } }
            // The open state is computed once, at load time, with a Calendar taken from Koin's
            // global container, so it does not change while the page stays open.
            _uiState.update { PoiDetailUIState(poi, isOpenAt(poi.openingHours, GlobalContext.get().get(), isPH), venue?.buildings, events) }
            sendNotLoading()
        }
    }
}
