/*
 * Builds the map and the Compose bottom sheet in the constructor and wires up map taps, floor
 * changes and data loads; start then adds the style, camera bounds, locale and sheet content. The
 * navigation back stack drives the map: whenever the top route changes, select picks the venue,
 * building or floor that route names. A route whose target the map has not loaded yet is parked in
 * toSelect until onBuildingsLoaded tries it again. Positioning follows attachment to the window,
 * and each floor chosen on the map goes both to mapFloor for the screens and to positioning.
 */
package com.bramerel.dropin.core.ui

import android.Manifest
import android.content.Context
import android.widget.FrameLayout
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.unit.dp
import com.bramerel.dropin.api.DIConfig
import com.bramerel.dropin.api.interfaces.INaviController
import com.bramerel.dropin.core.beans.Coordinate
import com.bramerel.dropin.core.location.DropInPositioningProvider
import com.bramerel.dropin.core.ui.component.DropInBottomSheetState
import com.bramerel.dropin.core.ui.component.TriSectionBottomSheet
import com.bramerel.dropin.core.ui.route.CurrentScreen
import com.bramerel.dropin.core.ui.route.DropInContext
import com.bramerel.dropin.core.ui.route.LocalDropInContext
import com.bramerel.dropin.core.ui.route.NaviController
import com.bramerel.dropin.core.ui.screen.building.BuildingDetailRoute
import com.bramerel.dropin.core.ui.screen.poi.PoiDetailRoute
import com.bramerel.dropin.core.ui.screen.venue.VenueDetailRoute
import com.bramerel.dropin.core.ui.theme.BramerelDropInSDKTheme
import com.bramerel.dropin.core.utils.setLocale
import com.bramerel.dropin.impl.DropInUISDKImpl
import com.bramerel.dropin.os.ManifestResolver
import org.koin.core.context.GlobalContext
import com.bramerel.map.mapxusmap.BramerelCamera
import com.bramerel.map.mapxusmap.BramerelMapMapboxImpl
import com.bramerel.map.mapxusmap.BramerelSelector
import com.bramerel.map.mapxusmap.BuildingListenerDispatcher
import com.bramerel.map.mapxusmap.FollowUserModeController
import com.bramerel.map.mapxusmap.GestureListenerDispatcher
import com.bramerel.map.mapxusmap.IndoorStateListener
import com.bramerel.map.mapxusmap.MapDataController
import com.bramerel.map.mapxusmap.PointAnnotationManager
import com.bramerel.map.mapxusmap.UiSettingsController
import com.bramerel.map.mapxusmap.api.map.model.BramerelMapOptions
import com.bramerel.map.mapxusmap.api.map.model.IndoorBuilding
import com.bramerel.map.mapxusmap.api.map.model.Poi
import com.bramerel.map.mapxusmap.api.services.model.building.FloorInfo
import com.bramerel.map.mapxusmap.model.BramerelMapState
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory
import com.mapbox.mapboxsdk.geometry.LatLngBounds
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.MapboxMap

/**
 * The Drop-in UI: the map, and over it a bottom sheet that shows the current screen. Call
 * DISdk.init first, then [start]. Taps on the map go to the MapEventListener set through DISdk;
 * the venue, building and floor selected on the map follow the screen shown. While it is attached
 * and the location permissions are granted, positioning runs: the map shows and follows the user,
 * and a floor chosen on the map tells positioning the user's floor.
 */
class DropInView(context: Context) : FrameLayout(context) {
    /** Where the map goes. */
    private val mapContainer = FrameLayout(context)
    /**
     * Added after mapContainer, so it is drawn above the map.
     */
    private val bottomSheet = ComposeView(context)
    /**
     * Its back stack's last entry is both the screen shown and the route that select applies to
     * the map.
     */
    internal val naviController = NaviController()
    private val mapView = MapView(context)
    /**
     * Set in the getMapAsync callback.
     */
    private lateinit var mapboxMap: MapboxMap
    /**
     * One state object, shared by the selector and MapDataController, so both see the same venues
     * and buildings.
     */
    private val mapState = BramerelMapState()
    internal val map: BramerelMapMapboxImpl
    /**
     * The floor last chosen on the map, or null; screens read it through DropInContext.
     */
    private val mapFloor = mutableStateOf<FloorInfo?>(null)
    /**
     * Created together with the view, but started only on attach, and only when the permissions
     * are granted.
     */
    internal val positioning = DropInPositioningProvider(context)

    /** A route whose venue or building the map has not loaded yet: selected once it has. */
    private var toSelect: Any? = null

    /** The last place tapped on the map: the map knows its building and floor. */
    private var tappedPoi: Poi? = null

