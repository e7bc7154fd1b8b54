/*
 * Declares the three tap results that a click handler reports: a place, a tap, or a long press,
 * the last two with where they landed.
 */
package com.bramerel.map.mapxusmap

import com.bramerel.map.mapxusmap.api.map.model.IndoorBuilding
import com.bramerel.map.mapxusmap.api.map.model.LatLng
import com.bramerel.map.mapxusmap.api.map.model.Poi
import com.bramerel.map.mapxusmap.api.map.model.Venue
import com.bramerel.map.mapxusmap.api.services.model.building.FloorInfo

/**
 * What [BramerelIndoorClickHandler] makes of a tap: a place of the selected floor, or a point with
 * the floor, building and venue found there.
 */
internal interface IndoorGestureDetectorListener {
    /**
     * The poi may be null.
     */
    fun onIndoorPoiClick(poi: Poi?)

    /**
     * Any of floorInfo, building and venue may be null, for example outside a building.
     */
    fun onMapClick(latLng: LatLng, floorInfo: FloorInfo?, building: IndoorBuilding?, venue: Venue?)

    fun onMapLongClick(latLng: LatLng, floorInfo: FloorInfo?, building: IndoorBuilding?, venue: Venue?)
}
