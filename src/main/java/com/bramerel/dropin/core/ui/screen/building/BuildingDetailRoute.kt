/*
 * Shows one building's page from a route that names it. Data comes two ways. The view model loads
 * the building and its shops by id into uiState. The floors and the selected floor come straight
 * from the map through LocalDropInContext, so the floor buttons show even before or without a
 * load. User actions go out to the host's building listener; only a floor click acts on the map
 * itself.
 */
package com.bramerel.dropin.core.ui.screen.building

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.bramerel.dropin.R
import com.bramerel.dropin.core.beans.BuildingInfo
import com.bramerel.dropin.core.beans.ShareLocationInfo
import com.bramerel.dropin.core.data.remote.model.Building
import com.bramerel.dropin.core.ui.component.ActionButtons
import com.bramerel.dropin.core.ui.component.CategoryChips
import com.bramerel.dropin.core.ui.component.ItemRow
import com.bramerel.dropin.core.ui.component.SectionTitle
import com.bramerel.dropin.core.ui.component.TitleBox
import com.bramerel.dropin.core.ui.mainHorizontalPadding
import com.bramerel.dropin.core.ui.map.FloorSelectorButton
import com.bramerel.dropin.core.ui.route.LocalDropInContext
import com.bramerel.dropin.core.ui.screen.selector.FloorItemInfo
import com.bramerel.dropin.core.ui.util.getDisplayString
import com.bramerel.dropin.core.utils.ShareLinkFactory
import com.bramerel.dropin.core.utils.getAddressWithLocale
import com.bramerel.dropin.core.utils.getNameWithLocale
import com.bramerel.dropin.core.utils.getString
import com.bramerel.dropin.core.utils.toDirectPoint
import com.bramerel.dropin.core.viewmodel.BuildingDetailViewModel
import com.bramerel.dropin.core.viewmodel.FloorSelectorUIState
import com.bramerel.dropin.impl.DropInUISDKImpl
import org.koin.androidx.compose.koinViewModel

/**
 * moveCamera is false when the building was tapped on the map, which already shows it.
 */
data class BuildingDetailRoute(val buildingId: String, val moveCamera: Boolean = true)

/**
 * The building page: its name, venue and address, the floor selector (the floors of the building
 * as the map knows it; a click selects that floor on the map), a search, directions, share and
 * share location (when the config shows them), the featured categories and its places. onClose
 * gets the building once its data is loaded; the location shared is its centre on the floor that
 * the map shows.
 */
@Composable
internal fun BuildingDetailScreen(route: BuildingDetailRoute) {
    val dropInContext = LocalDropInContext.current
    val config = dropInContext.config
    val listener = DropInUISDKImpl.buildingEventListener
    /**
     * Keyed by route and language, so another building or a language change gets a fresh view
     * model and load instead of the old one's state.
     */
    val viewModel: BuildingDetailViewModel = koinViewModel(key = "$route ${config.language}")
    /**
     * Loads again only when the route changes, not on each recomposition.
     */
    LaunchedEffect(route) { viewModel.getBuildingDetail(route.buildingId) }
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    /**
     * Only its errorMessage is read here, to show the load-failed row.
     */
    val event by viewModel.event.collectAsStateWithLifecycle()
    val info = state.buildingInfo
    // read first: the map's building and floors are read again at each selection on the map
    val currentFloor = dropInContext.mapFloor.value
    /**
     * The building as the map knows it. When the map has no such building, the selector is empty;
     * the non-null assertion runs only inside the floors of a building that exists.
     */
    val building = dropInContext.map.buildings[route.buildingId]
    val floorSelector = FloorSelectorUIState(building?.floors.orEmpty().map { FloorItemInfo(building!!, it) })
    Column(Modifier.verticalScroll(rememberScrollState())) {
        // Until the load ends, the title falls back to a generic label and the subtitle to the
        // building id, and closing passes null to onClose.
        TitleBox(
            title = info?.getNameWithLocale() ?: stringResource(R.string.details),
            subTitle = info?.let { "${it.venueName.getString()} · ${it.getAddressWithLocale()?.getDisplayString()}" } ?: route.buildingId,
            onClosePress = { listener?.onClose(info?.toBuildingInfo()) }
        )
        if (event.errorMessage != null) ItemRow(stringResource(R.string.load_failed))
        Row(Modifier.padding(horizontal = mainHorizontalPadding), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            floorSelector.floorItemInfos.forEach { item ->
                FloorSelectorButton(item.building, item.floor, currentFloor?.id) {
                    // Only the floor on the map is selected here. The new floor comes back through
                    // mapFloor as currentFloor, which marks the button as current.
                    dropInContext.map.selectFloorById(item.floor.id, 0, null)
                }
            }
        }
        // Every action needs the loaded building, so no buttons appear until info is set.
        if (info != null) ActionButtons(buildList {
            add(stringResource(R.string.search) to { listener?.onSearchByKeyword(info.venueId) })
            add(stringResource(R.string.direction) to { listener?.onDirect(info.toDirectPoint(), info.venueId) })
            if (config.shareButtonDisplay) add(stringResource(R.string.share_spot) to {
                listener?.onShare(info.toBuildingInfo(), ShareLinkFactory().buildShareLink("building", info.buildingId))
            })
            // The map's floor is used only while the map has this building selected, since another
            // building's floor would not belong to it; otherwise the building's default floor is
            // used. When neither exists, share location is left out.
            val floorId = currentFloor?.id?.takeIf { dropInContext.map.selectedBuildingId == info.buildingId } ?: info.defaultDisplayFloorId
            if (config.showShareLocationButton && floorId != null) add(stringResource(R.string.share_location) to {
                val location = ShareLocationInfo(info.labelCenter.lat, info.labelCenter.lon, info.buildingId, floorId, info.venueId)
                listener?.onShareLocation(location, ShareLinkFactory().buildShareLink(location))
            })
        })
        // The chips do not wait for the load, as they come from the config and the route.
        CategoryChips(config.featuredCategories) { listener?.onSearchByCategory(route.buildingId, it) }
        if (state.shops.isNotEmpty()) {
            // The config's title is used when set, else the default string.
            SectionTitle(config.venueHighLightShopTitle?.nameWithLocale ?: stringResource(R.string.shop_highlights))
            state.shops.forEach { shop ->
                ItemRow(shop.getNameWithLocale(), "${shop.floor}, ${info?.getNameWithLocale()}", viewModel.isOpen(shop)) { listener?.onShopClick(shop.poiId) }
            }
        }
    }
}

/**
 * Maps the loaded building to what the listener receives; a missing name or address becomes an
 * empty string.
 */
private fun Building.toBuildingInfo() =
    BuildingInfo(buildingId, venueId, getNameWithLocale().orEmpty(), getAddressWithLocale()?.getDisplayString().orEmpty())
