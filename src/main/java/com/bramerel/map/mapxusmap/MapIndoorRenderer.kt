/*
 * Keeps a fixed set of indoor layers in step with the selection, zoom and display options.
 * initialize adds two GeoJSON sources and the layers once. updateSelection rebuilds the rectangle
 * features from the state's venue and building maps. Every setter stores its value and calls
 * apply, which rewrites all filters and visibilities from the stored fields, so the order of
 * setter calls does not matter. Venues, buildings and floors share sources and are told apart only
 * by their properties. release takes back exactly what initialize added.
 */
package com.bramerel.map.mapxusmap

import android.graphics.Color
import com.bramerel.map.mapxusmap.api.map.model.BuildingBorderStyle
import com.bramerel.map.mapxusmap.api.services.model.Bbox
import com.bramerel.map.mapxusmap.api.services.model.building.FloorInfo
import com.bramerel.map.mapxusmap.model.BramerelMapState
import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.Point
import com.mapbox.geojson.Polygon
import com.mapbox.mapboxsdk.maps.Style
import com.mapbox.mapboxsdk.style.expressions.Expression
import com.mapbox.mapboxsdk.style.layers.FillLayer
import com.mapbox.mapboxsdk.style.layers.Layer
import com.mapbox.mapboxsdk.style.layers.LineLayer
import com.mapbox.mapboxsdk.style.layers.Property
import com.mapbox.mapboxsdk.style.layers.PropertyFactory
import com.mapbox.mapboxsdk.style.layers.SymbolLayer
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource

/**
 * Draws the indoor map of the loaded venues and buildings into a style: venue areas (masking the
 * non-selected ones on request), building outlines (the selected one in the border style), the
 * selected floor in front ("bramerel-level-fill-front"; with floor switch mode 1 the venue's other
 * buildings show the same ordinal in "bramerel-level-fill") and the places of the selected floor
 * ("bramerel-poi", source layer "bramerel_place", which tiles fill). Floors and places show from
 * the indoor zoom on. Hidden outdoor hides the style's own layers.
 */
