/*
 * Receives taps on the map as DropInView sorts them: a tap on a building wins over a venue, and
 * only a tap on neither gives a coordinate.
 */
package com.bramerel.dropin.core.event

import com.bramerel.dropin.core.beans.Coordinate

/**
 * Taps on the map: on a POI, a venue, a building, or elsewhere.
 */
interface MapEventListener {
    fun onPoiClick(poiId: String)
    fun onVenueClick(venueId: String)
    fun onBuildingClick(buildingId: String)
    fun onMapClick(location: Coordinate)
}
