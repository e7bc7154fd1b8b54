/*
 * Shows one POI's details and reports the user's actions on it to the SDK's POI event listener.
 * The screen asks PoiDetailViewModel for the POI when the route changes. It then renders from the
 * view model's uiState (POI, open state, buildings, events) and its event flow (error message).
 * The DropIn config decides which blocks appear: poiDetailInfos gates photos and description,
 * while showPoiDetail and poiDetails pick and order the extra fields. Once the POI loads, it is
 * also marked on the map and the map switches to its floor.
 */
package com.bramerel.dropin.core.ui.screen.poi

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil.compose.AsyncImage
import com.bramerel.dropin.R
import com.bramerel.dropin.api.DIConfig.PoiDetailInfo
import com.bramerel.dropin.api.constant.getFullPoiPhotoUrl
import com.bramerel.dropin.core.beans.ShareLocationInfo
import com.bramerel.dropin.core.ui.component.ActionButtons
import com.bramerel.dropin.core.ui.component.ItemRow
import com.bramerel.dropin.core.ui.component.SectionTitle
import com.bramerel.dropin.core.ui.component.TitleBox
import com.bramerel.dropin.core.ui.component.rememberCategoryName
import com.bramerel.dropin.core.ui.mainHorizontalPadding
import com.bramerel.dropin.core.ui.map.MapMarkers
import com.bramerel.dropin.core.ui.route.LocalDropInContext
import com.bramerel.dropin.core.ui.theme.DropInTheme
import com.bramerel.dropin.core.utils.ShareLinkFactory
import com.bramerel.dropin.core.utils.contractFloorAndVenueBuildingName
import com.bramerel.dropin.core.utils.getAddressWithLocale
import com.bramerel.dropin.core.utils.getNameWithLocale
import com.bramerel.dropin.core.utils.toDirectPoint
import com.bramerel.dropin.core.utils.toMarkers
import com.bramerel.dropin.core.utils.toPoiInfo
import com.bramerel.dropin.core.viewmodel.PoiDetailViewModel
import com.bramerel.dropin.impl.DropInUISDKImpl
import org.koin.androidx.compose.koinViewModel

/**
 * Navigation key for the POI page; the poiId is all the screen needs to load it.
 */
data class PoiDetailRoute(val poiId: String)

/**
 * The POI page: its name, category and open state, directions, share and share location (when the
 * config shows them), its photos and description and the fields of config.poiDetails (when the
 * config lists them), and the events held at it. It is marked on the map, whose floor becomes its
 * floor. onClose gets the POI once its data is loaded.
 */
