/*
 * Searches a whole region and opens the chosen result's own screen through the navigation
 * controller. UniversalSearchViewModel is keyed by the route and initialised with its region, and
 * each keyword edit goes to its search. The screen switches between a blank-keyword view of
 * suggested venues and history, a summary with up to SHOWN items per kind, and a full paged list
 * of one kind. The paged kind is local state that resets whenever state.keyword changes.
 * PagedItems drives a PagingDataPresenter directly, keeps its own copy of the loaded items, and
 * asks for more by reading the last index.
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
import androidx.paging.PagingData
import androidx.paging.PagingDataEvent
import androidx.paging.PagingDataPresenter
import com.bramerel.dropin.R
import com.bramerel.dropin.core.beans.RegionElement
import com.bramerel.dropin.core.ui.component.SectionTitle
import com.bramerel.dropin.core.ui.component.TitleBox
import com.bramerel.dropin.core.ui.route.LocalDropInContext
import com.bramerel.dropin.core.ui.screen.event.EventDetailRoute
import com.bramerel.dropin.core.ui.screen.poi.PoiDetailRoute
import com.bramerel.dropin.core.ui.screen.venue.VenueDetailRoute
import com.bramerel.dropin.core.ui.util.getDisplayString
import com.bramerel.dropin.core.ui.util.getNameInVenue
import com.bramerel.dropin.core.utils.getString
import com.bramerel.dropin.core.viewmodel.UniversalSearchMultiData
import com.bramerel.dropin.core.viewmodel.UniversalSearchViewModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import org.koin.androidx.compose.koinViewModel

/**
 * The search over a region, opened from the landing page with the region the user is in.
 */
data class UniversalSearchRoute(val region: RegionElement)

/**
 * The universal search page: a text field; before a keyword, the region's recommended venues and
 * search history; then the places, events, categories and venues found, the first page of each
 * until "see more" pages through them all. A result opens its page and goes into the history.
 */
@Composable
internal fun UniversalSearchScreen(route: UniversalSearchRoute) {
    val naviController = LocalDropInContext.current.naviController
    val viewModel: UniversalSearchViewModel = koinViewModel(key = route.toString())
    val state by viewModel.uiState.collectAsState()
    val event by viewModel.event.collectAsState()
    var keyword by remember(route) { mutableStateOf("") }
    // the kind whose results are paged through ("see more"), if any
    var paged by remember(state.keyword) { mutableStateOf<Int?>(null) }
    LaunchedEffect(route) { viewModel.init(route.region) }
    /**
     * History is saved before navigating, and each item kind maps to its screen's route; a
     * CategoryItem opens the category search with its code and its name, or an empty name when
     * none resolves.
     */
    val open = { item: UniversalSearchMultiData ->
        viewModel.saveHistory(item)
        naviController.navigateTo(
            when (item) {
                is UniversalSearchMultiData.PoiItem -> PoiDetailRoute(item.poiId)
                is UniversalSearchMultiData.EventItem -> EventDetailRoute(item.eventId, item.locationId)
                is UniversalSearchMultiData.CategoryItem -> SearchByCategoryRoute(venueId = item.venueId, category = item.category to item.name.getString().orEmpty())
                is UniversalSearchMultiData.VenueItem -> VenueDetailRoute(item.venueId)
            }
        )
    }
    /**
     * One row renderer is shared by suggestions, history, summary and paged lists, so every tap
     * goes through open.
     */
    val row = @Composable { item: UniversalSearchMultiData -> ItemRow(item) { open(item) } }
    Column(Modifier.verticalScroll(rememberScrollState())) {
        // The subtitle is the region id, and close navigates back rather than calling a listener.
        TitleBox(title = stringResource(R.string.search), subTitle = route.region.id, onClosePress = { naviController.navigateUp() })
        SearchField(keyword, stringResource(R.string.search_venue_and_building)) {
            keyword = it
            viewModel.search(it)
        }
        when {
            keyword.isBlank() -> {
                if (state.suggestVenues.isNotEmpty()) SectionTitle(stringResource(R.string.suggestions))
                state.suggestVenues.forEach { row(it) }
                SectionTitle(stringResource(if (state.histories.isEmpty()) R.string.no_history else R.string.previous_search))
                // The history is a list of lists, flattened into one run of rows.
                state.histories.flatten().forEach { row(it) }
            }
            // Only one kind is paged at a time, and the other kinds are hidden while it is.
            paged == POIS -> PagedItems(state.poiFlow, row)
            paged == EVENTS -> PagedItems(state.eventFlow, row)
            paged == VENUES -> PagedItems(state.venueFlow, row)
            else -> {
                Section(R.string.location_results, state.pois, row) { paged = POIS }
                Section(R.string.event_results, state.events, row) { paged = EVENTS }
                // Categories pass no onMore, so all of them are listed and no see-more is offered.
                Section(R.string.category_results, state.categories, row, null)
                Section(R.string.venue_results, state.venues, row) { paged = VENUES }
                // Shown when places, events and venues are all empty and loading is done.
                if (state.pois.isEmpty() && state.events.isEmpty() && state.venues.isEmpty() && !event.isLoading) {
                    SectionTitle(stringResource(R.string.no_match))
                }
            }
        }
    }
}

