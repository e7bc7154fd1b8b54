/*
 * Holds the layer ids a painted route uses and its default line width, both exposed to Java as
 * static fields through @JvmField.
 */
package com.bramerel.map.mapxusmap.overlay.constant

import com.mapbox.mapboxsdk.style.expressions.Expression

/**
 * The width interpolates linearly between the stops and is clamped outside them. At zoom 18.5,
 * halfway between 15 and 22, it is 3 + 0.5 × 7 = 6.5 px; below zoom 15 it stays 3 and above 22 it
 * stays 10.
 */
object WalkRouteOverlayConstants {

    /**
     * The ids of the layers a route is painted with (see LayerSourceProvider).
     */
    @JvmField
    val WALK_OVERLAY_LAYERS = arrayOf(
        "bramerel-route-waypoint-layer",
        "maphive-route-indoor-start-layer",
        "maphive-route-indoor-end-layer",
        "maphive-route-indoor-connector-layer",
        "maphive-route-indoor-arrow-layer",
        "maphive-route-indoor-line-layer",
        "maphive-route-indoor-start-supplement-line-layer",
        "maphive-route-indoor-end-supplement-line-layer",
        "route-waypoint-supplement-line-layer"
    )

    /**
     * Route line width growing with the zoom: 3 px at zoom 15, 10 px at zoom 22.
     */
    @JvmField
    val DEFAULT_ROUTE_LINE_WIDTH_EXPRESSION: Expression = Expression.interpolate(
        Expression.linear(), Expression.zoom(),
        Expression.stop(15, 3f),
        Expression.stop(22, 10f)
    )
}
