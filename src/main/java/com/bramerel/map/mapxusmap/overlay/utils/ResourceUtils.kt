package com.bramerel.map.mapxusmap.overlay.utils

/**
 * Index 2 gives "waypoint-marker-2".
 */
fun getWaypointIconWithIndex(index: Int): String {
    return "waypoint-marker-$index"
}
