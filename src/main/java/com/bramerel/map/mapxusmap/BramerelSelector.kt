/*
 * Keeps the selected venue, building and floor in BramerelMapState and notifies one
 * FloorSelectedListener. updateBuildings and refreshSelection let the building under the view
 * centre take the selection at indoor zoom. selectVenue, selectBuilding and selectFloor resolve
 * ids against the loaded maps, pick a floor with defaultFloor, and pass through select, which
 * writes the state and notifies only when something changed. Camera moves happen only in switching
 * mode 1 and only when the target has a bbox.
 */
package com.bramerel.map.mapxusmap

import android.util.Log
import androidx.core.graphics.Insets
import com.bramerel.map.mapxusmap.api.map.model.IndoorBuilding
import com.bramerel.map.mapxusmap.api.services.model.Bbox
import com.bramerel.map.mapxusmap.api.services.model.building.FloorInfo
import com.bramerel.map.mapxusmap.model.BramerelMapState
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory
import com.mapbox.mapboxsdk.geometry.LatLngBounds
import com.mapbox.mapboxsdk.maps.MapboxMap

/**
 * Selects venues, buildings and floors among those loaded into the [BramerelMapState] and tells
 * the [FloorSelectedListener] of each change. Unknown ids change nothing. Switching mode 1 moves
 * the camera onto what is selected (keeping the padding free), 0 leaves the camera.
 */
class BramerelSelector(private val mapboxMap: MapboxMap, private val bramerelMapState: BramerelMapState) {

    /**
     * Only one listener is held at a time, and setting another replaces it.
     */
    private var floorSelectedListener: FloorSelectedListener? = null
    /**
     * Starts true, so refreshSelection acts until auto switch is turned off.
     */
    private var autoSwitch = true
    /**
     * The whole list is replaced by each updateBuildings call. refreshSelection looks only at
     * these buildings, not at everything in the state.
     */
    private var buildings: List<IndoorBuilding> = emptyList()

    fun setOnFloorSelectedListener(listener: FloorSelectedListener?) {
        floorSelectedListener = listener
    }

    fun setAutoSwitch(autoSwitch: Boolean) {
        this.autoSwitch = autoSwitch
    }

    /**
     * The buildings now around the view; with auto switch on, the selection follows them.
     */
    fun updateBuildings(indoorBuildings: List<IndoorBuilding>) {
        buildings = indoorBuildings
        refreshSelection()
    }

    /**
     * With auto switch on and at indoor zoom, selects the building under the centre of the view
     * (of several, the one whose label centre is nearest). Nothing changes where no building is.
     */
    fun refreshSelection() {
        // It returns early when the camera has no target, when auto switch is off, or when zoom is
        // below MapConstants.indoorZoomThreshold.
        val camera = mapboxMap.cameraPosition
        val target = camera.target ?: return
        if (!autoSwitch || camera.zoom < MapConstants.indoorZoomThreshold) return
        // Only buildings whose bbox contains the target qualify, and a null bbox never does. Among
        // them, the nearest label centre wins, measured with Mapbox distanceTo, and buildings
        // without a label centre rank last. For example, with labels 40 m and 120 m away, the 40 m
        // building is chosen.
        val central = buildings.filter { it.bbox?.contains(target.latitude, target.longitude) == true }
            .minByOrNull { building ->
                building.labelCenter?.let { target.distanceTo(com.mapbox.mapboxsdk.geometry.LatLng(it.latitude, it.longitude)) }
                    ?: Double.MAX_VALUE
            } ?: return
        if (central.buildingId != bramerelMapState.getSelectedBuildingId()) {
            // The floor id is null, so the building's default floor is taken. The default
            // switching mode 0 leaves the camera where it is.
            selectBuilding(central.buildingId, null)
        }
    }

    /**
     * Selects the venue with its default building (or its first loaded one) on that building's
     * default floor.
     */
    fun selectVenue(venueId: String, switchingMode: Int, cameraPadding: Insets?) {
        // If the venue is unknown, the call logs and returns before anything is selected or moved.
        val venue = bramerelMapState.getVenueMap()[venueId] ?: return unknown("venue", venueId)
        val buildingMap = bramerelMapState.getBuildingMap()
        // This takes the default display building if it is loaded, otherwise the first loaded id
        // in venueBuildingIds. If neither exists, the venue is selected with no building and no
        // floor.
        val building = venue.defaultDisplayBuildingId?.let { buildingMap[it] }
            ?: venue.venueBuildingIds.firstNotNullOfOrNull { buildingMap[it] }
        select(venueId, building, building?.let { defaultFloor(it) })
        // The camera frames the venue's bbox, not the bbox of the chosen building.
        moveCamera(venue.bbox, switchingMode, cameraPadding)
    }

