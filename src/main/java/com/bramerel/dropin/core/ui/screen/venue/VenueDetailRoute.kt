/*
 * Shows one venue page and starts both of its loads, the venue detail and the venue's events, from
 * a single LaunchedEffect keyed by the route. Each view model is keyed by the route and the
 * language, so another venue or language gets separate instances rather than earlier state. Data
 * comes from the view models' flows through collectAsStateWithLifecycle into one scrolling column.
 * User actions go out to the SDK's venue event listener; only event rows navigate inside the SDK.
 */
package com.bramerel.dropin.core.ui.screen.venue

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.bramerel.dropin.R
import com.bramerel.dropin.core.beans.ShareLocationInfo
import com.bramerel.dropin.core.ui.component.ActionButtons
import com.bramerel.dropin.core.ui.component.CategoryChips
import com.bramerel.dropin.core.ui.component.ItemRow
import com.bramerel.dropin.core.ui.component.SectionTitle
import com.bramerel.dropin.core.ui.component.TitleBox
import com.bramerel.dropin.core.ui.map.MapMarkers
import com.bramerel.dropin.core.ui.route.LocalDropInContext
import com.bramerel.dropin.core.ui.screen.event.EventDetailRoute
import com.bramerel.dropin.core.ui.util.getDisplayString
import com.bramerel.dropin.core.utils.ShareLinkFactory
import com.bramerel.dropin.core.utils.contractFloorAndVenueBuildingName
import com.bramerel.dropin.core.utils.getAddressWithLocale
import com.bramerel.dropin.core.utils.getNameWithLocale
import com.bramerel.dropin.core.utils.toBramerelUIVenueInfo
import com.bramerel.dropin.core.utils.toDirectPoint
import com.bramerel.dropin.core.utils.toMarkers
import com.bramerel.dropin.core.viewmodel.EventListViewModel
import com.bramerel.dropin.core.viewmodel.VenueDetailViewModel
import com.bramerel.dropin.impl.DropInUISDKImpl
import org.koin.androidx.compose.koinViewModel

/**
 * Navigation route to a venue page; venueId doubles as the title and subtitle fallback while the
 * venue is still unknown.
 */
data class VenueDetailRoute(val venueId: String)

/**
 * The venue page: its name (the config's venueName until the venue's own is known), address and
 * open state, a search, directions, share and share location (when the config shows them), its
 * featured categories, buildings, places and events; its events are marked on the map (the map
 * shows the places itself).
 * The location shared is the venue's centre on the building and floor that the map shows.
 */
@Composable
internal fun VenueDetailScreen(route: VenueDetailRoute) {
    val dropInContext = LocalDropInContext.current
    val config = dropInContext.config
    val listener = DropInUISDKImpl.venueEventListener
    /**
     * Including the language in the key means a language change gives a separate view model
     * instance instead of reusing the one already loaded.
     */
    val viewModel: VenueDetailViewModel = koinViewModel(key = "$route ${config.language}")
    val eventList: EventListViewModel = koinViewModel(key = "events $route ${config.language}")
    /**
     * Runs again only when the route changes; the venue request is called before the events
     * request in the same coroutine.
     */
    LaunchedEffect(route) {
        viewModel.getVenueDetail(route.venueId)
        eventList.getEventsByVenueId(route.venueId)
    }
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val event by viewModel.event.collectAsStateWithLifecycle()
    val events by eventList.state.collectAsStateWithLifecycle()
    val venue = state.venue
    /**
     * Recomputed on each composition from the current event list; an empty list passes no markers.
     */
    MapMarkers(events.eventDatas.flatMap { it.rawData.toMarkers() })
    /**
     * Both ids are read at composition, and the share location action is offered only while the
     * map has both a selected building and a floor.
     */
    val floorId = dropInContext.mapFloor.value?.id
    val buildingId = dropInContext.map.selectedBuildingId
    Column(Modifier.verticalScroll(rememberScrollState())) {
        // The title falls back from the venue's localized name to the config's venue name and then
        // to the raw id; the subtitle falls back straight to the id.
        TitleBox(
            title = venue?.getNameWithLocale() ?: config.venueName?.nameWithLocale ?: route.venueId,
            subTitle = venue?.getAddressWithLocale()?.getDisplayString() ?: route.venueId,
            isOpen = state.isOpen,
            onClosePress = { listener?.onClose(null) }
        )
        // A load error adds a failure row but leaves the rest of the page in place.
        if (event.errorMessage != null) ItemRow(stringResource(R.string.load_failed))
        // Search is always offered; the other actions appear only once the venue has loaded,
        // because they need its id and position.
        ActionButtons(buildList {
            add(stringResource(R.string.search) to { listener?.onSearchByKeyword(route.venueId) })
            if (venue != null) {
                add(stringResource(R.string.direction) to { listener?.onDirect(venue.toDirectPoint(), venue.id) })
                if (config.shareButtonDisplay) add(stringResource(R.string.share_spot) to {
                    listener?.onShare(venue.toBramerelUIVenueInfo(), ShareLinkFactory().buildShareLink("venue", venue.id))
                })
                if (config.showShareLocationButton && buildingId != null && floorId != null) add(stringResource(R.string.share_location) to {
                    val info = ShareLocationInfo(venue.labelCenter.lat, venue.labelCenter.lon, buildingId, floorId, venue.id)
                    listener?.onShareLocation(info, ShareLinkFactory().buildShareLink(info))
                })
            }
        })
        CategoryChips(config.featuredCategories) { listener?.onSearchByCategory(route.venueId, it) }
        // isNullOrEmpty on the safe call is true while venue is null, so the !! below only ever
        // runs with a loaded venue.
        if (config.buildingListDisplay && !venue?.buildings.isNullOrEmpty()) {
            SectionTitle(config.buildingTitle?.nameWithLocale ?: stringResource(R.string.buildings_under_this_venue))
            venue!!.buildings.forEach { ItemRow(it.getNameWithLocale() ?: it.id) { listener?.onBuildingClick(it.id) } }
        }
        if (state.shops.isNotEmpty()) {
            SectionTitle(config.venueHighLightShopTitle?.nameWithLocale ?: stringResource(R.string.shop_highlights))
            // Each shop row shows its floor and building name, resolved against the venue's
            // buildings (null until loaded), and the open state worked out by the view model.
            state.shops.forEach { shop ->
                ItemRow(shop.getNameWithLocale(), shop.contractFloorAndVenueBuildingName(venue?.buildings), viewModel.isOpen(shop)) {
                    listener?.onShopClick(shop.poiId)
                }
            }
        }
        if (events.eventDatas.isNotEmpty()) {
            SectionTitle(stringResource(R.string.event_results))
            // Event rows open the event detail through the SDK's own nav controller rather than
            // through the listener.
            events.eventDatas.forEach { ItemRow(it.title, it.address) { dropInContext.naviController.navigateTo(EventDetailRoute(it.id)) } }
        }
    }
}