@Composable
internal fun PoiDetailScreen(route: PoiDetailRoute) {
    val dropInContext = LocalDropInContext.current
    val config = dropInContext.config
    val listener = DropInUISDKImpl.poiEventListener
    /**
     * The key joins the route and the config language, so another POI or another language gets its
     * own view model rather than one loaded for the other.
     */
    val viewModel: PoiDetailViewModel = koinViewModel(key = "$route ${config.language}")
    /**
     * Fetches once per route, not on each recomposition.
     */
    LaunchedEffect(route) { viewModel.getPoiDetail(route.poiId) }
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val event by viewModel.event.collectAsStateWithLifecycle()
    val poi = state.poi
    val categoryName = rememberCategoryName()
    /**
     * listOfNotNull turns a POI that has not loaded yet into an empty marker list.
     */
    MapMarkers(listOfNotNull(poi?.toMarkers(config.materialPath)))
    /**
     * Keyed on the POI, so the floor switch happens once the data arrives rather than on every
     * recomposition.
     */
    LaunchedEffect(poi) { poi?.let { dropInContext.map.selectFloorById(it.floorId, 0, null) } }
    Column(Modifier.verticalScroll(rememberScrollState())) {
        // Before the POI loads, the title falls back to the details string, the subtitle falls
        // back to the raw poiId, and closing passes null to onClose.
        TitleBox(
            title = poi?.getNameWithLocale() ?: stringResource(R.string.details),
            subTitle = poi?.getDefaultCategory()?.let(categoryName) ?: route.poiId,
            isOpen = state.isOpen,
            onClosePress = { listener?.onClose(poi?.toPoiInfo()) }
        )
        // A load error adds one row, and the rest of the page still renders from whatever the
        // state holds.
        if (event.errorMessage != null) ItemRow(stringResource(R.string.load_failed))
        if (poi != null) {
            // Directions is always offered; share and share location follow only when their config
            // flags are on, in that order.
            ActionButtons(buildList {
                add(stringResource(R.string.direction) to { listener?.onDirect(poi.toDirectPoint(), poi.venueId) })
                if (config.shareButtonDisplay) add(stringResource(R.string.share_spot) to {
                    // The share link is built from the kind "poi" and the POI's id.
                    listener?.onShare(poi.toPoiInfo(), ShareLinkFactory().buildShareLink("poi", poi.poiId))
                })
                if (config.showShareLocationButton) add(stringResource(R.string.share_location) to {
                    // The shared location is the POI's own coordinates, building, floor and venue.
                    val location = ShareLocationInfo(poi.location.lat, poi.location.lon, poi.buildingId, poi.floorId, poi.venueId)
                    listener?.onShareLocation(location, ShareLinkFactory().buildShareLink(location))
                })
            })
            if (PoiDetailInfo.Photos in config.poiDetailInfos) Row(
                Modifier.horizontalScroll(rememberScrollState()).padding(horizontal = mainHorizontalPadding),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Each photo uses the small size, then large, then original; when all three are
                // null, getFullPoiPhotoUrl receives null.
                poi.photos.orEmpty().forEach { photo ->
                    val size = photo.photoSizes.small ?: photo.photoSizes.large ?: photo.photoSizes.original
                    AsyncImage(getFullPoiPhotoUrl(size?.url), photo.id, Modifier.size(96.dp).clip(DropInTheme.shapes.imageShape))
                }
            }
            // A null description adds no row.
            if (PoiDetailInfo.Description in config.poiDetailInfos) poi.getDescriptionWithLocale()?.let { ItemRow(it) }
            // Rows appear in the order of config.poiDetails, and a field the POI lacks adds
            // nothing. Any kind not matched below, such as Photos or Description, falls into else
            // and is ignored here.
            if (config.showPoiDetail) config.poiDetails.forEach { field ->
                when (field) {
                    // state.buildings supplies the building name for the address line.
                    PoiDetailInfo.Address -> ItemRow(poi.contractFloorAndVenueBuildingName(state.buildings))
                    PoiDetailInfo.OpeningHours -> poi.openingHours?.let { ItemRow(stringResource(R.string.opening_hours), it) }
                    PoiDetailInfo.Phone -> poi.phone?.let { ItemRow(it) }
                    PoiDetailInfo.Website -> poi.website?.let { ItemRow(it) }
                    PoiDetailInfo.Email -> poi.email?.let { ItemRow(it) }
                    PoiDetailInfo.SpecialHours -> poi.specialHours?.forEach {
                        // One row per special-hours entry: its description, the date-range
                        // template filled with start and end (empty when missing), and its hours,
                        // joined by spaces; a null description or null hours is left out.
                        ItemRow(stringResource(R.string.special_hours), listOfNotNull(
                            it.description, stringResource(R.string.opening_hours_range_template, it.startDate.orEmpty(), it.endDate.orEmpty()), it.hours
                        ).joinToString(" "))
                    }
                    PoiDetailInfo.ServiceHours -> poi.serviceHours.orEmpty().forEach {
                        // Uses the localized name when serviceHoursNames knows the category,
                        // otherwise the raw category code; the value is hours and phone joined by
                        // a space.
                        ItemRow(serviceHoursNames[it.category]?.let { name -> stringResource(name) } ?: it.category, "${it.hours} ${it.phone}")
                    }
                    PoiDetailInfo.BusinessStatus -> poi.businessStatus?.let { ItemRow(it.status, it.reopenDate) }
                    else -> {}
                }
            }
            // Lists the events held at this POI; tapping one hands its id to the listener's
            // onEventClick.
            if (state.events.isNotEmpty()) {
                SectionTitle(stringResource(R.string.event_results))
                state.events.forEach { item ->
                    ItemRow(item.getNameWithLocale(), item.locations.firstOrNull()?.let { item.getAddressWithLocale(it.level) }) {
                        listener?.onEventClick(item.id)
                    }
                }
            }
        }
    }
}

/** The string of each service-hours kind that has one. */
private val serviceHoursNames = mapOf(
    "atm" to R.string.service_hours_atm,
    "curbside_pickup" to R.string.service_hours_curbside_pickup,
    "delivery" to R.string.service_hours_delivery,
    "drive_through" to R.string.service_hours_drive_through,
    "pharmacy" to R.string.service_hours_pharmacy,
    "photo_processing" to R.string.service_hours_photo,
    "senior_special_service" to R.string.service_hours_senior_special_service,
    "takeaway" to R.string.service_hours_takeaway,
)
