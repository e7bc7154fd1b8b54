/*
 * Holds a coordinate pair plus a building and floor that may be null.
 */
package com.bramerel.dropin.core.beans

import com.bramerel.positioning.positioning.api.BramerelFloor

data class LocationInfo(
    val latitude: Double,
    val longitude: Double,
    val building: String?,
    val floorInfo: BramerelFloor?,
)
