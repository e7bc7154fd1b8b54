/*
 * Loads one venue, its holiday state and its first places, and exposes them together as one state
 * for the venue page. getVenueDetail fetches the venue, then asks whether today is a public
 * holiday of its region, then fetches the places, and publishes all of them at once. isOpen reuses
 * that state's holiday flag for each place.
 */
package com.bramerel.dropin.core.viewmodel

import android.app.Application
import androidx.lifecycle.viewModelScope
import com.bramerel.dropin.core.data.remote.model.Poi
import com.bramerel.dropin.core.data.remote.model.Venue
import com.bramerel.dropin.core.data.remote.repository.PoiRepository
import com.bramerel.dropin.core.data.remote.repository.VenueRepository
import com.bramerel.dropin.core.utils.isOpenAt
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.koin.core.context.GlobalContext

/**
 * The venue page: the venue (null until loaded), whether it is open now (null: no opening hours),
 * whether today is a public holiday of its region, and its places.
 */
data class VenueDetailUIState(
    val venue: Venue? = null,
    val isOpen: Boolean? = null,
    val isPHToday: Boolean = false,
    val shops: List<Poi> = emptyList(),
)

class VenueDetailViewModel(
    app: Application,
    private val venueRepository: VenueRepository,
    private val poiRepository: PoiRepository,
) : BaseViewModel(app) {

    private val _uiState = MutableStateFlow(VenueDetailUIState())
    val uiState: StateFlow<VenueDetailUIState> = _uiState.asStateFlow()

    /**
     * An unknown venue or a failed request ends with an error message.
     */
    fun getVenueDetail(venueId: String) {
        viewModelScope.launch {
            sendLoading()
            // An empty reply makes first() throw inside mapCatching, so an unknown venue takes the
            // same error path as a failed request.
            val venue = venueRepository.getVenueDetails(listOf(venueId)).mapCatching { it.first() }.getOrElse {
                sendNotLoading(it.message ?: it.toString())
                return@launch
            }
            // A failed holiday check counts as not a holiday.
            val isPH = venueRepository.checkVenueRegionPHState(venueId, getDateTime()).getOrDefault(false)
            // Only the first SHOP_PAGE places are listed.
            val shops = poiRepository.getRichPoiInVenueWithTotalCount("", "", venueId, SHOP_PAGE, 1).first
            // The state is replaced whole, so nothing of a venue loaded before remains. The type
            // of the Koin lookup comes from isOpenAt's parameter.
            _uiState.update { VenueDetailUIState(venue, isOpenAt(venue.openingHours, GlobalContext.get().get(), isPH), isPH, shops) }
            sendNotLoading()
        }
    }

    /** Whether the place is open now, on this venue's public holidays too. */
    fun isOpen(poi: Poi): Boolean? = isOpenAt(poi.openingHours, GlobalContext.get().get(), uiState.value.isPHToday)
}

/** The places listed on a venue or building page. */
internal const val SHOP_PAGE = 20
