package com.bramerel.map.mapxusmap.positioning

import android.location.Location
import com.bramerel.map.mapxusmap.api.services.model.building.FloorInfo

/**
 * A location fix together with the building and floor it was taken in (both null outdoors).
 */
class IndoorLocation(
    var building: String?,
    var floorInfo: FloorInfo?,
    location: Location
) : Location(location)