    /**
     * Selects the building on the given floor, or on its default floor when the floor is not
     * one of its own. A null building clears the selection.
     */
    @JvmOverloads
    fun selectBuilding(buildingId: String?, floorId: String?, switchingMode: Int = 0, cameraPadding: Insets? = null) {
        // Clearing sets venue, building and floor to null, and the listener gets nulls if anything
        // was selected before.
        if (buildingId == null) {
            select(null, null, null)
            return
        }
        val building = bramerelMapState.getBuildingMap()[buildingId] ?: return unknown("building", buildingId)
        // A floorId that is null or not among this building's floors falls back to defaultFloor.
        // The venue is taken from the building itself.
        select(building.venueId, building, building.floors.firstOrNull { it.id == floorId } ?: defaultFloor(building))
        moveCamera(building.bbox, switchingMode, cameraPadding)
    }

    fun selectFloor(floorId: String, switchingMode: Int, cameraPadding: Insets?) {
        // This scans every loaded building and takes the first in the map's iteration order that
        // holds the floor. The building and venue then follow from that floor.
        val building = bramerelMapState.getBuildingMap().values.firstOrNull { building -> building.floors.any { it.id == floorId } }
            ?: return unknown("floor", floorId)
        selectBuilding(building.buildingId, floorId, switchingMode, cameraPadding)
    }

    /**
     * By floor switch mode: the floor of the current ordinal, else the building's default floor,
     * else its first.
     */
    private fun defaultFloor(building: IndoorBuilding): FloorInfo? {
        val current = bramerelMapState.getSelectedFloor()
        // In ordinal mode the currently selected floor may belong to another building. For
        // example, when the selection is on ordinal 2 of building A, selecting building B lands on
        // B's ordinal-2 floor if B has one.
        if (bramerelMapState.floorSwitchMode == BramerelMapState.FLOOR_SWITCH_BY_ORDINAL && current != null) {
            building.floors.firstOrNull { it.ordinal == current.ordinal }?.let { return it }
        }
        // The result is null only when the building has no floors.
        return building.floors.firstOrNull { it.id == building.defaultDisplayFloorId } ?: building.floors.firstOrNull()
    }

    private fun select(venueId: String?, building: IndoorBuilding?, floor: FloorInfo?) {
        // Ids are compared, not objects, so a repeated selection of the same three changes nothing
        // and does not call the listener.
        if (venueId == bramerelMapState.getSelectedVenueId() &&
            building?.buildingId == bramerelMapState.getSelectedBuildingId() &&
            floor?.id == bramerelMapState.getSelectedFloor()?.id
        ) return
        // State is written before the listener runs, so a listener that reads the state sees the
        // new selection. The listener is told the building and floor, not the venue.
        bramerelMapState.select(venueId, building, floor)
        floorSelectedListener?.onFloorSelected(building, floor)
    }

    private fun moveCamera(bbox: Bbox?, switchingMode: Int, padding: Insets?) {
        // Mode 0, or any value other than 1, never moves the camera.
        if (bbox == null || switchingMode != SWITCHING_MODE_CAMERA) return
        val insets = padding ?: Insets.NONE
        // LatLngBounds.from takes north, east, south and west in that order. The insets become the
        // padding on each side, and null padding means zero.
        mapboxMap.animateCamera(
            CameraUpdateFactory.newLatLngBounds(
                LatLngBounds.from(bbox.maxLat, bbox.maxLon, bbox.minLat, bbox.minLon),
                insets.left, insets.top, insets.right, insets.bottom
            )
        )
    }

    /**
     * Both ranges are inclusive, so a point on the edge counts as inside.
     */
    private fun Bbox.contains(latitude: Double, longitude: Double) =
        latitude in minLat..maxLat && longitude in minLon..maxLon

    private fun unknown(kind: String, id: String) {
        // The caller returns right after this, so an unknown id leaves the selection and the
        // camera unchanged.
        Log.w(SelectorTags.selectorTag, "no $kind $id among the loaded ones")
    }

    companion object {
        /**
         * This is the switching-mode value that makes select calls frame their bbox.
         */
        const val SWITCHING_MODE_CAMERA = 1
    }
}