class MapIndoorRenderer(
    private val style: Style,
    private val bramerelMapState: BramerelMapState,
    private var borderStyle: BuildingBorderStyle,
    private var hiddenOutdoor: Boolean,
    private var maskNonSelectedSite: Boolean
) {
    /**
     * Read at construction, before initialize adds anything, so it holds only the style's own
     * layers; apply and release toggle exactly these.
     */
    private val outdoorLayerIds = style.layers.map { it.id }
    private val venueFillLayerId = MapLayerIds.venueFillLayerIds[0]
    /**
     * apply looks up the front copy of the level fill under this id.
     */
    private val frontLevelFillLayerId = "${MapLayerIds.levelFillLayerId}-${MapLayerIds.frontLayerId}"
    private val indoorLayerIds = listOf(MapLayerIds.levelFillLayerId, frontLevelFillLayerId, MapLayerIds.poiLayerId)
    /**
     * Only layers this renderer added, so release leaves layers that were already in the style.
     */
    private val addedLayerIds = mutableListOf<String>()
    /**
     * Empty until updateSelection; an empty venue id matches no venue, so every venue counts as
     * non-selected for masking.
     */
    private var venueId = ""
    private var buildingId = ""
    private var floor: FloorInfo? = null
    /**
     * Starts at 0, so indoor layers stay hidden until updateZoom reports a zoom at or above the
     * indoor threshold.
     */
    private var zoom = 0.0

    fun initialize() {
        // Sources are added only when missing, so a second initialize does not add a source twice.
        listOf(MapLayerIds.bramerelSourceId, MapLayerIds.levelSourceId)
            .filter { style.getSource(it) == null }
            .forEach { style.addSource(GeoJsonSource(it)) }
        val levelFill = FillLayer(MapLayerIds.levelFillLayerId, MapLayerIds.levelSourceId)
            .withProperties(PropertyFactory.fillColor(Color.parseColor("#F2F2F2")), PropertyFactory.fillOpacity(1f))
        // Added in list order through add, each new layer placed above those before it: venue
        // mask, other buildings' floors, the front floor, outlines, place labels.
        add(
            FillLayer(venueFillLayerId, MapLayerIds.bramerelSourceId)
                .withProperties(PropertyFactory.fillColor(Color.GRAY), PropertyFactory.fillOpacity(0.5f)),
            levelFill,
            LayerUtils.copyLayerToFront(levelFill)!!,
            LineLayer(MapLayerIds.buildingLineLayerId, MapLayerIds.bramerelSourceId)
                .withFilter(Expression.has(MapConstants.buildingKey)),
            SymbolLayer(MapLayerIds.poiLayerId, MapLayerIds.bramerelSourceId)
                .withSourceLayer(MapLayerIds.bramerelPlaceSourceId)
                .withProperties(PropertyFactory.textField(Expression.get(MapConstants.nameKey)))
        )
        // Applies the filters right away, so nothing is drawn before a selection exists: with no
        // floor, the level and place filters are literal false.
        apply()
    }

    fun updateZoom(zoom: Double) {
        this.zoom = zoom
        apply()
    }

    fun setBorderStyle(borderStyle: BuildingBorderStyle) {
        this.borderStyle = borderStyle
        apply()
    }

    /**
     * Empty ids (and a null floor) clear the selection drawn. The loaded venues and buildings are
     * drawn anew.
     */
    fun updateSelection(venueId: String, buildingId: String, floor: FloorInfo?) {
        this.venueId = venueId
        this.buildingId = buildingId
        this.floor = floor
        // Venue features carry venueKey and building features buildingKey; the venue fill filters
        // on the first and the outline layer on the second, so both share one source without
        // mixing.
        val venues = bramerelMapState.getVenueMap().values.mapNotNull { venue ->
            venue.bbox?.let { bbox -> area(bbox, MapConstants.idKey to venue.id, MapConstants.venueKey to venue.id) }
        }
        val buildings = bramerelMapState.getBuildingMap().values.mapNotNull { building ->
            building.bbox?.let { bbox ->
                area(
                    bbox, MapConstants.idKey to building.buildingId, MapConstants.buildingKey to building.buildingId,
                    MapConstants.refBuildingKey to building.buildingId, MapConstants.refVenueKey to building.venueId
                )
            }
        }
        // One feature per floor, all using the building's rectangle, so a building's floors
        // overlap exactly and only the filters in apply decide which one shows. The ordinal is
        // added as a number so it compares with the numeric selected ordinal. A building without a
        // bbox contributes neither outline nor floors.
        val levels = bramerelMapState.getBuildingMap().values.flatMap { building ->
            building.floors.mapNotNull { level ->
                building.bbox?.let { bbox ->
                    area(
                        bbox, MapConstants.idKey to level.id, MapConstants.nameKey to level.code,
                        MapConstants.refBuildingKey to building.buildingId, MapConstants.refVenueKey to building.venueId
                    ).apply { addNumberProperty(MapConstants.ordinalKey, level.ordinal) }
                }
            }
        }
        // setGeoJson replaces the whole collection each time, so the map shows exactly what the
        // state holds now.
        style.getSourceAs<GeoJsonSource>(MapLayerIds.bramerelSourceId)?.setGeoJson(FeatureCollection.fromFeatures(venues + buildings))
        style.getSourceAs<GeoJsonSource>(MapLayerIds.levelSourceId)?.setGeoJson(FeatureCollection.fromFeatures(levels))
        apply()
    }

    fun isHiddenOutdoor() = hiddenOutdoor

    /**
     * [force] redraws even when the flag does not change.
     */
    fun setHiddenOutdoor(enable: Boolean, force: Boolean) {
        if (enable == hiddenOutdoor && !force) return
        hiddenOutdoor = enable
        apply()
    }

    fun isMaskNonSelectedSite() = maskNonSelectedSite

    fun setMaskNonSelectedSite(enable: Boolean) {
        maskNonSelectedSite = enable
        apply()
    }

    /**
     * Takes the indoor layers and sources out of the style and shows its own layers again.
     */
    fun release() {
        // Layers go before the sources they read, since Mapbox does not remove a source that a
        // layer still uses.
        addedLayerIds.forEach { style.removeLayer(it) }
        addedLayerIds.clear()
        listOf(MapLayerIds.bramerelSourceId, MapLayerIds.levelSourceId).forEach { style.removeSource(it) }
        // Restores visibility outright, whatever hiddenOutdoor was.
        outdoorLayerIds.forEach { style.getLayer(it)?.setProperties(PropertyFactory.visibility(Property.VISIBLE)) }
    }

    /**
     * A layer whose id is already in the style is skipped and not recorded, so release will not
     * remove it.
     */
    private fun add(vararg layers: Layer) {
        layers.filter { style.getLayer(it.id) == null }.forEach {
            style.addLayer(it)
            addedLayerIds.add(it.id)
        }
    }

    /**
     * Rebuilds every filter and visibility from the fields alone; each setter calls it, so running
     * it twice must give the same result as once.
     */
    private fun apply() {
        val selectedFloor = floor
        val none = Expression.literal(false)
        style.getLayer(frontLevelFillLayerId)?.let {
            // With no selected floor the front fill shows nothing; otherwise it shows only the
            // feature whose id is the floor id.
            LayerUtils.setLayerFilter(it, selectedFloor?.let { f -> Expression.eq(Expression.get(MapConstants.idKey), f.id) } ?: none)
        }
        style.getLayer(MapLayerIds.levelFillLayerId)?.let {
            // selectedFloor!! below is reached only when byOrdinal is true, which needs a floor.
            // Example: the floor with ordinal 2 is selected in building X of venue V; building Y
            // of V shows its ordinal-2 floor here, while X's own floor comes from the front layer.
            val byOrdinal = selectedFloor != null && bramerelMapState.floorSwitchMode == BramerelMapState.FLOOR_SWITCH_BY_ORDINAL
            LayerUtils.setLayerFilter(
                it, if (!byOrdinal) none else Expression.all(
                    Expression.eq(Expression.get(MapConstants.refVenueKey), venueId),
                    Expression.eq(Expression.get(MapConstants.ordinalKey), selectedFloor!!.ordinal),
                    Expression.neq(Expression.get(MapConstants.refBuildingKey), buildingId)
                )
            )
        }
        style.getLayer(MapLayerIds.poiLayerId)?.let {
            // Places show only when their level reference equals the selected floor id.
            LayerUtils.setLayerFilter(it, selectedFloor?.let { f -> Expression.eq(Expression.get(MapConstants.refLevelKey), f.id) } ?: none)
        }
        // The filter picks every venue except the selected one; the visibility switch, not the
        // filter, turns masking on and off.
        style.getLayer(venueFillLayerId)?.let {
            LayerUtils.setLayerFilter(
                it, Expression.all(Expression.has(MapConstants.venueKey), Expression.neq(Expression.get(MapConstants.idKey), venueId))
            )
            it.setProperties(PropertyFactory.visibility(visibility(maskNonSelectedSite)))
        }
        // Width and opacity apply to every outline; the colour expression is built from the
        // selected building id and the style's line colour.
        style.getLayer(MapLayerIds.buildingLineLayerId)?.setProperties(
            PropertyFactory.lineColor(LayerUtils.createBuildingColorExpression(buildingId, borderStyle.lineColor)),
            PropertyFactory.lineWidth(borderStyle.lineWidth),
            PropertyFactory.lineOpacity(borderStyle.lineOpacity)
        )
        // The indoor zoom threshold hides both floor layers and the places together; the venue
        // mask and outlines stay at any zoom.
        indoorLayerIds.forEach {
            style.getLayer(it)?.setProperties(PropertyFactory.visibility(visibility(zoom >= MapConstants.indoorZoomThreshold)))
        }
        // Runs on every apply, so outdoor visibility follows hiddenOutdoor on each redraw.
        outdoorLayerIds.forEach { style.getLayer(it)?.setProperties(PropertyFactory.visibility(visibility(!hiddenOutdoor))) }
    }

    private fun visibility(visible: Boolean) = if (visible) Property.VISIBLE else Property.NONE

    /**
     * Builds a closed rectangle: four corners and the first repeated, as a GeoJSON ring needs.
     * Example: a bbox from (114.0, 22.0) to (114.1, 22.1) gives the ring (114.0,22.0),
     * (114.1,22.0), (114.1,22.1), (114.0,22.1), (114.0,22.0) as longitude, latitude. All
     * properties are strings.
     */
    private fun area(bbox: Bbox, vararg properties: Pair<String, String>): Feature {
        val ring = listOf(
            Point.fromLngLat(bbox.minLon, bbox.minLat), Point.fromLngLat(bbox.maxLon, bbox.minLat),
            Point.fromLngLat(bbox.maxLon, bbox.maxLat), Point.fromLngLat(bbox.minLon, bbox.maxLat),
            Point.fromLngLat(bbox.minLon, bbox.minLat)
        )
        return Feature.fromGeometry(Polygon.fromLngLats(listOf(ring))).apply {
            properties.forEach { (key, value) -> addStringProperty(key, value) }
        }
    }
}
