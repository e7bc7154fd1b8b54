/*
 * Adapts a Mapbox map and its view to the IBramerelMap interface, mostly by passing calls to the
 * selector, the shared map state, the listener dispatchers, the camera, the point annotation
 * manager and an optional follow-user controller. Indoor data events come in through
 * rendererListener, and clicks come in through poiClickListener. Both can change the selection on
 * bramerelSelector, which reports back through selectorListener; that listener redraws the indoor
 * renderer and notifies the building and floor listeners. The renderer is created only by
 * attachRenderer(style). Anything that reaches updateIndoorRenderer or the renderer getters before
 * the first attach throws, because the field is lateinit. detachRenderer keeps the outdoor-hiding
 * and masking flags so that the next attach rebuilds the renderer with them.
 */
package com.bramerel.map.mapxusmap

import android.Manifest
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.graphics.Insets

import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.Style
import com.bramerel.map.mapxusmap.api.map.BramerelMap
import com.bramerel.map.mapxusmap.api.map.BramerelMapContext
import com.bramerel.map.mapxusmap.api.map.interfaces.IBramerelMap
import com.bramerel.map.mapxusmap.api.map.interfaces.IUiSettings
import com.bramerel.map.mapxusmap.api.map.model.BuildingBorderStyle
import com.bramerel.map.mapxusmap.api.map.model.CameraPosition
import com.bramerel.map.mapxusmap.api.map.model.IndoorBuilding
import com.bramerel.map.mapxusmap.api.map.model.LatLng
import com.bramerel.map.mapxusmap.api.map.model.BramerelMapOptions
import com.bramerel.map.mapxusmap.api.map.model.BramerelPointAnnotationOptions
import com.bramerel.map.mapxusmap.api.map.model.Poi
import com.bramerel.map.mapxusmap.api.map.model.Venue
import com.bramerel.map.mapxusmap.api.map.model.overlay.BramerelPointAnnotation
import com.bramerel.map.mapxusmap.api.services.model.building.FloorInfo
import com.bramerel.map.mapxusmap.model.BramerelMapState
import com.bramerel.map.mapxusmap.positioning.IndoorLocationProvider

/**
 * Implementation of [IBramerelMap] using Mapbox GL. See definition for full interface description.
 */
