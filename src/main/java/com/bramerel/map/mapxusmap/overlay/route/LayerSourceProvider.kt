/*
 * Builds and manages the map layers that draw a walking route: start, end and waypoint markers,
 * connector icons, direction arrows, the route line and three dashed supplement lines. initLayer
 * creates all nine layer objects from a RoutePainterResource and keeps them in shared singleton
 * state. updateSource feeds GeoJSON into the sources those layers read, and addLayer stacks the
 * layers into a Style. changeLayerProperties and changeLayerOpacity restyle them, and clean
 * removes both layers and sources. initLayer must run before addLayer or changeLayerProperties,
 * because those read lateinit fields.
 */
package com.bramerel.map.mapxusmap.overlay.route

import android.util.Log
import com.mapbox.geojson.FeatureCollection
import com.mapbox.mapboxsdk.maps.Style
import com.mapbox.mapboxsdk.style.expressions.Expression
import com.mapbox.mapboxsdk.style.layers.Layer
import com.mapbox.mapboxsdk.style.layers.LineLayer
import com.mapbox.mapboxsdk.style.layers.Property
import com.mapbox.mapboxsdk.style.layers.PropertyFactory
import com.mapbox.mapboxsdk.style.layers.SymbolLayer
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource
import com.bramerel.map.mapxusmap.overlay.constant.WalkRouteOverlayConstants
import com.bramerel.map.mapxusmap.overlay.model.RoutePainterResource
import com.bramerel.map.mapxusmap.overlay.utils.PropertyUtils

/**
 * A singleton, so one set of route layers is shared by every caller in the process and each
 * initLayer call replaces it.
 */
