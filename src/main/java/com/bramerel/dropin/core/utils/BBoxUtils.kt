/*
 * Formats a bounding box as a comma-separated, longitude-first string for a request parameter.
 */
package com.bramerel.dropin.core.utils

import com.bramerel.map.mapxusmap.api.services.model.Bbox

object BBoxUtils {
    /**
     * The bbox parameter of the map data server: "minLon,minLat,maxLon,maxLat".
     */
    fun generateBBoxString(bbox: Bbox): String = "${bbox.minLon},${bbox.minLat},${bbox.maxLon},${bbox.maxLat}"
}
