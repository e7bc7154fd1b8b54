/*
 * Holds one drawn stretch of a route: its location ids, a colour type, the turning types at its
 * two ends and its points in order. FeatureUtils reads the points, key, lineColorType and the two
 * turning types to build line and end-point features.
 */
package com.bramerel.map.mapxusmap.overlay.route

import com.mapbox.mapboxsdk.geometry.LatLng

data class Paragraph(
        var key: String? = null,
        var lineColorType: Int? = null,
        var venueId: String? = null,
        var buildingId: String? = null,
        var floorId: String? = null,
        var ordinal: String? = null,
        var startPointType: ParagraphTurningType? = null,
        var endPointType: ParagraphTurningType? = null,
        var points: MutableList<LatLng> = mutableListOf()
) {

    /**
     * Each of these setters returns this paragraph, so Java callers can chain them in one
     * expression.
     */
    @Deprecated("java method")
    fun setKey(key: String?) = apply { this.key = key }

    @Deprecated("java method")
    fun setBuildingId(buildingId: String?) = apply { this.buildingId = buildingId }

    @Deprecated("java method")
    fun setFloorId(floorId: String?) = apply { this.floorId = floorId }

    @Deprecated("java method")
    fun setStartPointType(startPointType: ParagraphTurningType?) = apply { this.startPointType = startPointType }

    @Deprecated("java method")
    fun setEndPointType(endPointType: ParagraphTurningType?) = apply { this.endPointType = endPointType }

    /**
     * The points are copied into a new mutable list, so later changes to the caller's list do not
     * reach this paragraph.
     */
    @Deprecated("java method")
    fun setPoints(points: List<LatLng>) = apply { this.points = points.toMutableList() }
}