    init {
        // The order of addView sets the drawing order: map first, sheet on top.
        addView(mapContainer, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(bottomSheet, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        mapContainer.addView(mapView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        mapView.getMapAsync { mapboxMap = it }
        // masking the other sites lets a tap on any building's outline count as a tap on that building
        map = BramerelMapMapboxImpl(
            mapboxMap, mapView, UiSettingsController(), BramerelSelector(mapboxMap, mapState), mapState,
            BuildingListenerDispatcher(), GestureListenerDispatcher(), BramerelCamera(mapboxMap),
            PointAnnotationManager(mapView, mapboxMap), BramerelMapOptions(isMaskNonSelectedSite = true)
        )
        // The tapped POI is remembered, so that select can move to its floor when the POI page for
        // that same POI opens.
        map.addOnIndoorPoiClickListener { poi ->
            tappedPoi = poi
            // When no MapEventListener is set, the tap is recorded but reported nowhere.
            DropInUISDKImpl.mapEventListener?.onPoiClick(poi.id)
        }
        map.addOnMapClickedListener { latLng, _, building, venue ->
            val listener = DropInUISDKImpl.mapEventListener
            // A tap inside a building goes to onBuildingClick even when a venue is hit too; only a
            // tap on neither gives onMapClick with the coordinates.
            when {
                building != null -> listener?.onBuildingClick(building.buildingId)
                venue != null -> listener?.onVenueClick(venue.id)
                else -> listener?.onMapClick(Coordinate(latLng.latitude, latLng.longitude))
            }
        }
        // Every floor change is recorded, a null floor included, so screens see when no floor is
        // selected.
        map.addOnFloorChangedListener { _, building, floor ->
            mapFloor.value = floor
            // Positioning hears about a floor only when building and floor are both known;
            // changeFloor is itself ignored while positioning is stopped.
            if (building != null && floor != null) positioning.changeFloor(building.buildingId, floor)
        }
        // The map shows the user at whatever positioning dispatches.
        map.setLocationProvider(positioning)
        // tells when the map's data of the area in view has come
        MapDataController(mapView, mapboxMap, mapState, object : IndoorStateListener {
            // Only finished loads matter to this view; the other states are ignored.
            override fun onIndoorActivated() {}
            override fun onIndoorDeactivated() {}
            override fun onZoomChanged(zoom: Double) {}
            override fun onBuildingsLoaded(indoorBuildingList: List<IndoorBuilding>) {
                // Tries the parked route again. select clears toSelect first, so the route is
                // parked once more if its target is still missing.
                toSelect?.let { select(it) }
            }
        })
    }

    /**
     * Shows the UI of config. naviControllerCallback gets the controller that moves the UI between
     * its screens; the sheet shows the landing page until the first navigateTo.
     */
    fun start(config: DIConfig, naviControllerCallback: (INaviController) -> Unit) {
        // Set first, so screens and event handling read this config.
        DropInUISDKImpl.config = config
        // The renderer is attached only once the style has loaded.
        mapboxMap.setStyle(config.mapStyle) { map.attachRenderer(it) }
        // With bounds, the camera starts fitted to them without padding; without bounds it stays
        // where it is.
        config.restrictBounds?.run {
            mapboxMap.moveCamera(
                CameraUpdateFactory.newLatLngBounds(LatLngBounds.from(northeastLat, northeastLng, southwestLat, southwestLng), 0, 0, 0, 0)
            )
        }
        // The locale is set before the content is composed, so string resources come out in the
        // config's language.
        setLocale(context, config.language)
        // One context for every screen, through LocalDropInContext, carrying the same map, floor
        // state, positioning and MapboxMap as this view.
        val dropInContext = DropInContext(config, naviController, DropInBottomSheetState(), map, mapFloor, positioning, mapboxMap)
        // The SDK's peek height is read as a plain number and taken as dp.
        val peekHeight = DropInUISDKImpl.bottomSheetPeekHeight.dp
        bottomSheet.setContent {
            // Null while the back stack is empty, which is the landing page; select(null) matches
            // no branch and only clears toSelect.
            val route = naviController.backStack.lastOrNull()
            // Keyed on the route, so select runs once for each new top route and not on every
            // recomposition.
            LaunchedEffect(route) { select(route) }
            BramerelDropInSDKTheme(config) {
                CompositionLocalProvider(LocalDropInContext provides dropInContext) {
                    TriSectionBottomSheet(dropInContext.bottomSheetState, peekHeight) {
                        CurrentScreen(naviController)
                    }
                }
            }
        }
        // The controller is handed out only after the content is set.
        naviControllerCallback(naviController)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // BaseViewModel's check: both fine and coarse location granted
        val permissions: ManifestResolver = GlobalContext.get().get()
        // Without both permissions positioning never starts, and the map shows no user location.
        if (permissions.checkPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION) &&
            permissions.checkPermissionGranted(Manifest.permission.ACCESS_COARSE_LOCATION)
        ) {
            // Location display and follow mode are turned on before positioning starts, so the
            // first fix is already shown and followed.
            map.setLocationEnabled(true)
            map.setFollowUserMode(FollowUserModeController.FOLLOW_MODE_FOLLOW_USER)
            positioning.start()
        }
    }

    override fun onDetachedFromWindow() {
        // Stops on every detach; the next attach starts it again if the permissions still allow.
        positioning.stop()
        super.onDetachedFromWindow()
    }

    /**
     * Selects on the map what the route shows: the venue, the building (the camera stays when the
     * building was tapped), the floor of a place tapped on the map.
     */
    private fun select(route: Any?) {
        // Cleared first, so only a route that misses again stays parked, and a newer route always
        // replaces a parked one.
        toSelect = null
        // PoiDetailRoute selects a floor only when the last tapped POI is that route's POI; a POI
        // page opened from a list leaves the floor as it is.
        when (route) {
            is VenueDetailRoute ->
                if (route.venueId in map.venues) map.selectVenueById(route.venueId) else toSelect = route
            is BuildingDetailRoute ->
                if (route.buildingId in map.buildings) {
                    // Camera switching mode is used only when the route asks the camera to move; 0
                    // selects the building and leaves the camera where it is.
                    map.selectBuildingById(route.buildingId, if (route.moveCamera) BramerelSelector.SWITCHING_MODE_CAMERA else 0, null)
                } else toSelect = route
            is PoiDetailRoute -> tappedPoi?.takeIf { it.id == route.poiId }?.let { map.selectFloorById(it.floor, 0, null) }
        }
    }
}
