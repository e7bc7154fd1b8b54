/*
 * Drives InfoWindowManager through its whole cycle on a real MapView under Robolectric. The
 * manager creates its layer, source and bubble image only once the style is loaded. Each
 * showInfoWindow call with an annotation id either shows that bubble, hides it if it is already
 * shown, or replaces the current one. The shown() helper reads the features of the manager's
 * GeoJSON source to see what is on screen. Hiding, clearing and destroy are checked at the end.
 */
package com.bramerel.map.mapxusmap.impl.view

import com.bramerel.map.mapxusmap.api.map.BramerelMapContext
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.mapbox.geojson.Point
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.plugins.annotation.SymbolManager
import com.mapbox.mapboxsdk.plugins.annotation.SymbolOptions
import com.mapbox.mapboxsdk.style.layers.SymbolLayer
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class InfoWindowManagerTest {

    @Test
    fun showTogglesReplacesAndClearsTheBubble() {
        val context = RuntimeEnvironment.getApplication()
        // The map context is initialised before the MapView is created.
        BramerelMapContext.init(context)
        val view = MapView(context)
        var map: MapboxMap? = null
        view.getMapAsync { map = it }
        // the manager waits for the style
        val windows = InfoWindowManager(view, map!!)
        // No style has been loaded yet, so there is no layer id.
        assertNull(windows.getLayerId())
        map!!.setStyle("asset://empty.json", null)
        val style = map!!.style!!
        val layer = style.getLayerAs<SymbolLayer>(windows.getLayerId()!!)!!
        fun shown() = style.getSourceAs<GeoJsonSource>(layer.sourceId)!!.querySourceFeatures(null)

        // The marker sits at latitude 22.28, longitude 114.17 with icon size 2. The bubble's
        // offset is computed from that icon size.
        val marker = SymbolManager(view, map!!, style).create(SymbolOptions().withLatLng(LatLng(22.28, 114.17)).withIconSize(2f))
        val json = JsonObject().apply {
            // A title alone is enough to show the bubble; the snippet is JSON null.
            addProperty("bramerel_annotation_title_id", "Shop")
            add("bramerel_annotation_snippet_id", JsonNull.INSTANCE)
        }
        windows.showInfoWindow(marker, json, JsonPrimitive("a1"))
        // fromLngLat takes longitude first, so this is the marker's own position.
        assertEquals(listOf(Point.fromLngLat(114.17, 22.28)), shown().map { it.geometry() })
        val image = style.getImage("bramerel_info_window_icon_id")!!
        assertTrue(image.width > 0 && image.height > 0)
        // the offset follows the tapped symbol's icon size
        assertTrue(layer.iconOffset.expression.toString().let { it.contains("-70.0") && it.contains("-75.0") })

        // the same annotation again hides it; another replaces it
        windows.showInfoWindow(marker, json, JsonPrimitive("a1"))
        assertTrue(shown().isEmpty())
        // Hiding the bubble also removes its rendered image from the style.
        assertNull(style.getImage("bramerel_info_window_icon_id"))
        windows.showInfoWindow(marker, json, JsonPrimitive("a1"))
        windows.showInfoWindow(marker, json, JsonPrimitive("a2"))
        assertEquals(1, shown().size)
        // nothing to show leaves the window; hiding another id too
        windows.showInfoWindow(marker, JsonObject(), JsonPrimitive("a3"))
        // Hiding an id that is not currently shown changes nothing.
        windows.hideInfoWindow("a1")
        assertEquals(1, shown().size)
        windows.hideInfoWindow("a2")
        assertTrue(shown().isEmpty())

        windows.showInfoWindow(marker, json, JsonPrimitive("a1"))
        windows.clearInfoWindow()
        assertTrue(shown().isEmpty())
        windows.destroy()
        // destroy removes the manager's layer from the style.
        assertNull(style.getLayer(layer.id))
    }
}
