package com.bramerel.map.mapxusmap

import androidx.core.content.ContextCompat
import com.bramerel.map.mapxusmap.api.map.BramerelMap
import com.bramerel.map.mapxusmap.api.map.model.BramerelPointAnnotationOptions
import com.bramerel.map.mapxusmap.api.map.model.IndoorBuilding
import com.bramerel.map.mapxusmap.api.map.model.Venue
import com.bramerel.map.mapxusmap.api.map.model.overlay.BramerelPointAnnotation
import com.bramerel.map.mapxusmap.api.services.model.building.FloorInfo
import com.bramerel.map.mapxusmap.impl.view.InfoWindowManager
import com.google.gson.JsonObject
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.plugins.annotation.OnSymbolClickListener
import com.mapbox.mapboxsdk.plugins.annotation.SymbolManager
import com.mapbox.mapboxsdk.plugins.annotation.SymbolOptions
import com.mapbox.mapboxsdk.utils.BitmapUtils
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The map's point annotations, drawn as symbols of one [SymbolManager] once the style has loaded.
 * An annotation is drawn while it is shown and belongs to every floor (no floor id) or to the
 * selected floor. A tap on one toggles its info window (title and snippet) and goes to the click
 * listeners.
 */
class PointAnnotationManager(mapView: MapView, mapboxMap: MapboxMap) :
    BramerelMap.OnFloorChangedListener, BramerelMap.OnBuildingChangeListener {

    private val annotations = LinkedHashMap<Long, BramerelPointAnnotation>()
    private val hidden = HashSet<Long>()
    private val clickListeners = CopyOnWriteArrayList<BramerelMap.OnBramerelPointAnnotationClickListener>()
    private val infoWindowManager = InfoWindowManager(mapView, mapboxMap)
    private var symbolManager: SymbolManager? = null
    private var selectedFloorId: String? = null
    private var nextId = 0L

    private val symbolClickListener = OnSymbolClickListener { symbol ->
        val data = symbol.data as? JsonObject ?: return@OnSymbolClickListener false
        val id = data.get(MapLayerIds.annotationPropertyIdKey)
        val annotation = annotations[id.asLong] ?: return@OnSymbolClickListener false
        infoWindowManager.showInfoWindow(symbol, data, id)
        clickListeners.forEach { it.onBramerelPointAnnotationClick(annotation) }
        true
    }

    init {
        mapboxMap.getStyle { style ->
            ContextCompat.getDrawable(mapView.context, R.drawable.mapbox_marker_icon_default)
                ?.let { BitmapUtils.getBitmapFromDrawable(it) }
                ?.let { style.addImage(MapLayerIds.annotationDefaultIconIdKey, it) }
            symbolManager = SymbolManager(mapView, mapboxMap, style).apply {
                iconAllowOverlap = true
                iconIgnorePlacement = true
                addClickListener(symbolClickListener)
            }
            redraw()
        }
    }

    fun addAnnotationClickListener(listener: BramerelMap.OnBramerelPointAnnotationClickListener) {
        clickListeners.addIfAbsent(listener)
    }

    fun removeAnnotationClickListener(listener: BramerelMap.OnBramerelPointAnnotationClickListener) {
        clickListeners.remove(listener)
    }

    fun addAnnotation(options: BramerelPointAnnotationOptions): BramerelPointAnnotation =
        addAnnotations(listOf(options)).first()

    fun addAnnotations(optionsList: List<BramerelPointAnnotationOptions>): List<BramerelPointAnnotation> {
        val added = optionsList.map { BramerelPointAnnotation(nextId++, it) }
        added.forEach { annotations[it.id] = it }
        redraw()
        return added
    }

    fun getAnnotations(): List<BramerelPointAnnotation> = annotations.values.toList()

    fun removeAnnotation(annotation: BramerelPointAnnotation) {
        annotations.remove(annotation.id)
        hidden.remove(annotation.id)
        infoWindowManager.hideInfoWindow(annotation.id.toString())
        redraw()
    }

    fun removeAllAnnotations() {
        annotations.clear()
        hidden.clear()
        infoWindowManager.clearInfoWindow()
        redraw()
    }

    fun hideAnnotation(annotation: BramerelPointAnnotation) = hideAnnotations(listOf(annotation))

    fun hideAnnotations(list: List<BramerelPointAnnotation>) {
        list.forEach { hidden.add(it.id) }
        redraw()
    }

    fun showAnnotation(annotation: BramerelPointAnnotation) = showAnnotations(listOf(annotation))

    fun showAnnotations(list: List<BramerelPointAnnotation>) {
        list.forEach { hidden.remove(it.id) }
        redraw()
    }

    override fun onFloorChange(venue: Venue?, indoorBuilding: IndoorBuilding?, floorInfo: FloorInfo?) {
        selectedFloorId = floorInfo?.id
        redraw()
    }

    override fun onBuildingChange(indoorBuilding: IndoorBuilding?) {
        if (indoorBuilding == null) {
            selectedFloorId = null
            redraw()
        }
    }

    fun release() {
        symbolManager?.removeClickListener(symbolClickListener)
        symbolManager?.onDestroy()
        symbolManager = null
        infoWindowManager.destroy()
    }

    /**
     * Draws the annotations that are to be seen; an info window whose annotation is no longer
     * drawn is closed.
     */
    private fun redraw() {
        val manager = symbolManager ?: return
        manager.deleteAll()
        annotations.values.forEach { annotation ->
            val options = annotation.options
            val drawn = annotation.id !in hidden && (options.floorId == null || options.floorId == selectedFloorId)
            if (!drawn) {
                infoWindowManager.hideInfoWindow(annotation.id.toString())
                return@forEach
            }
            val data = JsonObject().apply {
                addProperty(MapLayerIds.annotationPropertyIdKey, annotation.id)
                addProperty(MapLayerIds.annotationFloorIdKey, options.floorId)
                addProperty(MapLayerIds.annotationTitleIdKey, options.title)
                addProperty(MapLayerIds.annotationSnippetIdKey, options.snippet)
                addProperty(MapLayerIds.annotationIsVisibleIdKey, true)
            }
            manager.create(
                SymbolOptions()
                    .withLatLng(LatLng(options.position.latitude, options.position.longitude))
                    .withIconImage(MapLayerIds.annotationDefaultIconIdKey)
                    .withIconAnchor("bottom")
                    .withData(data)
            )
        }
    }
}
