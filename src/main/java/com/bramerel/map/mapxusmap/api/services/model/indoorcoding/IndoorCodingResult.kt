/*
 * Groups building, floor and venue info into one immutable value for an indoor coding result, with
 * none of the three allowed to be null.
 */
package com.bramerel.map.mapxusmap.api.services.model.indoorcoding

import com.bramerel.map.mapxusmap.api.services.model.building.FloorInfo
import com.bramerel.map.mapxusmap.api.services.model.building.IndoorBuildingInfo
import com.bramerel.map.mapxusmap.api.services.model.venue.VenueInfo

data class IndoorCodingResult(
    val building: IndoorBuildingInfo,
    val floor: FloorInfo,
    val venue: VenueInfo
)