object LayerSourceProvider {
    /**
     * These lateinit fields are all assigned together in initLayer; reading any of them earlier
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var routeStartLayer: SymbolLayer
    private lateinit var routeEndLayer: SymbolLayer
    private lateinit var routeIndoorArrowLayer: SymbolLayer
    private lateinit var routeWaypointLayer: SymbolLayer
    private lateinit var routeIndoorConnectorLayer: SymbolLayer

    private lateinit var routeIndoorLineLayer: LineLayer
    private lateinit var routeStartSupplementLineLayer: LineLayer
    private lateinit var routeEndSupplementLineLayer: LineLayer
    private lateinit var routeWaypointSupplementLineLayer: LineLayer

    /**
     * Creates fresh layer objects bound to fixed source ids, replacing any held before. The
     * waypoint and connector icons are read per feature from the "maphive-waypoint-icon" and
     * "maphive-connector-type-icon" properties, so features without them show no icon. Start and
     * end use fixed image names that the style must already hold. The arrow and line layers share
     * "maphive-route-line-source", so one source update moves both. The supplement lines get their
     * dash visibility and width through PropertyUtils.generatedSupplementProperties.
     */
    fun initLayer(routePainterResource: RoutePainterResource) {

        /**Route Indoor Location Waypoint Layer**/
        routeWaypointLayer =
            SymbolLayer("bramerel-route-waypoint-layer", "bramerel-route-waypoint-source").withProperties(
                PropertyFactory.iconImage(Expression.get("maphive-waypoint-icon")),
                PropertyFactory.iconAnchor(Property.ICON_ANCHOR_BOTTOM),
                PropertyFactory.iconSize(routePainterResource.waypointIconSize),
                PropertyFactory.iconAllowOverlap(true),
                PropertyFactory.iconIgnorePlacement(true),
                PropertyFactory.symbolSpacing(1f),
                PropertyFactory.visibility(if (routePainterResource.isAddWaypointIcon) Property.VISIBLE else Property.NONE),
            )
        /**Route Indoor Location Start Layer**/
        routeStartLayer =
            SymbolLayer("maphive-route-indoor-start-layer", "maphive-route-start-source").withProperties(
                PropertyFactory.iconImage("start-marker"),
                PropertyFactory.iconAnchor(Property.ICON_ANCHOR_BOTTOM),
                PropertyFactory.iconSize(routePainterResource.startEndIconSize),
                PropertyFactory.iconAllowOverlap(true),
                PropertyFactory.iconIgnorePlacement(true),
                PropertyFactory.symbolSpacing(1f)
            )

        /**Route Indoor Location End Layer**/
        routeEndLayer =
            SymbolLayer("maphive-route-indoor-end-layer", "maphive-route-end-source").withProperties(
                PropertyFactory.iconImage("end-marker"),
                PropertyFactory.iconAnchor(Property.ICON_ANCHOR_BOTTOM),
                PropertyFactory.iconSize(routePainterResource.startEndIconSize),
                PropertyFactory.iconAllowOverlap(true),
                PropertyFactory.iconIgnorePlacement(true),
                PropertyFactory.symbolSpacing(1f)
            )

        /**Route Indoor Location Connector Layer**/
        routeIndoorConnectorLayer =
            SymbolLayer("maphive-route-indoor-connector-layer", "maphive-route-connector-source").withProperties(
                PropertyFactory.iconSize(routePainterResource.connectorIconSize),
                PropertyFactory.iconAllowOverlap(true),
                PropertyFactory.iconIgnorePlacement(true),
                PropertyFactory.iconAnchor(Property.ICON_ANCHOR_BOTTOM),
                PropertyFactory.symbolSpacing(1f),
                PropertyFactory.iconImage(Expression.get("maphive-connector-type-icon"))
            )

        /**Route Indoor Location Arrow Layer**/
        routeIndoorArrowLayer =
            SymbolLayer("maphive-route-indoor-arrow-layer", "maphive-route-line-source").withProperties(
                PropertyFactory.iconImage("east-blue-arrow-01"),
                PropertyFactory.iconAllowOverlap(true),
                PropertyFactory.symbolPlacement(Property.SYMBOL_PLACEMENT_LINE),
                PropertyFactory.iconAnchor(Property.ICON_ANCHOR_CENTER),
                PropertyFactory.symbolSpacing(routePainterResource.arrowSymbolSpacing),
                PropertyFactory.iconSize(routePainterResource.lineSymbolSize)
            )

        /**Route Indoor Location Line Layer**/
        routeIndoorLineLayer =
            LineLayer("maphive-route-indoor-line-layer", "maphive-route-line-source").withProperties(
                PropertyFactory.lineWidth(routePainterResource.lineWidth),
                PropertyFactory.lineJoin(Property.LINE_JOIN_ROUND),
                PropertyFactory.lineCap(Property.LINE_CAP_ROUND),
                PropertyFactory.lineColor(
                    PropertyUtils.getLineColorExpression(
                        routePainterResource.indoorLineColor,
                        routePainterResource.outdoorLineColor,
                        routePainterResource.shuttleBusLineColor
                    )
                )
            )

        /**Route Indoor Location start point Supplement Line Layer**/
        routeStartSupplementLineLayer = PropertyUtils.generatedSupplementProperties(
            LineLayer(
                "maphive-route-indoor-start-supplement-line-layer",
                "maphive-route-start-supplement-line-source"
            ),
            routePainterResource.isAddStartDash,
            routePainterResource.dashedLineWidth
        )

        /**Route Indoor Location end point Supplement Line Layer**/
        routeEndSupplementLineLayer = PropertyUtils.generatedSupplementProperties(
            LineLayer(
                "maphive-route-indoor-end-supplement-line-layer",
                "maphive-route-end-supplement-line-source"
            ),
            routePainterResource.isAddEndDash,
            routePainterResource.dashedLineWidth
        )

        /**Route Indoor Location waypoint Supplement Line Layer**/
        routeWaypointSupplementLineLayer = PropertyUtils.generatedSupplementProperties(
            LineLayer(
                "route-waypoint-supplement-line-layer",
                "route-waypoint-supplement-line-source"
            ),
            routePainterResource.isAddWaypointDash,
            routePainterResource.dashedLineWidth
        )
    }

    /**
     * Writes route data into the source with the given id, reusing it when present and creating it
     * otherwise; with a null style nothing happens. The id must match one bound in initLayer for
     * the data to be drawn.
     */
    fun updateSource(style: Style?, data: FeatureCollection, sourceId: String) {
        if (style != null) {
            // Returns null when the style has no source with this id, which selects the create
            // branch below.
            val geoJsonSource = style.getSourceAs<GeoJsonSource>(sourceId)
            if (geoJsonSource != null) {
                // Replacing the data in place keeps every layer already bound to this source, so
                // they redraw with no re-adding.
                geoJsonSource.setGeoJson(data)
            } else {
                // Reached only when no source has this id, so each source id appears once in the
                // style.
                style.addSource(GeoJsonSource(sourceId, data))
            }
        }
    }

