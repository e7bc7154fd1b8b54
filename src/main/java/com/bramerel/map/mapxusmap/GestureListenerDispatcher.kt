/*
 * Keeps three listener lists for taps, long presses and place taps, and passes each event to its
 * list in registration order.
 */
package com.bramerel.map.mapxusmap

import com.bramerel.map.mapxusmap.api.map.BramerelMap
import com.bramerel.map.mapxusmap.api.map.model.IndoorBuilding
import com.bramerel.map.mapxusmap.api.map.model.LatLng
import com.bramerel.map.mapxusmap.api.map.model.Poi
import com.bramerel.map.mapxusmap.api.map.model.Venue
import com.bramerel.map.mapxusmap.api.services.model.building.FloorInfo
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Hands taps, long presses and place taps to the listeners registered for them.
 */
class GestureListenerDispatcher {

    /**
     * Each list is a CopyOnWriteArrayList, so dispatch runs over a snapshot. Listeners may add or
     * remove themselves during a call, and such changes apply from the next event.
     */
    private val mapClickedListeners = CopyOnWriteArrayList<BramerelMap.OnMapClickedListener>()
    private val mapLongClickedListeners = CopyOnWriteArrayList<BramerelMap.OnMapLongClickedListener>()
    private val indoorPoiClickListeners = CopyOnWriteArrayList<BramerelMap.OnIndoorPoiClickListener>()

    fun addMapClickedListener(listener: BramerelMap.OnMapClickedListener) {
        // addIfAbsent ignores a listener that is already present, so one registration means one
        // call per event.
        mapClickedListeners.addIfAbsent(listener)
    }

    fun removeMapClickedListener(listener: BramerelMap.OnMapClickedListener) {
        // Removing a listener that is absent leaves the list unchanged.
        mapClickedListeners.remove(listener)
    }

    fun addMapLongClickedListener(listener: BramerelMap.OnMapLongClickedListener) {
        mapLongClickedListeners.addIfAbsent(listener)
    }

    fun removeMapLongClickedListener(listener: BramerelMap.OnMapLongClickedListener) {
        mapLongClickedListeners.remove(listener)
    }

    fun addIndoorPoiClickListener(listener: BramerelMap.OnIndoorPoiClickListener) {
        indoorPoiClickListeners.addIfAbsent(listener)
    }

    fun removeIndoorPoiClickListener(listener: BramerelMap.OnIndoorPoiClickListener) {
        indoorPoiClickListeners.remove(listener)
    }

    /**
     * The point and the floor, building and venue found there go to every listener, and any of the
     * last three may be null.
     */
    fun dispatchMapClick(latLng: LatLng, floorInfo: FloorInfo?, building: IndoorBuilding?, venue: Venue?) {
        mapClickedListeners.forEach { it.onMapClick(latLng, floorInfo, building, venue) }
    }

    /**
     * Long presses go to their own list, separate from the taps in mapClickedListeners.
     */
    fun dispatchMapLongClick(latLng: LatLng, floorInfo: FloorInfo?, building: IndoorBuilding?, venue: Venue?) {
        mapLongClickedListeners.forEach { it.onMapLongClick(latLng, floorInfo, building, venue) }
    }

    /**
     * A null poi is passed on unchanged to every listener.
     */
    fun dispatchIndoorPoiClick(poi: Poi?) {
        indoorPoiClickListeners.forEach { it.onIndoorPoiClick(poi) }
    }
}