class BramerelMapMapboxImpl(
    private val mapboxMap: MapboxMap,
    private val mapView: MapView,
    private val uiSetting: UiSettingsController,
    private val bramerelSelector: BramerelSelector,
    private val bramerelMapState: BramerelMapState,
    private val mapBuildingListenerDispatcher: BuildingListenerDispatcher,
    private val mapGestureListenerDispatcher: GestureListenerDispatcher,
    private val bramerelCamera: BramerelCamera,
    private val bramerelPointAnnotationManager: PointAnnotationManager,
    private val bramerelMapOptions: BramerelMapOptions
) : IBramerelMap {

    companion object {
        private const val TAG = "BramerelMapMapboxImpl"
    }

    /**
     * Stays null until setLocationProvider is first called, so until then every follow-user call
     * is a no-op and getFollowUserMode returns 0.
     */
    private var followUserModeController: FollowUserModeController? = null
    /**
     * Gates only whether a tap at indoor zoom changes the selected building; click listeners are
     * dispatched either way.
     */
    private var buildingGestureEnabled = true

    private val selectorListener =
        object : FloorSelectedListener {
            // The order is: redraw the renderer, restart follow mode, then notify building
            // listeners and then floor listeners. The venue is found by scanning the venue map for
            // a matching id, so it is null when nothing matches.
            override fun onFloorSelected(building: IndoorBuilding?, info: FloorInfo?) {
                updateIndoorRenderer(building?.venueId, building?.buildingId, info)
                restartFollowUserMode()
                mapBuildingListenerDispatcher.dispatchBuildingChange(building)
                val venue = bramerelMapState.getVenueMap().values.firstOrNull { it.id == building?.venueId }
                mapBuildingListenerDispatcher.dispatchFloorChange(venue, building, info)
            }
        }

    /**
     * Replaced by each attachRenderer call; reading it before the first attach throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mapIndoorRenderer: MapIndoorRenderer

    /**
     * True from attachRenderer until detachRenderer, so a renderer is released only once and only
     * when one was attached.
     */
    private var rendererAttached = false

    /**
     * Holds the outdoor-hiding flag between a detach and the next attach; it starts false.
     */
    private var hiddenOutdoor = false

    /**
     * Seeded from the map options in the second init block, then overwritten by each
     * detachRenderer with the renderer's live value.
     */
    private var maskNonSelectedSite = false

    /**
     * Receives indoor data and zoom events from the MapDataController built below.
     */
    private val rendererListener = object : IndoorStateListener {
        override fun onIndoorActivated() {
        }

        // The building list is copied before the selection refresh, so collection listeners get
        // the buildings as they stood when indoor mode ended.
        override fun onIndoorDeactivated() {
            val indoorBuildings = bramerelMapState.getBuildingMap().values.toList()
            bramerelSelector.refreshSelection()
            drawSelection()
            mapBuildingListenerDispatcher.dispatchBuildingCollectionChange(indoorBuildings)
        }

        // The selector is given the new buildings first, so its selection can take them into
        // account before the redraw reads the state.
        override fun onBuildingsLoaded(indoorBuildings: List<IndoorBuilding>) {
            bramerelSelector.updateBuildings(indoorBuildings)
            // what has loaded is drawn at once, with the selection as it now is
            drawSelection()
        }

        // Reads the selection from the shared state at call time, not from any event argument.
        private fun drawSelection() = updateIndoorRenderer(
            bramerelMapState.getSelectedVenueId(),
            bramerelMapState.getSelectedBuildingId(),
            bramerelMapState.getSelectedFloor()
        )

        // The renderer always gets the new zoom. The selection is cleared only when the zoom falls
        // below the indoor threshold while a building is selected, so repeated zoom events below
        // the threshold do not re-clear it.
        override fun onZoomChanged(zoom: Double) {
            mapIndoorRenderer.updateZoom(zoom)
            if (zoom < MapConstants.indoorZoomThreshold) {
                if (bramerelMapState.getSelectedBuilding() != null) {
                    // Zooming out below indoor level clears the selected building
                    bramerelSelector.selectBuilding(null, null)
                }
            }
        }
    }

    /**
     * Passed to BramerelIndoorClickHandler, which calls it for taps and long presses on the map.
     */
    private val poiClickListener = object : IndoorGestureDetectorListener {
        override fun onIndoorPoiClick(poi: Poi?) {
            // A POI tap selects the POI's building and floor only at indoor zoom with building
            // gestures on. The selection uses switching mode 0 and no padding, and the click is
            // dispatched in every case.
            if (cameraPosition.zoom >= MapConstants.indoorZoomThreshold && buildingGestureEnabled) {
                bramerelSelector.selectBuilding(
                    poi?.buildingId,
                    poi?.floor,
                    0,
                    Insets.NONE
                )
            }
            mapGestureListenerDispatcher.dispatchIndoorPoiClick(poi)
        }

        override fun onMapClick(
            latLng: LatLng,
            floorInfo: FloorInfo?,
            building: IndoorBuilding?,
            venue: Venue?
        ) {
            // A tap that falls outside any building passes a null building id, which selects no
            // building.
            if (cameraPosition.zoom >= MapConstants.indoorZoomThreshold && buildingGestureEnabled) {
                bramerelSelector.selectBuilding(
                    building?.buildingId,
                    floorInfo?.id,
                    0,
                    Insets.NONE
                )
            }
            mapGestureListenerDispatcher.dispatchMapClick(
                latLng, floorInfo, building, venue
            )
        }

        // Long presses never change the selection; they are only forwarded.
        override fun onMapLongClick(
            latLng: LatLng,
            floorInfo: FloorInfo?,
            building: IndoorBuilding?,
            venue: Venue?
        ) {
            mapGestureListenerDispatcher.dispatchMapLongClick(
                latLng, floorInfo, building, venue
            )
        }

    }

    /**
     * Border style changes can arrive before any renderer exists, so they are dropped until then.
     * attachRenderer later reads the current style straight from uiSetting.
     */
    private val borderStyleListener: (BuildingBorderStyle) -> Unit = { style ->
        if (::mapIndoorRenderer.isInitialized) {
            mapIndoorRenderer.setBorderStyle(style)
        }
    }

    /**
     * Property initializers and init blocks run in source order, so the annotation manager is
     * registered as a floor and building listener before the click handler and data controller
     * exist. onDestroy removes both registrations.
     */
    init {
        addOnFloorChangedListener(bramerelPointAnnotationManager)
        addOnBuildingChangeListener(bramerelPointAnnotationManager)
    }

    /**
     * The mask option from the map options also seeds the handler's indoor flag;
     * isMaskNonSelectedSite later updates both together.
     */
    private val indoorClickHandler = BramerelIndoorClickHandler(
        mapboxMap,
        bramerelMapState,
        poiClickListener,
        bramerelMapOptions.isMaskNonSelectedSite
    )

    /**
     * Must stay below rendererListener: initializers run top to bottom, and moving this line above
     * that property would pass an uninitialized listener.
     */
    private val mapDataController = MapDataController(
        mapView, mapboxMap, bramerelMapState, rendererListener
    )

    init {
        // From here on, every floor selection made by the selector goes through selectorListener.
        bramerelSelector.setOnFloorSelectedListener(selectorListener)

        uiSetting.addBorderStyleListener(borderStyleListener)

        maskNonSelectedSite = bramerelMapOptions.isMaskNonSelectedSite
    }


    /**
     * Returns the map held by the shared state directly rather than building a new one.
     */
    override fun getVenues(): MutableMap<String, Venue> = bramerelMapState.getVenueMap()

    override fun getBuildings(): MutableMap<String, IndoorBuilding> = bramerelMapState.getBuildingMap()

    override fun getCameraPosition(): CameraPosition = bramerelCamera.getCameraPosition()

    override fun addOnMapClickedListener(onMapClickedListener: BramerelMap.OnMapClickedListener) {
        mapGestureListenerDispatcher.addMapClickedListener(onMapClickedListener)
    }

    override fun removeOnMapClickedListener(onMapClickedListener: BramerelMap.OnMapClickedListener) {
        mapGestureListenerDispatcher.removeMapClickedListener(onMapClickedListener)
    }

    override fun addOnMapLongClickedListener(onMapLongClickedListener: BramerelMap.OnMapLongClickedListener) {
        mapGestureListenerDispatcher.addMapLongClickedListener(onMapLongClickedListener)
    }

    override fun removeOnMapLongClickedListener(onMapLongClickedListener: BramerelMap.OnMapLongClickedListener) {
        mapGestureListenerDispatcher.removeMapLongClickedListener(onMapLongClickedListener)
    }

    override fun addOnIndoorPoiClickListener(indoorPoiClickListener: BramerelMap.OnIndoorPoiClickListener) {
        mapGestureListenerDispatcher.addIndoorPoiClickListener(indoorPoiClickListener)
    }

    override fun removeOnIndoorPoiClickListener(indoorPoiClickListener: BramerelMap.OnIndoorPoiClickListener) {
        mapGestureListenerDispatcher.removeIndoorPoiClickListener(indoorPoiClickListener)
    }

    /**
     * Each single-argument selector uses the camera switching mode and no camera padding.
     */
    override fun selectVenueById(venueId: String) {
        selectVenueById(venueId, BramerelSelector.SWITCHING_MODE_CAMERA, null)
    }

    override fun selectBuildingById(buildingId: String) {
        selectBuildingById(buildingId, BramerelSelector.SWITCHING_MODE_CAMERA, null)
    }

    override fun selectFloorById(floorId: String) {
        selectFloorById(floorId, BramerelSelector.SWITCHING_MODE_CAMERA, null)
    }

    override fun getSelectedVenueId(): String? = bramerelMapState.getSelectedVenueId()

    override fun getSelectedBuildingId(): String? = bramerelMapState.getSelectedBuildingId()

    override fun getSelectedFloor(): FloorInfo? = bramerelMapState.getSelectedFloor()

    override fun addOnBuildingChangeListener(indoorBuildingChangeListener: BramerelMap.OnBuildingChangeListener) {
        mapBuildingListenerDispatcher.addBuildingChangeListener(indoorBuildingChangeListener)
    }

    override fun removeOnBuildingChangeListener(indoorBuildingChangeListener: BramerelMap.OnBuildingChangeListener) {
        mapBuildingListenerDispatcher.removeBuildingChangeListener(indoorBuildingChangeListener)
    }

    override fun addOnCentralBuildingCollectionChangeListener(
        onCentralBuildingCollectionChangeListener: BramerelMap.OnCentralBuildingCollectionChangeListener
    ) {
        mapBuildingListenerDispatcher.addCentralBuildingCollectionChangeListener(onCentralBuildingCollectionChangeListener)
    }

    override fun removeOnCentralBuildingCollectionChangeListener(
        onCentralBuildingCollectionChangeListener: BramerelMap.OnCentralBuildingCollectionChangeListener
    ) {
        mapBuildingListenerDispatcher.removeCentralBuildingCollectionChangeListener(
            onCentralBuildingCollectionChangeListener
        )
    }

    override fun addOnFloorChangedListener(indoorBuildingFloorChangedListener: BramerelMap.OnFloorChangedListener) {
        mapBuildingListenerDispatcher.addFloorChangedListener(indoorBuildingFloorChangedListener)
    }

    override fun removeOnFloorChangedListener(indoorBuildingFloorChangedListener: BramerelMap.OnFloorChangedListener) {
        mapBuildingListenerDispatcher.removeFloorChangedListener(
            indoorBuildingFloorChangedListener
        )
    }

    override fun getUiSettings(): IUiSettings = uiSetting

    /**
     * Turning auto switch on re-evaluates the selection at once, while turning it off keeps the
     * current selection as it is.
     */
    override fun setBuildingAutoSwitch(autoSwitch: Boolean) {
        bramerelSelector.setAutoSwitch(autoSwitch)
        if (autoSwitch) {
            bramerelSelector.refreshSelection()
        }
    }

    override fun selectVenueById(venueId: String, switchingMode: Int, cameraPadding: Insets?) {
        bramerelSelector.selectVenue(venueId, switchingMode, cameraPadding)
    }

    override fun selectBuildingById(buildingId: String, switchingMode: Int, cameraPadding: Insets?) {
        // Passing a null floor leaves the choice of floor to the selector.
        bramerelSelector.selectBuilding(buildingId, null, switchingMode, cameraPadding)
    }

    override fun selectFloorById(floorId: String, switchingMode: Int, cameraPadding: Insets?) {
        bramerelSelector.selectFloor(floorId, switchingMode, cameraPadding)
    }

    override fun setBuildingGestureSwitch(enable: Boolean) {
        buildingGestureEnabled = enable
    }

    /**
     * The renderer is redrawn only when a building is selected, so the new mode shows at once;
     * with no selection there is nothing to redraw.
     */
    override fun setFloorSwitchMode(floorSwitchMode: Int) {
        bramerelMapState.setFloorSwitchMode(this, floorSwitchMode)
        val indoorBuilding = bramerelMapState.getSelectedBuilding()
        if (indoorBuilding != null) {
            updateIndoorRenderer(
                indoorBuilding.venueId,
                indoorBuilding.buildingId,
                bramerelMapState.getSelectedFloor()
            )
        }
    }

    /**
     * Null ids become empty strings, so that a call with all nulls (as attachRenderer makes when
     * nothing is selected) gives the renderer an empty selection.
     */
    private fun updateIndoorRenderer(venueId: String?, buildingId: String?, info: FloorInfo?) {
        mapIndoorRenderer.updateSelection(
            venueId.orEmpty(), buildingId.orEmpty(), info
        )
    }

    /**
     * Reads the live value from the renderer, so it throws before the first attachRenderer call.
     */
    override fun isHiddenOutdoor(): Boolean = mapIndoorRenderer.isHiddenOutdoor()

    override fun setHiddenOutdoor(enable: Boolean) {
        mapIndoorRenderer.setHiddenOutdoor(enable, false)
    }

    /**
     * Sets both the renderer's masking and the click handler's indoorEnabled flag to the same
     * value.
     */
    override fun isMaskNonSelectedSite(enable: Boolean) {
        mapIndoorRenderer.setMaskNonSelectedSite(enable)
        indoorClickHandler.indoorEnabled = enable
    }

    /**
     * The first call creates the controller and later calls only swap its provider. Follow-mode
     * listeners added after creation therefore survive a provider change, but listeners added
     * before the first call were dropped by the safe calls.
     */
    override fun setLocationProvider(indoorLocationProvider: IndoorLocationProvider) {
        if (followUserModeController != null) {
            followUserModeController!!.setLocationProvider(indoorLocationProvider)
        } else {
            followUserModeController =
                FollowUserModeController(
                    this,
                    bramerelMapState,
                    indoorLocationProvider,
                    mapView,
                    mapboxMap
                )
        }
    }

    override fun setLocationEnabled(enable: Boolean) {
        followUserModeController?.setLocationEnabled(enable)
    }

    override fun addOnBramerelPointAnnotationClickListener(onBramerelPointAnnotationClickListener: BramerelMap.OnBramerelPointAnnotationClickListener) {
        bramerelPointAnnotationManager.addAnnotationClickListener(onBramerelPointAnnotationClickListener)
    }

    override fun removeOnBramerelPointAnnotationClickListener(onBramerelPointAnnotationClickListener: BramerelMap.OnBramerelPointAnnotationClickListener) {
        bramerelPointAnnotationManager.removeAnnotationClickListener(onBramerelPointAnnotationClickListener)
    }

    override fun addOnFollowUserModeChangedListener(listener: BramerelMap.OnFollowUserModeChangedListener) {
        followUserModeController?.addFollowUserModeChangedListener(listener)
    }

    override fun removeOnFollowUserModeChangedListener(listener: BramerelMap.OnFollowUserModeChangedListener) {
        followUserModeController?.removeFollowUserModeChangedListener(listener)
    }

    /**
     * Returns 0 when no location provider was ever set.
     */
    override fun getFollowUserMode(): Int = followUserModeController?.getFollowUserMode() ?: 0

    override fun setFollowUserMode(mode: Int) {
        followUserModeController?.setFollowUserMode(mode)
    }

    override fun addBramerelPointAnnotation(symbolMarkerOptions: BramerelPointAnnotationOptions): BramerelPointAnnotation =
        bramerelPointAnnotationManager.addAnnotation(symbolMarkerOptions)

    override fun addBramerelPointAnnotations(symbolMarkerOptionsList: List<BramerelPointAnnotationOptions>): List<BramerelPointAnnotation> =
        bramerelPointAnnotationManager.addAnnotations(symbolMarkerOptionsList)

    override fun getBramerelPointAnnotations(): List<BramerelPointAnnotation> =
        bramerelPointAnnotationManager.getAnnotations()

    override fun removeBramerelPointAnnotation(symbolMarker: BramerelPointAnnotation) {
        bramerelPointAnnotationManager.removeAnnotation(symbolMarker)
    }

    override fun hideBramerelPointAnnotation(bramerelPointAnnotation: BramerelPointAnnotation) {
        bramerelPointAnnotationManager.hideAnnotation(bramerelPointAnnotation)
    }

    override fun hideBramerelPointAnnotations(bramerelPointAnnotations: List<BramerelPointAnnotation>) {
        bramerelPointAnnotationManager.hideAnnotations(bramerelPointAnnotations)
    }

    override fun removeBramerelPointAnnotations() {
        bramerelPointAnnotationManager.removeAllAnnotations()
    }

    override fun showBramerelPointAnnotation(bramerelPointAnnotation: BramerelPointAnnotation) {
        bramerelPointAnnotationManager.showAnnotation(bramerelPointAnnotation)
    }

    override fun showBramerelPointAnnotations(bramerelPointAnnotations: List<BramerelPointAnnotation>) {
        bramerelPointAnnotationManager.showAnnotations(bramerelPointAnnotations)
    }

    /**
     * Location is switched off only when both fine and coarse location permissions are granted.
     */
    override fun onDestroy() {
        if (ActivityCompat.checkSelfPermission(
                BramerelMapContext.getContext(),
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                BramerelMapContext.getContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            followUserModeController?.setLocationEnabled(false)
        }
        // Unregistering comes before release, so the dispatchers no longer hold the annotation
        // manager once it is released.
        removeOnFloorChangedListener(bramerelPointAnnotationManager)
        removeOnBuildingChangeListener(bramerelPointAnnotationManager)
        bramerelPointAnnotationManager.release()
        // Clearing the selector listener stops later floor selections from reaching the renderer
        // after it is released.
        bramerelSelector.setOnFloorSelectedListener(null)
        // The flag keeps a never-attached or already-detached renderer from being touched; it is
        // reset either way.
        if (rendererAttached) mapIndoorRenderer.release()
        rendererAttached = false
        uiSetting.removeBorderStyleListener(borderStyleListener)
    }

    /**
     * Lifecycle calls reach the controller only while location is enabled.
     */
    override fun onResume() {
        followUserModeController?.takeIf { it.isLocationEnabled() }
            ?.onResume()
    }

    override fun onPause() {
        followUserModeController?.takeIf { it.isLocationEnabled() }
            ?.onPause()
    }

    /**
     * Called from selectorListener after each floor selection, and only while location is enabled.
     */
    fun restartFollowUserMode() {
        followUserModeController?.takeIf { it.isLocationEnabled() }
            ?.restart()
    }

    /**
     * The flags are read before release so the next attachRenderer rebuilds the renderer with the
     * same settings. Calling this when nothing is attached does nothing.
     */
    fun detachRenderer() {
        if (rendererAttached) {
            hiddenOutdoor = mapIndoorRenderer.isHiddenOutdoor()
            maskNonSelectedSite = mapIndoorRenderer.isMaskNonSelectedSite()
            mapIndoorRenderer.release()
            rendererAttached = false
        }
    }

    /**
     * Builds a new renderer for the given style with the current border style and the saved flags.
     * initialize runs before the first updateSelection, and the attached flag is set before
     * updateIndoorRenderer so that onDestroy and detachRenderer will release this renderer.
     */
    fun attachRenderer(style: Style) {
        mapIndoorRenderer = MapIndoorRenderer(
            style,
            bramerelMapState,
            uiSetting.getBuildingBorderStyle(),
            hiddenOutdoor,
            maskNonSelectedSite
        )
        mapIndoorRenderer.initialize()
        rendererAttached = true
        // Redraws the current selection on the new style. With no selected building, the renderer
        // instead gets empty ids and no floor.
        val currentIndoorBuilding = bramerelMapState.getSelectedBuilding()
        if (currentIndoorBuilding != null) {
            updateIndoorRenderer(
                currentIndoorBuilding.venueId,
                currentIndoorBuilding.buildingId,
                bramerelMapState.getSelectedFloor()
            )
        } else {
            updateIndoorRenderer(null, null, null)
        }
    }


}
