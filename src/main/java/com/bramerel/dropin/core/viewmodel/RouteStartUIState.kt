/*
 * Holds an immutable snapshot of route-guidance screen state: a list of steps, four integer
 * positions, an optional current step and a completion flag. Updates go through the data class's
 * copy, which yields a new snapshot.
 */
package com.bramerel.dropin.core.viewmodel

import com.bramerel.dropin.core.beans.RealIndoorLatLng
import com.bramerel.map.mapxusmap.api.map.model.LatLng

data class RouteStartUIState(
    val stepList: List<Step> = emptyList(),
    val doneIndex: Int = 0,
    val userIndex: Int = 0,
    val instructionIndex: Int = 0,
    val currentWayPointIndex: Int = 0,
    val currentStep: Step? = null,
    val isComplete: Boolean = false
) {

    /**
     * Step defaults mark missing values: waypointDistance is NaN, so test it with isNaN(), because
     * NaN never equals itself; sign defaults to Int.MAX_VALUE.
     */
    data class Step(
        val iconRes: Int,
        val description: String,
        val buildingName: String,
        val latLng: LatLng,
        val desName: String,
        val floorId: String? = null,
        val venueId: String? = null,
        val buildingId: String? = null,
        val isHeadingWayPoint: Boolean = false,
        val isWaypoint: Boolean = false,
        val wayPoint: WayPoint? = null,
        val waypointDistance: Double = Double.NaN,
        val sign: Int = Int.MAX_VALUE,
        val anchors: Pair<RealIndoorLatLng, RealIndoorLatLng>? = null,
        val targetFloor: String = ""
    )
}