/**
 * A kind of results: with onMore, the first few of them and "see more" when there are more.
 */
@Composable
private fun Section(title: Int, items: List<UniversalSearchMultiData>, row: @Composable (UniversalSearchMultiData) -> Unit, onMore: (() -> Unit)?) {
    // An empty kind shows nothing, not even its title.
    if (items.isEmpty()) return
    SectionTitle(stringResource(title))
    // With onMore and 5 items, 3 rows show and see more follows; with exactly 3 items, all show
    // and no link appears.
    items.take(if (onMore == null) items.size else SHOWN).forEach { row(it) }
    if (onMore != null && items.size > SHOWN) TextAction(stringResource(R.string.see_more), onMore)
}

/**
 * A POI row's subtitle joins the floor and the venue name with a comma, dropping whichever is
 * null; a floor alone gives just the floor.
 */
@Composable
private fun ItemRow(item: UniversalSearchMultiData, onClick: () -> Unit) = when (item) {
    is UniversalSearchMultiData.PoiItem -> ResultRow(item.name.getString().orEmpty(), listOfNotNull(item.floor, item.venueName?.getString()).joinToString(", "), onClick = onClick)
    is UniversalSearchMultiData.EventItem -> ResultRow(item.name.getString().orEmpty(), null, onClick = onClick)
    is UniversalSearchMultiData.CategoryItem -> ResultRow(item.getNameInVenue(), null, onClick = onClick)
    is UniversalSearchMultiData.VenueItem -> ResultRow(item.name.getString().orEmpty(), item.address?.default?.getDisplayString(), onClick = onClick)
}

/**
 * The items of a paging flow loaded so far, and "load more" while it has pages left.
 */
@Composable
private fun <T : Any> PagedItems(flow: Flow<PagingData<T>>, row: @Composable (T) -> Unit) {
    // The presenter serves only as a page store, so its events are ignored; the items are re-read
    // from snapshot after each page update.
    val presenter = remember(flow) {
        object : PagingDataPresenter<T>() {
            override suspend fun presentPagingDataEvent(event: PagingDataEvent<T>) {}
        }
    }
    // Reset along with the flow, so switching kinds never shows the previous kind's items.
    var items by remember(flow) { mutableStateOf(emptyList<T>()) }
    // Two collectors run together. One copies the snapshot into items after every page update. The
    // other feeds the latest PagingData to the presenter and cancels the earlier collection when
    // the flow emits a new one.
    LaunchedEffect(presenter) {
        launch { presenter.onPagesUpdatedFlow.collect { items = presenter.snapshot().items } }
        flow.collectLatest { presenter.collectFrom(it) }
    }
    // The load states stay null until the first PagingData is collected, so no button shows before
    // then.
    val loadStates by presenter.loadStateFlow.collectAsState()
    items.forEach { row(it) }
    if (loadStates?.append?.endOfPaginationReached == false) {
        // Reading the last loaded item through the presenter's get tells Paging that the end was
        // reached, which triggers the next page load.
        TextAction(stringResource(R.string.load_more)) { presenter[items.lastIndex] }
    }
}

/**
 * Rows shown per kind before see more; this file's own SHOWN, separate from the keyword screen's.
 */
private const val SHOWN = 3
/**
 * Values stored in paged to name the kind being paged through.
 */
private const val POIS = 0
private const val EVENTS = 1
private const val VENUES = 2
