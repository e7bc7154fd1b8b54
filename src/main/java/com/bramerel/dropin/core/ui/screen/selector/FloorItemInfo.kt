package com.bramerel.dropin.core.ui.screen.selector

import com.bramerel.map.mapxusmap.api.map.model.IndoorBuilding
import com.bramerel.map.mapxusmap.api.services.model.building.FloorInfo

/**
 * One entry of the floor selector: a floor of a building on the map.
 */
data class FloorItemInfo(val building: IndoorBuilding, val floor: FloorInfo)
