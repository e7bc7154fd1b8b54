/*
 * Searches one venue by typed keyword and reports the chosen result to the SDK's
 * searchByKeywordEventListener. The screen keeps the keyword and forwards each change to
 * SearchByInputViewModel.search; the view model's uiState holds the venue, the history and the
 * results. With a blank keyword the page shows the history and config.searchCategories. Otherwise
 * it shows locations, categories and events, each cut to SHOWN items until its see-more flag is
 * set. Every result goes through onResult, which saves history before notifying the listener.
 */
package com.bramerel.dropin.core.ui.screen.search

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.bramerel.dropin.R
import com.bramerel.dropin.core.beans.SearchResult
import com.bramerel.dropin.core.data.remote.model.Poi
import com.bramerel.dropin.core.ui.component.CategoryChips
import com.bramerel.dropin.core.ui.component.SectionTitle
import com.bramerel.dropin.core.ui.component.TitleBox
import com.bramerel.dropin.core.ui.component.rememberCategoryName
import com.bramerel.dropin.core.ui.route.LocalDropInContext
import com.bramerel.dropin.core.utils.contractFloorAndVenueBuildingName
import com.bramerel.dropin.core.utils.getNameWithLocale
import com.bramerel.dropin.core.viewmodel.SearchByInputViewModel
import com.bramerel.dropin.impl.DropInUISDKImpl
import org.koin.androidx.compose.koinViewModel

/**
 * Navigation key for the keyword search within the venue venueId.
 */
data class SearchByKeywordRoute(val venueId: String)

/**
 * The search by keyword page: a text field; before a keyword, the venue's keyword history and the
 * config's searchCategories; then the places and buildings, categories and events found, five of
 * each until "see more". A result goes to the listener and into the history.
 */
@Composable
internal fun SearchByKeywordScreen(route: SearchByKeywordRoute) {
    val config = LocalDropInContext.current.config
    val viewModel: SearchByInputViewModel = koinViewModel(key = route.toString())
    val state by viewModel.uiState.collectAsState()
    val event by viewModel.event.collectAsState()
    /**
     * Reset to empty when the route changes; only this screen holds the typed text.
     */
    var keyword by remember(route) { mutableStateOf("") }
    LaunchedEffect(route) { viewModel.init(route.venueId) }
    val listener = DropInUISDKImpl.searchByKeywordEventListener
    /**
     * Sets the field and starts the search in one step, so a history row can refill the field and
     * search again with its keyword.
     */
    val search = { text: String ->
        keyword = text
        viewModel.search(text)
    }
    // a result goes into the history with the POI chosen, if it is one
    val onResult: (SearchResult, Poi?) -> Unit = { result, poi ->
        viewModel.saveHistory(poi)
        listener?.onResultClick(result)
    }
    val categoryName = rememberCategoryName()
    /**
     * A category picked from the chips or from the results is reported with this venue, no
     * building, and its (code, name) pair; history is saved with no POI.
     */
    val onCategory = { category: Pair<String, String> -> onResult(SearchResult.CategoryResult(route.venueId, null, category), null) }
    Column(Modifier.verticalScroll(rememberScrollState())) {
        TitleBox(
            title = stringResource(R.string.search),
            subTitle = state.currentVenue?.getNameWithLocale() ?: route.venueId,
            onClosePress = { listener?.onClose(route.venueId) }
        )
        SearchField(keyword, stringResource(R.string.search), search)
        // isBlank treats a keyword of only spaces as empty, so the history view stays up.
        if (keyword.isBlank()) {
            // The history title switches to the no-history text when the list is empty, but the
            // categories still follow.
            SectionTitle(stringResource(if (state.histories.isEmpty()) R.string.no_history else R.string.previous_search))
            state.histories.forEach { history ->
                ResultRow(history.keyword.orEmpty(), history.poi?.getNameWithLocale()) { search(history.keyword.orEmpty()) }
            }
            CategoryChips(config.searchCategories) { onCategory(it) }
        } else {
            // The see-more flags are keyed on state, so every new result state collapses each list
            // back to SHOWN items.
            var moreLocations by remember(state) { mutableStateOf(false) }
            var moreCategories by remember(state) { mutableStateOf(false) }
            var moreEvents by remember(state) { mutableStateOf(false) }
            if (state.pois.isNotEmpty() || state.buildings.isNotEmpty()) {
                SectionTitle(stringResource(R.string.location_results))
                // POIs come before buildings in one list, so the cut counts both together; for
                // example, 3 POIs and 4 buildings show the 3 POIs and the first 2 buildings.
                val locations: List<Triple<String, String?, () -> Unit>> = state.pois.map { poi ->
                    Triple(poi.getNameWithLocale(), poi.contractFloorAndVenueBuildingName(state.currentVenue?.buildings)) {
                        onResult(SearchResult.LocationResult(buildingId = poi.buildingId, poiId = poi.poiId), poi)
                    }
                } + state.buildings.map { building ->
                    Triple(building.getNameWithLocale().orEmpty(), state.currentVenue?.getNameWithLocale()) {
                        onResult(SearchResult.LocationResult(buildingId = building.buildingId), null)
                    }
                }
                locations.take(if (moreLocations) locations.size else SHOWN).forEach { (title, where, onClick) -> ResultRow(title, where, onClick = onClick) }
                // The link follows the view model's needMoreLocation flag rather than the list
                // length, and it disappears once the list is expanded.
                if (state.needMoreLocation && !moreLocations) TextAction(stringResource(R.string.see_more)) { moreLocations = true }
            }
            if (state.categories.isNotEmpty()) {
                SectionTitle(stringResource(R.string.category_results))
                state.categories.take(if (moreCategories) state.categories.size else SHOWN).forEach {
                    // The name shown in the row is the same one passed along with the code, so the
                    // category page gets the name the user saw.
                    val name = categoryName(it.category)
                    ResultRow(name, null) { onCategory(it.category to name) }
                }
                if (state.needMoreCategory && !moreCategories) TextAction(stringResource(R.string.see_more)) { moreCategories = true }
            }
            if (state.events.isNotEmpty()) {
                SectionTitle(stringResource(R.string.event_results))
                state.events.take(if (moreEvents) state.events.size else SHOWN).forEach {
                    // An event result carries the id of the event's first location, or null when
                    // it has none.
                    ResultRow(it.title, it.address) { onResult(SearchResult.EventResult(it.id, it.rawData.locations.firstOrNull()?.id), null) }
                }
                if (state.needMoreEvent && !moreEvents) TextAction(stringResource(R.string.see_more)) { moreEvents = true }
            }
            // No-match needs all four lists empty and loading finished.
            if (state.pois.isEmpty() && state.buildings.isEmpty() && state.categories.isEmpty() && state.events.isEmpty() && !event.isLoading) {
                SectionTitle(stringResource(R.string.no_match))
            }
        }
    }
}

/** The results of a kind shown before "see more". */
private const val SHOWN = 5
