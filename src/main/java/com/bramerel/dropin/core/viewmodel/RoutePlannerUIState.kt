/*
 * Immutable state for a route planner screen: visible and hidden route options, each wrapping a
 * PathDto with its duration and distance, plus per-path steps looked up by that same PathDto.
 */
package com.bramerel.dropin.core.viewmodel

import com.bramerel.dropin.api.DIConfig
import com.bramerel.dropin.core.beans.RealIndoorLatLng
import com.bramerel.map.mapxusmap.api.services.model.planning.PathDto
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * Every field has a default, so RoutePlannerUIState() gives the empty state, and changes are made
 * through copy().
 */
internal data class RoutePlannerUIState(
    val isIndoorDestination: Boolean = false,
    val currentVehicle: DIConfig.NavigationMode.Mode = DIConfig.NavigationMode.Mode.FOOT,
    val routes: List<Routes> = emptyList(),
    val invisibleRoutes: List<Routes> = emptyList(),
    val canEnterOneMap: Boolean = false,
    val stepsByRoute: Map<PathDto, List<Step>> = emptyMap(),
    val goWebNavigationUrl: String? = null
) {
    /**
     * Lookups into stepsByRoute use path as the key, so they depend on PathDto equality.
     */
    internal data class Routes(
        val path: PathDto,
        val selectedInfo: String? = null,
        val duration: Duration = 0.toDuration(DurationUnit.SECONDS),
        val distance: Double = 0.0
    )

    /**
     * floorId has no default, so every Step must be built with it, even when it is null.
     */
    internal data class Step(
        val sign: Int = Int.MAX_VALUE,
        val anchors: Pair<RealIndoorLatLng, RealIndoorLatLng>? = null,
        val floorId: String?,
        val targetFloor: String = ""
    )

}