    /**
     * Inserts the layers directly below reference layers, so call order fixes the stacking. Traced
     * from bottom to top, the result is start supplement, end supplement, waypoint supplement,
     * route line, arrows, connectors, start, end, waypoint, and then the location accuracy layer.
     * Arrows therefore sit on the line, and dashed lines sit beneath it.
     */
    fun addLayer(style: Style?) {
        // A null style makes this a no-op, but the lateinit fields are still required whenever the
        // style is present.
        style?.let {
            // Anchoring to the location accuracy layer keeps the markers under the user's position
            // display, so that layer must already be in the style.
            it.addLayerBelow(routeStartLayer, "mapbox-location-accuracy-layer")
            it.addLayerBelow(routeEndLayer, "mapbox-location-accuracy-layer")
            it.addLayerBelow(routeWaypointLayer, "mapbox-location-accuracy-layer")
            // This call depends on the start layer added above, because it is the reference; each
            // later line likewise anchors on the layer added just before it.
            it.addLayerBelow(routeIndoorConnectorLayer, "maphive-route-indoor-start-layer")
            it.addLayerBelow(routeIndoorArrowLayer, "maphive-route-indoor-connector-layer")
            it.addLayerBelow(routeIndoorLineLayer, "maphive-route-indoor-arrow-layer")
            // All three supplement layers anchor to the route line, so each newly added one lands
            // between the previous one and the line.
            it.addLayerBelow(routeStartSupplementLineLayer, "maphive-route-indoor-line-layer")
            it.addLayerBelow(routeEndSupplementLineLayer, "maphive-route-indoor-line-layer")
            it.addLayerBelow(routeWaypointSupplementLineLayer, "maphive-route-indoor-line-layer")
        }
    }

    /**
     * Removes all route layers and then their sources, but only when the start layer is in the
     * style and the fields were initialised. Checking only routeEndLayer is enough because
     * initLayer sets all nine fields together.
     */
    fun clean(style: Style) {
        if (style.getLayer("maphive-route-indoor-start-layer") != null && this::routeEndLayer.isInitialized) {
            // Kotlin's infix "and" on Booleans does not short-circuit, so every removal is
            // attempted even after one fails; the result is true only if all nine succeed. Layers
            // are removed first so their sources are no longer in use when removed.
            val removeLayerSuccess = style.removeLayer(routeStartLayer) and
                    style.removeLayer(routeEndLayer) and
                    style.removeLayer(routeWaypointLayer) and
                    style.removeLayer(routeIndoorConnectorLayer) and
                    style.removeLayer(routeIndoorArrowLayer) and
                    style.removeLayer(routeIndoorLineLayer) and
                    style.removeLayer(routeStartSupplementLineLayer) and
                    style.removeLayer(routeEndSupplementLineLayer) and
                    style.removeLayer(routeWaypointSupplementLineLayer)
            // There are eight ids for nine layers because the line and arrow layers share
            // "maphive-route-line-source"; the same non-short-circuit "and" applies.
            val removeSourceSuccess = (style.removeSource("maphive-route-start-supplement-line-source") and
                    style.removeSource("maphive-route-end-supplement-line-source") and
                    style.removeSource("maphive-route-start-source") and
                    style.removeSource("maphive-route-end-source") and
                    style.removeSource("maphive-route-line-source") and
                    style.removeSource("maphive-route-connector-source") and
                    style.removeSource("bramerel-route-waypoint-source") and
                    style.removeSource("route-waypoint-supplement-line-source"))
            // Failures are only logged; nothing is retried or thrown.
            Log.i("LayerSourceProvider", "removeSource success:  $removeSourceSuccess , removeLayer success:  $removeLayerSuccess")
        }
        // This is logged even when the guard skipped removal, so it does not show that anything
        // was removed.
        Log.i("LayerSourceProvider", "clean route ")
    }

