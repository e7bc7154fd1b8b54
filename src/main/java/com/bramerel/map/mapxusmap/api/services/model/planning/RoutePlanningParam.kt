package com.bramerel.map.mapxusmap.api.services.model.planning

/**
 * A route request: from the start through the waypoints (in order) to the end. A point's floor id
 * is null outdoors. vehicle chooses how floors are changed: "foot" (stairs), "escalator", or
 * "wheelchair"/"liftonly" (elevator).
 */
data class RoutePlanningParam(
    val fromPoint: RoutePlanningPoint,
    val toPoint: RoutePlanningPoint,
    val waypoints: List<RoutePlanningPoint> = emptyList(),
    val vehicle: String = "foot"
)
