/*
 * Draws a planned route on the map and removes it again. show always calls clean first, so each
 * route replaces the one before. The route lines go through a RoutePainter that is created on the
 * first show and kept for later ones. The floor-change steps become features of one GeoJSON
 * source, drawn by a symbol layer with one style image per marker. clean removes the painter's
 * route and also that layer and source, so the same id can be added again by the next show.
 */
package com.bramerel.dropin.core.ui.screen.navigation

import android.content.Context
import com.bramerel.dropin.core.marker.RouteTransformMarker
import com.bramerel.dropin.core.viewmodel.RoutePlannerUIState
import com.bramerel.dropin.core.viewmodel.RoutePlannerViewModel
import com.bramerel.map.mapxusmap.api.map.BramerelMap
import com.bramerel.map.mapxusmap.api.services.model.planning.PathDto
import com.bramerel.map.mapxusmap.overlay.route.RoutePainter
import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.Point
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.style.expressions.Expression.get
import com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconAllowOverlap
import com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconAnchor
import com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconImage
import com.mapbox.mapboxsdk.style.layers.SymbolLayer
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource

/**
 * The route on the map: RoutePainter's lines and icons, and a RouteTransformMarker at each floor
 * change (in the source and layer [ROUTE_TRANSFORM_LAYER], the markers' bitmaps as style images).
 */
internal class RouteOverlay(private val context: Context, private val mapboxMap: MapboxMap?, private val map: BramerelMap) {
    /**
     * Created on the first drawn route and reused afterwards, so clean can clear what it painted;
     * while it is still null, clean only removes the marker layer and source.
     */
    private var painter: RoutePainter? = null

    suspend fun show(path: PathDto?, steps: List<RoutePlannerUIState.Step>) {
        // Runs before the early return, so a null path or a style that is not loaded still clears
        // the previous route.
        clean()
        val style = mapboxMap?.style
        // A null mapboxMap leaves style null, so nothing is drawn in that case either.
        if (path == null || style == null) return
        (painter ?: RoutePainter(context, mapboxMap, map).also { painter = it }).paintRouteUsingResult(path, path.indoorPoints)
        // Only floor-up and floor-down steps get a marker, and a step whose anchors have no first
        // location is dropped.
        val markers = steps.filter { it.sign == RoutePlannerViewModel.FLOOR_UP || it.sign == RoutePlannerViewModel.FLOOR_DOWN }
            .mapNotNull { step ->
                val at = step.anchors?.first?.location ?: return@mapNotNull null
                // A positive sign counts as up; every other sign counts as down.
                val direction = if (step.sign > 0) RouteTransformMarker.DirectionNode.UP else RouteTransformMarker.DirectionNode.DOWN
                RouteTransformMarker(step.targetFloor, at.lat, at.lon, buildingId = at.buildingId, floorId = step.floorId, rawData = direction)
            }
        // Each image name carries the marker's index, so every feature points at its own bitmap;
        // for example, the third marker's image is dropin-route-transform-2.
        val features = markers.mapIndexed { i, marker ->
            val image = "$ROUTE_TRANSFORM_LAYER-$i"
            style.addImage(image, marker.drawMarker(context))
            Feature.fromGeometry(Point.fromLngLat(marker.lon, marker.lat)).apply {
                // The layer reads icon and anchor back from these properties through get
                // expressions; floorId and direction stay on the feature as data.
                addStringProperty("icon", image)
                addStringProperty("anchor", marker.anchor)
                addStringProperty("floorId", marker.floorId)
                addStringProperty("direction", marker.rawData.direction)
            }
        }
        // This only works because clean removed the previous source and layer of the same id.
        style.addSource(GeoJsonSource(ROUTE_TRANSFORM_LAYER, FeatureCollection.fromFeatures(features)))
        // The layer uses the same id as its source, and iconAllowOverlap keeps a marker drawn even
        // where it collides with other symbols.
        style.addLayer(
            SymbolLayer(ROUTE_TRANSFORM_LAYER, ROUTE_TRANSFORM_LAYER)
                .withProperties(iconImage(get("icon")), iconAnchor(get("anchor")), iconAllowOverlap(true))
        )
    }

    fun clean() {
        painter?.cleanRoute()
        // The layer goes before its source, because the style keeps a source while a layer still
        // uses it.
        mapboxMap?.style?.run {
            removeLayer(ROUTE_TRANSFORM_LAYER)
            removeSource(ROUTE_TRANSFORM_LAYER)
        }
    }

    companion object {
        const val ROUTE_TRANSFORM_LAYER = "dropin-route-transform"
    }
}
