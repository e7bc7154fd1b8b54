/*
 * Keeps three listener lists for building, floor and building-collection events and calls each
 * list in registration order when its dispatch method runs.
 */
package com.bramerel.map.mapxusmap

import com.bramerel.map.mapxusmap.api.map.BramerelMap
import com.bramerel.map.mapxusmap.api.map.model.IndoorBuilding
import com.bramerel.map.mapxusmap.api.map.model.Venue
import com.bramerel.map.mapxusmap.api.services.model.building.FloorInfo
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Hands building, floor and building-collection changes to the listeners registered for them.
 */
class BuildingListenerDispatcher {

    /**
     * CopyOnWriteArrayList iterates over a snapshot, so a listener may add or remove listeners
     * during a dispatch without disturbing the loop. A listener added that way is first called on
     * the next dispatch.
     */
    private val buildingChangeListeners = CopyOnWriteArrayList<BramerelMap.OnBuildingChangeListener>()
    private val floorChangedListeners = CopyOnWriteArrayList<BramerelMap.OnFloorChangedListener>()
    private val collectionListeners = CopyOnWriteArrayList<BramerelMap.OnCentralBuildingCollectionChangeListener>()

    fun addBuildingChangeListener(listener: BramerelMap.OnBuildingChangeListener) {
        // addIfAbsent keeps a listener registered at most once, so adding it twice still gives one
        // call per event.
        buildingChangeListeners.addIfAbsent(listener)
    }

    fun removeBuildingChangeListener(listener: BramerelMap.OnBuildingChangeListener) {
        // Removing a listener that was never added does nothing.
        buildingChangeListeners.remove(listener)
    }

    fun addFloorChangedListener(listener: BramerelMap.OnFloorChangedListener) {
        floorChangedListeners.addIfAbsent(listener)
    }

    fun removeFloorChangedListener(listener: BramerelMap.OnFloorChangedListener) {
        floorChangedListeners.remove(listener)
    }

    fun addCentralBuildingCollectionChangeListener(listener: BramerelMap.OnCentralBuildingCollectionChangeListener) {
        collectionListeners.addIfAbsent(listener)
    }

    fun removeCentralBuildingCollectionChangeListener(listener: BramerelMap.OnCentralBuildingCollectionChangeListener) {
        collectionListeners.remove(listener)
    }

    /**
     * A null building is passed on to every listener unchanged.
     */
    fun dispatchBuildingChange(building: IndoorBuilding?) {
        buildingChangeListeners.forEach { it.onBuildingChange(building) }
    }

    /**
     * Listeners receive the venue, building and floor together, and any of them may be null.
     */
    fun dispatchFloorChange(venue: Venue?, building: IndoorBuilding?, floorInfo: FloorInfo?) {
        floorChangedListeners.forEach { it.onFloorChange(venue, building, floorInfo) }
    }

    /**
     * The list is handed to each listener as it is, with no copy made first.
     */
    fun dispatchBuildingCollectionChange(buildings: List<IndoorBuilding>) {
        collectionListeners.forEach { it.onCentralBuildingCollectionChange(buildings) }
    }
}
