/*
 * Plans and shows a route to a destination. RoutePlannerViewModel owns the plan: the start, the
 * mode and the routes found. The screen feeds it either the first location update or a place
 * picked by name. It draws the first route through RouteOverlay and cuts that line from a
 * positioning listener as the user walks. OneMapViewModel holds separate web page state, and while
 * that page is shown it replaces the whole screen. The local started flag switches the page from
 * the first route's summary to its steps.
 */
package com.bramerel.dropin.core.ui.screen.navigation

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import com.bramerel.dropin.R
import com.bramerel.dropin.core.beans.Coordinate
import com.bramerel.dropin.core.beans.DirectPoint
import com.bramerel.dropin.core.ui.component.TitleBox
import com.bramerel.dropin.core.ui.mainHorizontalPadding
import com.bramerel.dropin.core.ui.route.LocalDropInContext
import com.bramerel.dropin.core.ui.screen.search.ResultRow
import com.bramerel.dropin.core.ui.screen.search.SearchField
import com.bramerel.dropin.core.ui.component.SectionTitle
import com.bramerel.dropin.core.ui.screen.search.TextAction
import com.bramerel.dropin.core.ui.screen.web.WebContainerScreen
import com.bramerel.dropin.core.ui.theme.DropInTextStyles
import com.bramerel.dropin.core.ui.theme.DropInTheme
import com.bramerel.dropin.core.utils.getNameWithLocale
import com.bramerel.dropin.core.utils.toDirectPoint
import com.bramerel.dropin.core.viewmodel.OneMapViewModel
import com.bramerel.dropin.core.viewmodel.RoutePlannerViewModel
import com.bramerel.dropin.core.viewmodel.RouteStartUIState
import com.bramerel.dropin.core.viewmodel.core.NavigationThings
import com.bramerel.dropin.impl.DropInUISDKImpl
import com.bramerel.map.mapxusmap.overlay.navi.NavigationPathDto
import com.bramerel.map.mapxusmap.overlay.navi.RoadNetworkProjection
import com.bramerel.map.mapxusmap.overlay.navi.RouteShortener
import com.bramerel.map.mapxusmap.positioning.IndoorLocation
import com.bramerel.map.mapxusmap.positioning.IndoorLocationProvider
import kotlin.math.roundToInt
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import org.koin.androidx.compose.koinViewModel

/**
 * desPoint is where the route ends; currentVenueId is handed to the planner along with it.
 */
data class RouteNavigationRoute(val desPoint: DirectPoint, val currentVenueId: String)

/**
 * The route to desPoint: the start (the user's location once positioning gives one, or a place of
 * the venue chosen by name), the modes of config.navigationModes, the route painted on the map with
 * its length and time and shortened as the user walks along it, then its steps; "no route" when
 * none is found. A route that leaves the buildings can go on in the OneMap page
 * (config.showOneMap), whose "go inside" comes back to the steps and "back" to the route.
 */
