/*
 * Shows the POIs of one category within a venue or a building, with tabs to switch category. init
 * stores the place, builds the tab list from the category tree and the config, then selects the
 * tab of the searched category. selectTab loads that tab's first page of POIs, orders them, and
 * finds the venue's buildings that hold at least one of them. Results go out through uiState, with
 * loading signalled around each search. init must run first, because selectTab reads the tabs and
 * the stored ids.
 */
package com.bramerel.dropin.core.viewmodel

import android.app.Application
import androidx.lifecycle.viewModelScope
import com.bramerel.dropin.api.DIConfig
import com.bramerel.dropin.core.data.remote.repository.PoiRepository
import com.bramerel.dropin.core.data.remote.repository.VenueRepository
import com.bramerel.dropin.core.utils.getNamesWithLocale
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * The POIs of a category in a venue or in a building, and the buildings of the venue that hold them.
 * The tabs are the config's selectableCategories as (code, name), named from the category tree
 * (a code that it lacks is its own name); the category searched stands first when it is not one
 * of them.
 */
internal class SearchByCategoryViewModel(
    application: Application,
    private val poiRepository: PoiRepository,
    private val venueRepository: VenueRepository,
    private val config: DIConfig,
) : BaseViewModel(application) {

    private val _uiState = MutableStateFlow(SearchByCategoryUIState())
    val uiState: StateFlow<SearchByCategoryUIState> = _uiState.asStateFlow()

    private var venueId: String? = null
    private var buildingId: String? = null
    /**
     * Only the latest tab's search runs, so switching tabs cancels the search before it and an
     * older reply cannot overwrite the newer list.
     */
    private var searchJob: Job? = null

    /**
     * In the building when buildingId is given, else in the venue.
     */
    fun init(venueId: String?, buildingId: String?, category: Pair<String, String>) {
        this.venueId = venueId
        this.buildingId = buildingId
        viewModelScope.launch {
            val names = poiRepository.getCategoryTree().getOrNull().orEmpty().getNamesWithLocale()
            // A code equal to the searched one reuses its pair, so the membership test below
            // matches it. E.g. selectable ["a","b"] and category ("c","Cafe") give tabs
            // [("c","Cafe"), a, b] and select index 0.
            val selectable = config.selectableCategories.orEmpty().map { if (it == category.first) category else it to (names[it] ?: it) }
            val tabs = if (category in selectable) selectable else listOf(category) + selectable
            _uiState.value = SearchByCategoryUIState(tabs = tabs)
            selectTab(tabs.indexOf(category))
        }
    }

    fun selectTab(index: Int) {
        val (category, name) = _uiState.value.tabs[index]
        _uiState.update { it.copy(titleName = name, currentTabIndex = index) }
        searchJob?.cancel()
        searchJob = viewModelScope.launch {
            sendLoading()
            // Only the first PAGE_SIZE POIs are asked for, and without a buildingId the venue's
            // POIs are asked for instead.
            val pois = buildingId?.let { poiRepository.getRichPoiInBuildingWithTotalCount(category, "", it, PAGE_SIZE, 1) }
                ?: poiRepository.getRichPoiInVenueWithTotalCount(category, "", venueId.orEmpty(), PAGE_SIZE, 1)
            val sorted = if (config.poiOrder is DIConfig.PoiOrder.OrderByAlphabet) pois.first.sortedBy { it.getNameWithLocale() } else pois.first
            // a building's venue is the one of its POIs
            val venue = (venueId ?: sorted.firstOrNull()?.venueId)
                ?.let { venueRepository.getVenueDetails(listOf(it)).getOrNull()?.firstOrNull() }
            // With no venueId and no POIs there is no venue, so the list of buildings is empty.
            val buildings = venue?.buildings.orEmpty().filter { building -> sorted.any { it.buildingId == building.id } }
            _uiState.update { it.copy(poiList = sorted, buildings = buildings) }
            sendNotLoading()
        }
    }

    private companion object {
        const val PAGE_SIZE = 100
    }
}
