/*
 * Keeps one map's loaded venues and buildings keyed by id, together with the selected venue,
 * building and floor. The maps are returned as mutable, so callers fill them directly.
 * getSelectedBuilding looks up the stored building id when it is called and returns null when that
 * id is not in the building map.
 */
package com.bramerel.map.mapxusmap.model

import com.bramerel.map.mapxusmap.api.map.interfaces.IBramerelMap
import com.bramerel.map.mapxusmap.api.map.model.IndoorBuilding
import com.bramerel.map.mapxusmap.api.map.model.Venue
import com.bramerel.map.mapxusmap.api.services.model.building.FloorInfo

/**
 * What one map knows: the venues and buildings loaded so far (by id) and the current selection.
 */
class BramerelMapState {

    /**
     * LinkedHashMap keeps the order in which ids were first put; putting an existing id again
     * replaces the value without moving the id.
     */
    private val venueMap = LinkedHashMap<String, Venue>()
    private val buildingMap = LinkedHashMap<String, IndoorBuilding>()

    private var selectedVenueId: String? = null
    private var selectedBuildingId: String? = null
    private var selectedFloor: FloorInfo? = null

    /**
     * See [IBramerelMap.setFloorSwitchMode].
     */
    var floorSwitchMode = FLOOR_SWITCH_DEFAULT
        private set

    fun getVenueMap(): MutableMap<String, Venue> = venueMap

    fun getBuildingMap(): MutableMap<String, IndoorBuilding> = buildingMap

    fun getSelectedVenueId(): String? = selectedVenueId

    fun getSelectedBuildingId(): String? = selectedBuildingId

    fun getSelectedFloor(): FloorInfo? = selectedFloor

    fun getSelectedBuilding(): IndoorBuilding? = selectedBuildingId?.let { buildingMap[it] }

    fun setFloorSwitchMode(bramerelMap: IBramerelMap, floorSwitchMode: Int) {
        this.floorSwitchMode = floorSwitchMode
    }

    /**
     * A building and floor (or nothing) become the selection; the venue is the building's.
     */
    fun select(venueId: String?, building: IndoorBuilding?, floor: FloorInfo?) {
        // Only the building's id is stored, so getSelectedBuilding returns whatever object the
        // building map holds for that id at the time of the call. A null building clears the id,
        // while the venue and floor take exactly the values passed.
        selectedVenueId = venueId
        selectedBuildingId = building?.buildingId
        selectedFloor = floor
    }

    companion object {
        const val FLOOR_SWITCH_DEFAULT = 0
        const val FLOOR_SWITCH_BY_ORDINAL = 1
    }
}
