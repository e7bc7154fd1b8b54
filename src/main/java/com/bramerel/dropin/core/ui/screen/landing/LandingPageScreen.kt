/*
 * Builds the start page from two inputs. The config's restrictBounds seed the view model once. The
 * user's position from positioning is fed to the view model on each location update. uiState then
 * drives the suggested and nearby venues, the region's venue list and the map markers; choosing a
 * venue pushes its route.
 */
package com.bramerel.dropin.core.ui.screen.landing

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.bramerel.dropin.R
import com.bramerel.dropin.core.beans.RegionElement
import com.bramerel.dropin.core.ui.component.ActionButtons
import com.bramerel.dropin.core.ui.component.ItemRow
import com.bramerel.dropin.core.ui.component.SectionTitle
import com.bramerel.dropin.core.ui.component.TitleBox
import com.bramerel.dropin.core.ui.map.MapMarkers
import com.bramerel.dropin.core.ui.route.LocalDropInContext
import com.bramerel.dropin.core.ui.screen.search.UniversalSearchRoute
import com.bramerel.dropin.core.ui.screen.venue.VenueDetailRoute
import com.bramerel.dropin.core.ui.util.getDisplayString
import com.bramerel.dropin.core.utils.getAddressWithLocale
import com.bramerel.dropin.core.utils.getNameWithLocale
import com.bramerel.dropin.core.utils.toMarkers
import com.bramerel.dropin.core.viewmodel.LandingPageViewModel
import kotlinx.coroutines.flow.filterNotNull
import org.koin.androidx.compose.koinViewModel

/** How far from the user a venue counts as nearby, in kilometres. */
private const val NEARBY_VENUES_KM = 2.0

/**
 * The start destination, shown until the first route: the region of config.restrictBounds, with
 * the config's venue recommended (and the venues near the user, once a position is known), and
 * the venues of the region, which are marked on the map. A venue chosen opens its page.
 */
@Composable
internal fun LandingPageScreen() {
    val dropInContext = LocalDropInContext.current
    val config = dropInContext.config
    // Keyed by language only, so the same view model returns whenever the stack empties again, as
    // long as the language stays the same.
    val viewModel: LandingPageViewModel = koinViewModel(key = "landing ${config.language}")
    // Built again only when config changes. Without restrictBounds, there is no default region and
    // no init call. The config's venue id is left out of the list when it is null.
    val defaultRegion = remember(config) {
        config.restrictBounds?.let { RegionElement(config.venueId.orEmpty(), it, listOfNotNull(config.venueId)) }
    }
    // Runs once per region value, so recomposition does not init again.
    LaunchedEffect(defaultRegion) {
        defaultRegion?.let { viewModel.init(listOf(it), it) }
    }
    // Keyed by the view model, so one collection runs while the page is shown. Every location
    // update, not only the first, runs all three searches in this order.
    LaunchedEffect(viewModel) {
        // the user's position, once positioning gives one: its region, the venue there and the venues nearby
        dropInContext.positioning.location.filterNotNull().collect {
            viewModel.locateUserInWhichRegion(it)
            viewModel.searchCurrent(it)
            viewModel.searchNearByVenuesInBound(it, NEARBY_VENUES_KM)
        }
    }
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val open = { venueId: String -> dropInContext.naviController.navigateTo(VenueDetailRoute(venueId)) }
    // Marks the region's venues; each new list replaces every marker on the map.
    MapMarkers(state.venuesOnMap.toMarkers())
    Column(Modifier.verticalScroll(rememberScrollState())) {
        TitleBox(title = stringResource(R.string.explore_venue_tips), subTitle = stringResource(R.string.select_venue_description))
        // the region's id is the region worked out for its venues, once they have come
        (state.currentRegionElement ?: defaultRegion)?.takeIf { state.region.isNotEmpty() }?.let { region ->
            ActionButtons(listOf(stringResource(R.string.search) to {
                // The search gets the region with its id replaced by state.region.
                dropInContext.naviController.navigateTo(UniversalSearchRoute(region.copy(id = state.region)))
            }))
        }
        if (state.suggestVenues.isNotEmpty() || state.nearbyVenues.isNotEmpty()) SectionTitle(stringResource(R.string.suggestions))
        (state.suggestVenues + state.nearbyVenues).distinctBy { it.id }.forEach {
            // Falls back to the venue id when it has no name.
            ItemRow(it.getNameWithLocale() ?: it.id, it.getAddressWithLocale()?.getDisplayString()) { open(it.id) }
        }
        if (state.venuesOnMap.isNotEmpty()) SectionTitle(stringResource(R.string.venue_results))
        state.venuesOnMap.forEach { ItemRow(it.getNameWithLocale(), it.getAddressWithLocale()) { open(it.id) } }
    }
}
