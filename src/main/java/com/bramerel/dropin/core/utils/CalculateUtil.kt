/*
 * Relates a RoutePlanningPoint to a bounding box: the Mapbox distance to the box's center for two
 * Bbox types, and an inclusive containment test.
 */
package com.bramerel.dropin.core.utils

import com.mapbox.mapboxsdk.geometry.LatLng
import com.bramerel.map.mapxusmap.api.services.model.Bbox
import com.bramerel.map.mapxusmap.api.services.model.planning.RoutePlanningPoint

fun RoutePlanningPoint.distanceTo(bbox: Bbox): Double {
    // The center is the plain average of the edges; for latitudes 10 to 20 it is 15.
    return LatLng(lat, lon).distanceTo(LatLng((bbox.maxLat + bbox.minLat) / 2, (bbox.maxLon + bbox.minLon) / 2))
}

fun RoutePlanningPoint.distanceTo(bbox: com.bramerel.dropin.core.data.remote.model.Bbox): Double {
    return LatLng(lat, lon).distanceTo(LatLng((bbox.maxLat + bbox.minLat) / 2, (bbox.maxLon + bbox.minLon) / 2))
}

fun RoutePlanningPoint.isIn(bbox: com.bramerel.dropin.core.data.remote.model.Bbox): Boolean {
    // Points lying exactly on an edge count as inside.
    return bbox.minLat <= lat && lat <= bbox.maxLat && bbox.minLon <= lon && lon <= bbox.maxLon
}