@Composable
internal fun RouteNavigationScreen(route: RouteNavigationRoute) {
    val dropInContext = LocalDropInContext.current
    val config = dropInContext.config
    /**
     * Keyed by the route, so a new destination gets a fresh planner.
     */
    val planner: RoutePlannerViewModel = koinViewModel(key = route.toString())
    // (a key of its own: a view model stored under the planner's key would replace it)
    val oneMap: OneMapViewModel = koinViewModel(key = "OneMap $route")
    /**
     * The planner's flows: routes and current mode, the steps with the current step, the start,
     * the start candidates, and the load state.
     */
    val state by planner.uiState.collectAsState()
    val steps by planner.startState.collectAsState()
    val start by planner.startPoint.collectAsState()
    val candidates by planner.startCandidates.collectAsState()
    val event by planner.event.collectAsState()
    val oneMapState by oneMap.uiState.collectAsState()
    /**
     * Both are reset when the route changes, so a new destination starts with an empty start field
     * and shows the summary, not the steps.
     */
    var startText by remember(route) { mutableStateOf("") }
    var started by remember(route) { mutableStateOf(false) }
    val context = LocalContext.current
    /**
     * Runs once per route. It is cancelled when the route changes or the page leaves composition,
     * which also ends the wait for a location.
     */
    LaunchedEffect(route) {
        planner.init(route.desPoint, route.currentVenueId)
        // Dismisses any OneMap page left shown, so the route page comes first.
        oneMap.dismissOneMap()
        // the user's location is the start once positioning gives one, unless a place was chosen first
        val here = dropInContext.positioning.location.filterNotNull().first()
        // Checked after the wait, so a start picked by name during the wait is kept.
        if (planner.startPoint.value == null) {
            startText = context.getString(R.string.current_location)
            // The venue is the one among the map's venues whose building ids include the
            // location's building, or null when none does.
            val venueId = dropInContext.map.venues.values.find { here.building in it.venueBuildingIds }?.id
            planner.setStartPoint(
                DirectPoint(startText, Coordinate(here.latitude, here.longitude), here.building, here.floorInfo?.id, venueId, type = DirectPoint.Type.CurrentLocation)
            )
        }
    }
    /**
     * Remembered without a key, so one overlay serves every route this page shows; it is cleaned
     * only when the page leaves composition.
     */
    val overlay = remember { RouteOverlay(context, dropInContext.mapboxMap, dropInContext.map) }
    DisposableEffect(overlay) { onDispose { overlay.clean() } }
    /**
     * Only the first route found is drawn and followed.
     */
    val path = state.routes.firstOrNull()?.path
    /**
     * Draws again on each new list of routes, with the steps of the first entry of stepsByRoute.
     * path is null when the list is empty.
     */
    LaunchedEffect(state.routes) { overlay.show(path, state.stepsByRoute.values.firstOrNull().orEmpty()) }
    DisposableEffect(path) {
        // while the route is shown, the part behind the user goes as they walk along it; with
        // config.roadSnap each fix is snapped onto the route of its floor first, and one that
        // doesn't snap leaves the route as it is
        val navigationPath = path?.let { NavigationPathDto(it) }
        val shortener = navigationPath?.let { RouteShortener(it, it.pathDto, it.pathDto.indoorPoints) }
        val walked = object : IndoorLocationProvider.IndoorLocationProviderListener {
            override fun onIndoorLocationChange(indoorLocation: IndoorLocation) {
                // With roadSnap set, each return leaves onIndoorLocationChange, so nothing is cut
                // when there is no path or no projection. With roadSnap null, the raw location is
                // used.
                val at = config.roadSnap?.let { range ->
                    val key = NavigationPathDto.generateKeyUsingFloorId(indoorLocation.floorInfo?.id)
                    // The key picks the part of the route on the location's floor; range is
                    // config.roadSnap.
                    RoadNetworkProjection.getProjectedResult(navigationPath ?: return, indoorLocation, key, range) ?: return
                } ?: indoorLocation
                shortener?.cutFromTheLocationProjection(at, dropInContext.mapboxMap)
            }
        }
        // Added and removed together with the path, so each path's listener uses that path's own
        // shortener.
        dropInContext.positioning.addListener(walked)
        onDispose { dropInContext.positioning.removeListener(walked) }
    }

    /**
     * Both conditions are needed: the route page stays until showRoutes holds a result. The return
     * then skips the route page for this composition.
     */
    if (oneMapState.showOneMap && oneMapState.showRoutes != null) {
        // goInside also sets started, so leaving the web page lands on the step list rather than
        // the summary.
        WebContainerScreen(
            NavigationThings(config, oneMapState.startPoint, route.desPoint),
            goInside = {
                oneMap.dismissOneMap()
                started = true
            },
            backPress = { oneMap.dismissOneMap() }
        )
        return
    }
    Column(Modifier.verticalScroll(rememberScrollState())) {
        TitleBox(
            title = stringResource(R.string.route),
            subTitle = route.desPoint.name,
            onClosePress = { DropInUISDKImpl.navigationEventListener?.onClose(null) }
        )
        // Each text change updates the field and asks the planner for matching places, which come
        // back as candidates.
        SearchField(startText, stringResource(R.string.search_placeholder_from)) {
            startText = it
            planner.searchStart(it)
        }
        candidates.forEach { poi ->
            ResultRow(poi.getNameWithLocale(), poi.floor) {
                // The picked place's name replaces the typed text.
                startText = poi.getNameWithLocale()
                planner.setStartPoint(poi.toDirectPoint())
            }
        }
        Row(
            Modifier
                .horizontalScroll(rememberScrollState())
                .padding(horizontal = mainHorizontalPadding, vertical = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // One chip per configured mode; the selected one is the mode equal to the planner's
            // current vehicle.
            config.navigationModes.forEach { mode ->
                val selected = mode.mode == state.currentVehicle
                // A tap only asks the planner for the mode; the highlight moves when
                // state.currentVehicle changes.
                Row(
                    Modifier
                        .clip(DropInTheme.shapes.buttonShape)
                        .background(if (selected) DropInTheme.colors.floorSelectorCurrentColor else DropInTheme.colors.chipColor)
                        .clickable(role = Role.Button) { planner.selectMode(mode) }
                        .padding(horizontal = 12.dp, vertical = 6.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Decorative icon, with no content description.
                    Image(painterResource(mode.icon), contentDescription = null, modifier = Modifier.size(20.dp))
                    Text(
                        mode.getNameWithLocale(),
                        color = if (selected) DropInTheme.colors.floorSelectorCurrentTextColor else DropInTheme.colors.chipTextColor,
                        style = DropInTheme.textStyles.footnote(DropInTextStyles.Weight.Bold)
                    )
                }
            }
        }
        val planned = state.routes.firstOrNull()
        // The branches are checked in order. Steps need a route and started; the summary needs
        // only a route. The no-route text needs a start and no running load, so nothing shows
        // while the start is unknown or a plan is loading.
        when {
            planned != null && started -> steps.stepList.forEachIndexed { index, step ->
                StepRow(step, index == steps.instructionIndex) {
                    // Selecting a step also moves the map to its floor when it has one.
                    planner.selectStep(index)
                    step.floorId?.let { dropInContext.map.selectFloorById(it) }
                }
            }
            planned != null -> {
                // Whole minutes, at least 1: 45 seconds gives 0, shown as 1 minute, and 150
                // seconds gives 2.
                val minutes = planned.duration.inWholeMinutes.toInt().coerceAtLeast(1)
                // The distance is rounded to the nearest whole number, so 12.5 shows as 13.
                TitleBox(title = pluralStringResource(R.plurals.minutes, minutes, minutes), distance = planned.distance.roundToInt(), bottomMargin = 8.dp)
                TextAction(stringResource(R.string.start_navigation)) { started = true }
                if (state.canEnterOneMap) {
                    TextAction(stringResource(R.string.route_go_one_map)) {
                        // The current vehicle must be one of config.navigationModes, as first
                        // throws when no mode matches.
                        val mode = config.navigationModes.first { it.mode == state.currentVehicle }
                        // Requests the route with no waypoints and then shows the page. The page
                        // only replaces this one once showRoutes is set.
                        oneMap.requestIndoorRoutePath(config.maximumRouteDistance, start!!, route.desPoint, emptyList(), mode)
                        oneMap.showOneMap()
                    }
                }
            }
            start != null && !event.isLoading -> {
                SectionTitle(config.noRouteTitle?.nameWithLocale ?: stringResource(R.string.no_route_text))
                Text(
                    config.noRouteContent?.nameWithLocale ?: stringResource(R.string.no_route_subtext),
                    color = DropInTheme.colors.commonTextColor,
                    style = DropInTheme.textStyles.footnote(DropInTextStyles.Weight.Regular),
                    modifier = Modifier.padding(horizontal = mainHorizontalPadding)
                )
            }
        }
    }
}

/**
 * One step of the route: its icon, description and building name. The current step is highlighted
 * with the chip colour, and a tap runs onClick.
 */
@Composable
private fun StepRow(step: RouteStartUIState.Step, current: Boolean, onClick: () -> Unit) {
    Row(
        Modifier
            .clickable(role = Role.Button, onClick = onClick)
            .background(if (current) DropInTheme.colors.chipColor else DropInTheme.colors.bottomSheetBgColor)
            .padding(horizontal = mainHorizontalPadding, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Decorative icon, with no content description.
        Image(painterResource(step.iconRes), contentDescription = null, modifier = Modifier.size(24.dp))
        Column {
            Text(step.description, color = DropInTheme.colors.titleTextColor, style = DropInTheme.textStyles.subHeadline(DropInTextStyles.Weight.Regular))
            Text(step.buildingName, color = DropInTheme.colors.subTitleTextColor, style = DropInTheme.textStyles.footnote(DropInTextStyles.Weight.Regular))
        }
    }
}