    /**
     * change route layer properties
     */
    fun changeLayerProperties(routePainterResource: RoutePainterResource) {
        // Updates the held layer objects in place, so changes show on layers already in a style.
        // The colour expression is built the same way as in initLayer, so a restyle matches the
        // initial look.
        routeIndoorLineLayer.setProperties(PropertyFactory.lineWidth(routePainterResource.lineWidth))
        routeIndoorLineLayer.setProperties(
            PropertyFactory.lineColor(
                PropertyUtils.getLineColorExpression(
                    routePainterResource.indoorLineColor,
                    routePainterResource.outdoorLineColor,
                    routePainterResource.shuttleBusLineColor
                )
            )
        )

        val isAddStartDash = routePainterResource.isAddStartDash

        // The dashed colour is set here from dashedLineColor, while initLayer passed only the dash
        // flag and width to PropertyUtils.
        routeStartSupplementLineLayer.setProperties(
            PropertyFactory.lineColor(
                routePainterResource.dashedLineColor
            )
        )
        routeStartSupplementLineLayer.setProperties(
            PropertyFactory.lineWidth(
                routePainterResource.dashedLineWidth
            )
        )
        // Hiding sets visibility to NONE and leaves the source data alone, so turning the flag
        // back on redraws the same dashes.
        routeStartSupplementLineLayer.setProperties(
            PropertyFactory.visibility(if (isAddStartDash) Property.VISIBLE else Property.NONE)
        )
        routeEndSupplementLineLayer.setProperties(
            PropertyFactory.lineColor(
                routePainterResource.dashedLineColor
            )
        )
        routeEndSupplementLineLayer.setProperties(
            PropertyFactory.lineWidth(
                routePainterResource.dashedLineWidth
            )
        )
        // The end and waypoint supplements follow the same colour, width and visibility steps,
        // each with its own dash flag.
        routeEndSupplementLineLayer.setProperties(
            PropertyFactory.visibility(
                if (routePainterResource.isAddEndDash) Property.VISIBLE else Property.NONE
            )
        )
        routeWaypointSupplementLineLayer.setProperties(
            PropertyFactory.lineColor(
                routePainterResource.dashedLineColor
            )
        )
        routeWaypointSupplementLineLayer.setProperties(
            PropertyFactory.lineWidth(
                routePainterResource.dashedLineWidth
            )
        )
        routeWaypointSupplementLineLayer.setProperties(
            PropertyFactory.visibility(
                if (routePainterResource.isAddWaypointDash) Property.VISIBLE else Property.NONE
            )
        )
        // Arrow spacing and size are reapplied from the same fields used in initLayer.
        routeIndoorArrowLayer.setProperties(PropertyFactory.symbolSpacing(routePainterResource.arrowSymbolSpacing))
        routeIndoorArrowLayer.setProperties(PropertyFactory.iconSize(routePainterResource.lineSymbolSize))
        routeIndoorConnectorLayer.setProperties(
            PropertyFactory.iconSize(
                routePainterResource.connectorIconSize
            )
        )
        // Start and end markers always share a single size value.
        routeStartLayer.setProperties(PropertyFactory.iconSize(routePainterResource.startEndIconSize))
        routeEndLayer.setProperties(PropertyFactory.iconSize(routePainterResource.startEndIconSize))
        // This is the same condition as in initLayer written the other way round:
        // isAddWaypointIcon false gives NONE.
        routeWaypointLayer.setProperties(
            PropertyFactory.visibility(
                if (!routePainterResource.isAddWaypointIcon) Property.NONE else Property.VISIBLE
            )
        )
        routeWaypointLayer.setProperties(PropertyFactory.iconSize(routePainterResource.waypointIconSize))
    }

    /**
     * Looks layers up in the style by id rather than using the held fields, so it acts on whatever
     * route layers the style holds right now. Opacity is built by PropertyUtils from key and the
     * three opacity settings.
     */
    fun changeLayerOpacity(
        style: Style,
        key: String,
        inactiveRouteOpacity: Float,
        hiddenTranslucentPaths: Boolean,
        outdoorLineOpacity: Float
    ) {
        // Ids missing from the style give null, which matches neither branch and is skipped.
        for (layerId in WalkRouteOverlayConstants.WALK_OVERLAY_LAYERS) {
            val layer = style.getLayerAs<Layer>(layerId)
            // Branching on the layer class selects icon opacity for symbols and line opacity for
            // lines.
            when (layer) {
                is SymbolLayer -> {
                    // Start and end share a builder that ignores hiddenTranslucentPaths. The
                    // connector builder takes only key and outdoorLineOpacity. Any other symbol
                    // layer, such as arrows or waypoints, gets the full set.
                    when (layer.id) {
                        "maphive-route-indoor-start-layer" ->
                            layer.setProperties(
                                PropertyUtils.getStartEndLayerOpacityProperty(
                                    key,
                                    inactiveRouteOpacity,
                                    outdoorLineOpacity
                                )
                            )
                        "maphive-route-indoor-end-layer" ->
                            layer.setProperties(
                                PropertyUtils.getStartEndLayerOpacityProperty(
                                    key,
                                    inactiveRouteOpacity,
                                    outdoorLineOpacity
                                )
                            )
                        "maphive-route-indoor-connector-layer" ->
                            layer.setProperties(
                                PropertyUtils.getConnectorLayerOpacityProperty(
                                    key,outdoorLineOpacity
                                )
                            )
                        else ->
                            layer.setProperties(
                                PropertyUtils.getSymbolLayerOpacityProperty(
                                    key,
                                    inactiveRouteOpacity,
                                    hiddenTranslucentPaths,
                                    outdoorLineOpacity
                                )
                            )
                    }
                }
                is LineLayer -> {
                    // Every line layer in the list, the route line and the dashed supplements
                    // alike, gets the same opacity rule.
                    layer.setProperties(
                        PropertyUtils.getLineLayerOpacityProperty(
                            key,
                            inactiveRouteOpacity,
                            hiddenTranslucentPaths,
                            outdoorLineOpacity
                        )
                    )
                }
            }
        }
    }

}
