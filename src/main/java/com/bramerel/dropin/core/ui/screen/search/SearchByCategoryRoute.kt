/*
 * Lists the buildings and POIs of one category within a venue or a building, with chips to switch
 * category. SearchByCategoryViewModel is keyed by the route and is initialised with the route's
 * venue, building and category whenever the route changes. Tapping a chip looks its code up in
 * state.tabs and passes that index to selectTab. Results and closing are reported to the SDK's
 * searchByCategoryEventListener; this screen does not navigate.
 */
package com.bramerel.dropin.core.ui.screen.search

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.bramerel.dropin.R
import com.bramerel.dropin.core.beans.SearchResult
import com.bramerel.dropin.core.ui.component.CategoryChips
import com.bramerel.dropin.core.ui.component.SectionTitle
import com.bramerel.dropin.core.ui.component.TitleBox
import com.bramerel.dropin.core.utils.contractFloorAndVenueBuildingName
import com.bramerel.dropin.core.utils.getBuildingNameWithLocale
import com.bramerel.dropin.core.viewmodel.SearchByCategoryViewModel
import com.bramerel.dropin.impl.DropInUISDKImpl
import org.koin.androidx.compose.koinViewModel

/**
 * A search in a venue or in a building; category is (category code, category name).
 */
data class SearchByCategoryRoute(
    val venueId: String? = null,
    val buildingId: String? = null,
    val category: Pair<String, String>,
)

/**
 * The search by category page: a tab per category (the config's selectableCategories), the
 * buildings that hold POIs of the category and the POIs; a result goes to the listener.
 */
@Composable
internal fun SearchByCategoryScreen(route: SearchByCategoryRoute) {
    /**
     * A data class's toString covers every field, so each venue, building and category combination
     * keeps its own view model.
     */
    val viewModel: SearchByCategoryViewModel = koinViewModel(key = route.toString())
    val state by viewModel.uiState.collectAsState()
    val event by viewModel.event.collectAsState()
    /**
     * Runs once per route, so recomposition does not restart the search.
     */
    LaunchedEffect(route) { viewModel.init(route.venueId, route.buildingId, route.category) }
    val listener = DropInUISDKImpl.searchByCategoryEventListener
    Column(Modifier.verticalScroll(rememberScrollState())) {
        // Closing reports the building id, or the venue id when the route has no building.
        TitleBox(
            title = state.titleName,
            subTitle = stringResource(R.string.category_results),
            onClosePress = { listener?.onClose(route.buildingId ?: route.venueId) }
        )
        // The chips show each tab's (code, name) pair. If currentTabIndex is out of range, no chip
        // is selected. A tapped chip is matched back to its tab by code alone.
        CategoryChips(state.tabs.map { it.first }, selected = state.tabs.getOrNull(state.currentTabIndex)?.first) { (code, _) ->
            viewModel.selectTab(state.tabs.indexOfFirst { it.first == code })
        }
        // The buildings section appears only when the state has buildings; a building result
        // carries just its id.
        if (state.buildings.isNotEmpty()) {
            SectionTitle(stringResource(R.string.buildings_under_this_venue))
            state.buildings.forEach { building ->
                ResultRow(building.getBuildingNameWithLocale().orEmpty(), null) {
                    listener?.onResultClick(SearchResult.LocationResult(buildingId = building.id))
                }
            }
        }
        SectionTitle(stringResource(R.string.location_results))
        // A POI result carries both its building id and its POI id.
        state.poiList.forEach { poi ->
            ResultRow(poi.getNameWithLocale(), poi.contractFloorAndVenueBuildingName(state.buildings)) {
                listener?.onResultClick(SearchResult.LocationResult(buildingId = poi.buildingId, poiId = poi.poiId))
            }
        }
        // The no-match title waits until loading ends, so an empty list during a fetch does not
        // show it.
        if (state.poiList.isEmpty() && !event.isLoading) SectionTitle(stringResource(R.string.no_match))
    }
}
