/*
 * Loads one building page in a single coroutine: the building, the first page of its places and
 * its venue's public-holiday state, which are then published together in one state update. Only
 * the building request can end the load with an error. isOpen reads the holiday flag from the
 * published state.
 */
package com.bramerel.dropin.core.viewmodel

import android.app.Application
import androidx.lifecycle.viewModelScope
import com.bramerel.dropin.core.data.remote.model.Poi
import com.bramerel.dropin.core.data.remote.repository.PoiRepository
import com.bramerel.dropin.core.data.remote.repository.VenueRepository
import com.bramerel.dropin.core.utils.isOpenAt
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.koin.core.context.GlobalContext

class BuildingDetailViewModel(
    app: Application,
    private val venueRepository: VenueRepository,
    private val poiRepository: PoiRepository,
) : BaseViewModel(app) {

    private val _uiState = MutableStateFlow(BuildingDetailUIState())
    val uiState: StateFlow<BuildingDetailUIState> = _uiState.asStateFlow()

    /**
     * The building, its places and whether today is a public holiday of its venue's region; an
     * unknown building or a failed request ends with an error message.
     */
    fun getBuildingDetail(buildingId: String) {
        viewModelScope.launch {
            sendLoading()
            // The request takes a list; mapCatching turns an empty result into a failure through
            // first(), which is how an unknown building ends with an error.
            val building = venueRepository.getBuildingDetails(listOf(buildingId)).mapCatching { it.first() }.getOrElse {
                sendNotLoading(it.message ?: it.toString())
                return@launch
            }
            // Only page 1, of SHOP_PAGE places, is loaded; the call returns a pair, and .first
            // keeps the list while dropping the total count.
            val shops = poiRepository.getRichPoiInBuildingWithTotalCount("", "", buildingId, SHOP_PAGE, 1).first
            // A failed holiday check counts as not a holiday.
            val isPH = venueRepository.checkVenueRegionPHState(building.venueId, getDateTime()).getOrDefault(false)
            _uiState.update { it.copy(buildingInfo = building, shops = shops, isPHToday = isPH) }
            sendNotLoading()
        }
    }

    /** Whether the place is open now, on public holidays too. */
    fun isOpen(poi: Poi): Boolean? = isOpenAt(poi.openingHours, GlobalContext.get().get(), uiState.value.isPHToday)
}
